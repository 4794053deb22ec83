/*
 * Keeps a list of items for an adapter and answers count, item and id by position. replaceItems
 * swaps the whole list and refreshes attached views, and getView here is a placeholder that
 * subclasses replace.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseListAdapter<T> extends BaseAdapter {

	protected ArrayList<T> items;
	protected Context context;
	public BaseListAdapter(Context context, ArrayList<T> items) {
		super();
		this.context = context;
		// Null becomes an empty list, so later calls need no null checks; a non-null list is held
		// as is, so changes made to it show up here.
		if (items == null) {
			this.items = new ArrayList<T>();
		}else{
			this.items = items;
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Null is ignored; otherwise the held list is cleared in place, refilled in order, and then
	 * notifyDataSetChanged is called.
	 */
	public void replaceItems(List<T> items) {
		if (items == null) {
			return;
		}

		this.items.clear();
		for (T item : items) {
			this.items.add(item);
		}
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when replaceItems reorders the data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
