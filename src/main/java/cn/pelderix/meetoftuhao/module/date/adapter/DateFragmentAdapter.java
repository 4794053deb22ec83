/*
 * Serves a fixed list of fragments to a ViewPager. After each notifyDataSetChanged it reports the
 * next getCount() positions as POSITION_NONE, so the pager discards and recreates those pages
 * instead of keeping stale ones; later queries fall back to the default.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

public class DateFragmentAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    private int pendingRefresh = 0;

    public DateFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Without a fragment list every page comes back null.
        return fragments != null ? fragments.get(position) : null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // For example, with 3 fragments the next three getItemPosition calls return POSITION_NONE.
        pendingRefresh = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (pendingRefresh > 0) {
            --pendingRefresh;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }
}
