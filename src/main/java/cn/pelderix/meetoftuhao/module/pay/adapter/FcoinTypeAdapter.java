/*
 * Lists PayTag choices as coin-amount rows with a price and an optional remark, and highlights one
 * selected row. The selection is an index held in the adapter. setSelectedPosition stores it and
 * asks the list to redraw, after which getView gives the matching row the pressed background and
 * every other row the normal one. Each call to getView inflates and fills a new row, with its
 * holder attached as the tag.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.PayTag;

import java.util.List;

public class FcoinTypeAdapter extends BaseAdapter {

	private List<PayTag> tags;
	private Context context;
	/**
	 * Index of the highlighted row; as an int field it starts at 0, so the first row is
	 * highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition;

	public FcoinTypeAdapter(Context context, List<PayTag> tags) {
		this.context = context;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return this.tags.size();
	}

	@Override
	public Object getItem(int i) {
		return this.tags.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FcoinTypeViewHolder holder = new FcoinTypeViewHolder();
		View inFlaterView = LayoutInflater.from(this.context).inflate(
				R.layout.yh_quick_pay_fcoin_type_layout, null);

		holder.typeView = (TextView) inFlaterView
				.findViewById(R.id.quick_pay_fcoin_type_tv);
		holder.priceView = (TextView) inFlaterView
				.findViewById(R.id.quick_pay_fcoin_price_tv);
		holder.discountView = (TextView) inFlaterView
				.findViewById(R.id.quick_pay_fcoin_discount_tv);

		inFlaterView.setTag(holder);

		PayTag tag = this.tags.get(position);
		holder.typeView.setText(tag.getAmount() + "银币");
		holder.priceView.setText(tag.getPrice() + "元");

		// An empty or null remark clears the text, so no empty parentheses are shown.
		if (!TextUtils.isEmpty(tag.getRemark())) {
			holder.discountView.setText("（" + tag.getRemark() + "）");
		} else {
			holder.discountView.setText("");
		}

		if (this.selectedPosition == position) {
			inFlaterView.setBackgroundResource(R.drawable.yh_quick_pay_type_press);
		} else {
			inFlaterView.setBackgroundResource(R.drawable.yh_quick_pay_type_normal);
		}
		return inFlaterView;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		// Triggers a redraw so every visible row re-checks against the new index.
		super.notifyDataSetChanged();
	}

	class FcoinTypeViewHolder {
		private TextView typeView;
		private TextView priceView;
		private TextView discountView;
	}
}
