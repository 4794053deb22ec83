package cn.pelderix.meetoftuhao.module.pay.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 展开、收起带动画的 ExpandableListView：展开时子项从上往下长出，收起时子项先缩回再收起。
 * 适配器须继承 BaseExpandableAdapter，子项的个数、类型和视图用 getActualXxx 提供。
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int ANIMATION_DURATION = 300;

	private BaseExpandableAdapter adapter;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter == null || adapter instanceof BaseExpandableAdapter) {
			this.adapter = (BaseExpandableAdapter) adapter;
		} else {
			throw new ClassCastException(adapter + " must extend AnimatedExpandableListView.BaseExpandableAdapter");
		}
	}

	/** 展开一组，新出现的子项播放展开动画 */
	public boolean expandGroupWithAnimation(int groupPos) {
		adapter.expanding.put(groupPos, true);
		return expandGroup(groupPos);
	}

	/** 收起一组：可见的子项先缩回，动画结束后再收起；没有可见子项时立即收起 */
	public boolean collapseGroupWithAnimation(final int groupPos) {
		adapter.expanding.delete(groupPos);
		List<View> children = visibleChildren(groupPos);
		if (children.isEmpty()) {
			return collapseGroup(groupPos);
		}
		for (View child : children) {
			child.startAnimation(scale(1f, 0f));
		}
		postDelayed(new Runnable() {
			@Override
			public void run() {
				collapseGroup(groupPos);
			}
		}, ANIMATION_DURATION);
		return true;
	}

	private List<View> visibleChildren(int groupPos) {
		List<View> children = new ArrayList<>();
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			long packed = getExpandableListPosition(first + i);
			if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packed) == groupPos) {
				children.add(getChildAt(i));
			}
		}
		return children;
	}

	private static Animation scale(float fromY, float toY) {
		ScaleAnimation animation = new ScaleAnimation(1f, 1f, fromY, toY, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(toY == 0f);
		return animation;
	}

	/**
	 * 配合 AnimatedExpandableListView 使用的适配器
	 */
	public static abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {

		/** 正在展开的组：其子项下一次出现时播放展开动画 */
		private final SparseBooleanArray expanding = new SparseBooleanArray();

		public abstract View getActualChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent);

		public abstract int getActualChildrenCount(int groupPosition);

		public int getActualChildType(int groupPosition, int childPosition) {
			return 0;
		}

		public int getActualChildTypeCount() {
			return 1;
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getActualChildrenCount(groupPosition);
		}

		@Override
		public final int getChildType(int groupPosition, int childPosition) {
			return getActualChildType(groupPosition, childPosition);
		}

		@Override
		public final int getChildTypeCount() {
			return getActualChildTypeCount();
		}

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			View child = getActualChildView(groupPosition, childPosition, isLastChild, convertView, parent);
			if (child != null) {
				// 收起动画停在缩回状态，复用前先清掉
				child.clearAnimation();
				if (expanding.get(groupPosition)) {
					child.startAnimation(scale(0f, 1f));
					if (isLastChild) {
						expanding.delete(groupPosition);
					}
				}
			}
			return child;
		}
	}
}
