package cn.pelderix.meetoftuhao.module.freshfeel.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局：在 SwipeRefreshLayout 上加一个收起刷新圈的方法，页面拿到数据或请求失败后调用。
 */
public class ISwipeRefreshLayout extends SwipeRefreshLayout {

	public ISwipeRefreshLayout(Context context) {
		super(context);
	}

	public ISwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 结束刷新
	 */
	public void finishRefresh() {
		setRefreshing(false);
	}
}
