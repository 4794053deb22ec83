package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.module.dynamic.detail.DynamicDetailFragment;

import java.util.ArrayList;

/**
 * 动态详情页的翻页：每条动态一个 DynamicDetailFragment，打招呼成功由 handler 告诉详情页。
 */
public class DynamicDetailAdapter extends FragmentStatePagerAdapter {
	private final ArrayList<Dynamic> dynamics;
	private final Handler handler;
	private final SparseArray<DynamicDetailFragment> shown = new SparseArray<DynamicDetailFragment>();

	public DynamicDetailAdapter(FragmentActivity activity, ArrayList<Dynamic> dynamics, Handler handler) {
		super(activity.getSupportFragmentManager());
		this.dynamics = dynamics == null ? new ArrayList<Dynamic>() : dynamics;
		this.handler = handler;
	}

	@Override
	public Fragment getItem(int position) {
		DynamicDetailFragment fragment = new DynamicDetailFragment(dynamics.get(position), handler);
		fragment.setPosition(position);
		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		shown.put(position, (DynamicDetailFragment) item);
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		shown.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return dynamics.size();
	}

	/** 在作者主页答完题也算打过招呼：作者的打招呼状态置为已打，已显示的页面跟着变 */
	public void onQaOver() {
		for (Dynamic dynamic : dynamics) {
			if (dynamic.getUser() != null) dynamic.getUser().setSayHelloState(0);
		}
		for (int i = 0; i < shown.size(); i++) {
			if (shown.valueAt(i).getView() != null) shown.valueAt(i).showSayHelloSent();
		}
	}
}
