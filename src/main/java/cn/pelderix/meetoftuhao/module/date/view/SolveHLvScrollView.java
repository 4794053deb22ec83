package cn.pelderix.meetoftuhao.module.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

/**
 * 解决与内部横向列表滑动冲突的 ScrollView：横向拖动多于纵向时不拦截，交给里面的横向列表。
 */
public class SolveHLvScrollView extends ScrollView {

	private float downX;
	private float downY;
	private int touchSlop;

	public SolveHLvScrollView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SolveHLvScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				if (dx > touchSlop && dx > dy) {
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
