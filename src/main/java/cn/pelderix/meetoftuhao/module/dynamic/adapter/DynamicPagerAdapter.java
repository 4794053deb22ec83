/*
 * Supplies a ViewPager with one detail fragment per Dynamic, and tells the pager, after a data
 * change, which existing pages can stay. getItem tags each new fragment with its position and a
 * key string. getItemPosition later compares that stored pair against the list to decide whether
 * to keep or rebuild the page. The list is held by reference, so changes made to it elsewhere show
 * up here once the pager is notified.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.module.dynamic.detail.VideoPicDetailFragment;
import cn.pelderix.meetoftuhao.utils.Logger;

import java.util.ArrayList;

public class DynamicPagerAdapter extends FragmentStatePagerAdapter {
	private FragmentActivity activity;
	private ArrayList<Dynamic> dynamics;

	public DynamicPagerAdapter(FragmentActivity activity, ArrayList<Dynamic> dynamic) {
		super(activity.getSupportFragmentManager());
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (dynamic == null) {
			dynamic = new ArrayList<Dynamic>();
		}
		this.activity = activity;
		dynamics = dynamic;
	}

	@Override
	public Fragment getItem(int position) {
		VideoPicDetailFragment fragment = new VideoPicDetailFragment(dynamics.get(position));
		fragment.setPosition(position);
		// The key is the dynamic id when that id is positive, otherwise the creation time; e.g. id
		// 0 with creation time 1500 gives key "1500".
		if (dynamics.get(position).getDynamicId() != null && dynamics.get(position).getDynamicId() > 0) {
			fragment.setVoidPicId("" + dynamics.get(position).getDynamicId());
		} else {
			fragment.setVoidPicId("" + dynamics.get(position).getCreateTime());
		}
		return fragment;
	}

	/*
	 * 数据变化后判断页面是否需要重建
	 */
	@Override
	public int getItemPosition(Object object) {
		VideoPicDetailFragment fragment = (VideoPicDetailFragment) object;
		int position = fragment.getPosition();
		// A stored position past the end of a shrunken list means the page no longer exists, so it
		// is dropped.
		if (position > dynamics.size() - 1) {//超出本地集合
			return POSITION_NONE;
		}
		Dynamic dynamic = dynamics.get(position);
		// By Java precedence this reads (positive id equal to the key) OR (creation time equal to
		// the key). Either match keeps the page, so a page keyed by creation time is kept even
		// when its id is not positive.
		if (dynamic.getDynamicId() != null && dynamic.getDynamicId() > 0 && (dynamic.getDynamicId() + "").equals(fragment.getVoidPicId())
				|| (dynamic.getCreateTime() + "").equals(fragment.getVoidPicId())) {
			Logger.d("相同", "getItemPosition相同");
			return POSITION_UNCHANGED;
		} else {
			Logger.d("不同", "getItemPosition不同");
			return POSITION_NONE;
		}
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}
}
