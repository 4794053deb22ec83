/*
 * Lists stamp bundles from a Vector of PayTag, each row with an amount, an optional limit remark
 * and a price button. The button reports its PayTag to the Handler as what 110. Prices are shown
 * in whole units through formatPrice. Rows are recycled through a holder kept in the view tag.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.PayTag;

import java.util.Vector;

public class StampNumAdapter extends BaseAdapter {

	private Handler handler;
	private Context context;
	private Vector<PayTag> tags;

	public StampNumAdapter(Context context, Vector<PayTag> tags, Handler handler) {
		// A null vector is replaced by an empty one, so getCount returns 0 instead of failing.
		this.tags = tags == null ? new Vector<PayTag>() : tags;
		this.handler = handler;
		this.context = context;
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StampNumViewHolder holder = null;
		View inFlaterView = null;

		if (convertView == null) {
			holder = new StampNumViewHolder();
			inFlaterView = LayoutInflater.from(this.context).inflate(
					R.layout.yh_pay_finance_recharge_stamp_num_item, null);

			holder.numberView = (TextView) inFlaterView
					.findViewById(R.id.finance_recharge_stamp_num_item_num_tv);
			holder.limitView = (TextView) inFlaterView
					.findViewById(R.id.finance_recharge_stamp_num_item_limit_tv);
			holder.priceButton = (Button) inFlaterView
					.findViewById(R.id.finance_recharge_stamp_num_item_price_btn);
			inFlaterView.setTag(holder);
		} else {
			holder = (StampNumViewHolder) convertView.getTag();
			inFlaterView = convertView;
		}

		final PayTag payTag = this.tags.get(position);

		holder.numberView.setText(payTag.getAmount() + "邮票");

		// When the remark is empty, the line is hidden and its text cleared, so a recycled row
		// shows nothing from its previous item.
		if (!TextUtils.isEmpty(payTag.getRemark())) { 
			holder.limitView.setVisibility(View.VISIBLE);
			holder.limitView.setText(payTag.getRemark());
		} else {
			holder.limitView.setVisibility(View.GONE);
			holder.limitView.setText("");
		}

		holder.priceButton.setText("\u00A5" + formatPrice(payTag.getPrice()));

		// A new listener is set on each bind and captures the final payTag, so a recycled button
		// reports the item it now shows.
		holder.priceButton.setOnClickListener(new View.OnClickListener() { 

			@Override
			public void onClick(View view) {
				handler.obtainMessage(110,
						payTag).sendToTarget();

			}

		});
		return inFlaterView;
	}

	/**
	 * Parses the price as a double and casts it to int, which drops the fraction: "9.90" becomes
	 * "9". Text that is not a number is logged and leaves an empty string, so the button shows
	 * only the currency sign.
	 */
	private String formatPrice(String source) {
		String temp = "";
		try {
			double price = Double.parseDouble(source);
			temp = String.valueOf((int) price);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return temp;
	}

	private class StampNumViewHolder {
		public TextView numberView;
		public TextView limitView;
		public Button priceButton;
	}

}
