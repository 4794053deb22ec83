package cn.pelderix.meetoftuhao.module.dynamic.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 多图动态下方的一排缩略图：横向排开 adapter 的每一项，图多于一屏时可以左右滑动。
 */
public class PictureStripView extends HorizontalScrollView {
	private final LinearLayout row;
	private ListAdapter adapter;
	private boolean needScroll;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}
	};

	public PictureStripView(Context context) {
		this(context, null);
	}

	public PictureStripView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillRow();
	}

	public ListAdapter getAdapter() {
		return adapter;
	}

	/** 图都放得下时不响应滑动 */
	public void setIsNeedScroll(boolean needScroll) {
		this.needScroll = needScroll;
	}

	public void scrollToOffset(final int offset) {
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(offset, 0);
			}
		});
	}

	private void fillRow() {
		// 已有的子控件作为 convertView 复用
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View old = i < row.getChildCount() ? row.getChildAt(i) : null;
			View v = adapter.getView(i, old, row);
			if (v != old) {
				if (old != null) row.removeViewAt(i);
				row.addView(v, i);
			}
		}
		while (row.getChildCount() > count) {
			row.removeViewAt(count);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return needScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return needScroll ? super.onTouchEvent(ev) : false;
	}
}
