package cn.pelderix.meetoftuhao.module.date.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * Stops the grid from scrolling when the user drags on it, while taps still reach it.
 */
public class StaticGridView extends GridView
{

	public StaticGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StaticGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// A move event is reported as consumed and never passed on, so dragging does nothing,
		// while down and up events still go through for clicks.
		if (ev.getAction() == MotionEvent.ACTION_MOVE)
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
