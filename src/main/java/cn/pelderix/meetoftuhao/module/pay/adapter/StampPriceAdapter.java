/*
 * Lists PhoneBillName items, each row showing only the item's content text in the
 * yh_pay_finance_recharge_stamp_price_item layout. A row is inflated once and then recycled. Its
 * holder is kept in the view tag, so a rebind only sets the text.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.PhoneBillName;

import java.util.List;

public class StampPriceAdapter extends BaseAdapter {

	private Handler handler;
	private Context context;
	private List<PhoneBillName> items;

	public StampPriceAdapter(Context context, List<PhoneBillName> items,
	                         Handler handler) {
		// The list is kept by reference, so changes made to it appear once the owner calls
		// notifyDataSetChanged.
		this.items = items;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int i) {
		return this.items.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View inFlaterView = null;
		StampPriceViewHolder holder = null;
		if (convertView == null) {
			holder = new StampPriceViewHolder();
			inFlaterView = LayoutInflater.from(this.context).inflate(
					R.layout.yh_pay_finance_recharge_stamp_price_item, null);
			holder.contentView = (TextView) inFlaterView
					.findViewById(R.id.finance_recharge_stamp_price_item_content_tv);
			inFlaterView.setTag(holder);
		} else {
			// A recycled row reuses its holder; only the text is replaced for the new position.
			holder = (StampPriceViewHolder) convertView.getTag();
			inFlaterView = convertView;
		}

		PhoneBillName item = this.items.get(position);
		holder.contentView.setText(item.getContent());
		return inFlaterView;
	}

	private class StampPriceViewHolder {
		public TextView contentView;
	}
}
