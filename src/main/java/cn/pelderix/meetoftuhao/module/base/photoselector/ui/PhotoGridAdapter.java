/*
 * Feeds a grid of PhotoModel cells. Each cell is a square PhotoItemView of itemSize pixels that
 * loads its image at half that size, shows the photo's checked state as a shadow, and reports taps
 * through the handler given at construction.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;
import cn.pelderix.meetoftuhao.utils.Logger;

import java.util.ArrayList;

public class PhotoGridAdapter extends BaseListAdapter<PhotoModel> {

	private AbsListView.LayoutParams layoutParams;
	private int itemSize;
	private Handler handler;

	public PhotoGridAdapter(Context context, ArrayList<PhotoModel> items,
			Handler handler, int itemSize) {
		super(context, items);
		this.handler = handler;
		this.itemSize = itemSize;
		Logger.d("itemWidth", itemSize+"");
		initLayoutParams();
	}

	public void initLayoutParams() {
		// One LayoutParams instance is shared by every cell created here and fixes both width and
		// height to itemSize.
		layoutParams = new AbsListView.LayoutParams(itemSize, itemSize);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoItemView photoItemView = null;
		// The instanceof test makes a fresh cell when the grid hands back a view of another type.
		if (convertView == null || !(convertView instanceof PhotoItemView)) {
			photoItemView = new PhotoItemView(context);
			photoItemView.setLayoutParams(layoutParams);
			convertView = photoItemView;
		} else {
			photoItemView = (PhotoItemView) convertView;
		}
		// 为photoItemView加载图片(图片，大小)
		photoItemView.bind(items.get(position), itemSize / 2);
		photoItemView.setSelected(items.get(position).isChecked());
		// Must come after bind, since PhotoItemView only wires clicks once it holds a photo.
		photoItemView.setOnClick(handler);
		return convertView;
	}
}
