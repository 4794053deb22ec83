/*
 * Shows a row of goods where each cell is one third of the screen width, with its name, a price in
 * gold or silver coin and an image loaded from a full URL. Tapping a cell toggles a single
 * selection kept in selectedPosition, which getView reads to draw the highlight. Each tap then
 * posts message 12 to the supplied handler with the new selection as arg1 and the tapped goods as
 * obj.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class GiftsAdapter extends BaseAdapter {
	private List<Goods> goods;
	private Handler handler;
	private int itemWidth;

	public GiftsAdapter(Context context, Handler handler,
                        ArrayList<Goods> goods) {
		this.goods = goods;
		this.handler = handler;
		// Integer division, so a 1080 px wide screen gives 360 px per cell.
		itemWidth = MyApplication.phoneInfo.width / 3;
		Logger.d("xxx", "初始化Item宽度    " + itemWidth);
	}
	
	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The id comes straight from the list, so the position must be within range.
		return goods.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final Goods item;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.jm_additional_gifts_item, null);
			holder.container = (RelativeLayout) convertView
					.findViewById(R.id.additional_gifts_item_rl);
			// The width is set only when a cell is first inflated; recycled cells keep it.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);

			holder.container.setLayoutParams(params);
			holder.image = (SimpleDraweeView) convertView
					.findViewById(R.id.jm_additional_gifts_item_img);
			holder.name = (TextView) convertView
					.findViewById(R.id.jm_additional_gifts_item_commodity_name_tx);
			holder.coinNum = (TextView) convertView
					.findViewById(R.id.jm_additional_gifts_item_coin_num_tx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		item = goods.get(position);

		String coin;
		String num;
		int color;
		// A nonzero gold price wins; the silver price is shown only when the gold price is 0.
		if (item.getGoldPrice() != 0) {
			coin = "金币";
			num = ImageUrlUtils.formatAmount(item.getGoldPrice());
			color = Color.parseColor("#ff9d39");
		} else {
			coin = "银币";
			num = ImageUrlUtils.formatAmount(item.getSilverPrice());
			color = Color.parseColor("#a7a6a8");
		}
		holder.name.setText(item.getName());
		holder.coinNum.setTextColor(color);
		holder.coinNum.setText(num + coin);

		// Recycled views may carry an old highlight, so the background must also be cleared to 0
		// for unselected cells.
		if (selectedPosition == position) {
			holder.container.setBackgroundResource(R.drawable.gift_select_box);
		} else {
			holder.container.setBackgroundResource(0);
		}

		holder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(item.getImage())));

		holder.container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggle selection, then report the selected position and goods to the handler
				setSelectedPosition(position == selectedPosition ? -1 : position);
				// selectedPosition is read after the update, so arg1 is -1 on deselect, while obj
				// is still the tapped goods.
				handler.obtainMessage(12, selectedPosition, 0, item).sendToTarget();
			}
		});

		return convertView;
	}

	/**
	 * -1 means no cell is selected.
	 */
	private int selectedPosition = -1;

	private void setSelectedPosition(int position) {
		// Skips the redraw when the selection does not change.
		if (position != selectedPosition) {
			selectedPosition = position;
			notifyDataSetChanged();
		}
	}

	static class ViewHolder {
		RelativeLayout container;
		SimpleDraweeView image;
		TextView name;
		TextView coinNum;
	}

}
