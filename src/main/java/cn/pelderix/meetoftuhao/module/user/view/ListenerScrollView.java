/*
 * Scroll view that reports its new vertical offset to one optional listener whenever the scroll
 * position changes. A null listener means changes are ignored. The system call to onScrollChanged
 * is kept first, so normal scrolling behavior is unchanged.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

//监听scrollview滚动
public class ListenerScrollView extends ScrollView {

	// 定义一个回调⽅方法的接⼜口(参考点击事件的接⼜口)
	// 滑动时的回调
	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener scrollListener;

	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public ListenerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListenerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			// Only t, the new vertical offset, is passed on; horizontal and old values are
			// dropped.
			scrollListener.onScroll(t);
		}
	}
}
