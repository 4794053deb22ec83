/*
 * Lists coin packages from a Vector of PayTag, each row showing the coin amount, an optional
 * remark in parentheses and the price on a button. Tapping the button or anywhere on the row sends
 * the same what 33 message, carrying that row's PayTag, to the Handler. setTags swaps in a new
 * vector and redraws the list. Rows are recycled with a holder kept in the view tag.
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

public class VoiceRechargeAdapter extends BaseAdapter {

	private Handler handler;
	private Context context;
	private Vector<PayTag> tags;

	public VoiceRechargeAdapter(Context context, Vector<PayTag> tags, Handler handler) {
		// A null vector becomes an empty one, so the list starts with no rows.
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

		VoiceRechargeViewHolder holder = null;
		View inFlaterView = null;

		if (convertView == null) {
			holder = new VoiceRechargeViewHolder();
			inFlaterView = LayoutInflater.from(this.context).inflate(R.layout.yh_pay_finance_recharge_voice_radio_item, null);
			holder.fcoinView = (TextView) inFlaterView.findViewById(R.id.finance_recharge_voice_item_fcoin_num_tv);
			holder.limitView = (TextView) inFlaterView.findViewById(R.id.finance_recharge_voice_item_limit_tv);
			holder.priceButton = (Button) inFlaterView.findViewById(R.id.finance_recharge_voice_item_price_btn);
			inFlaterView.setTag(holder);
		} else {
			holder = (VoiceRechargeViewHolder) convertView.getTag();
			inFlaterView = convertView;
		}

		final PayTag payTag = this.tags.get(position);
		holder.fcoinView.setText(payTag.getAmount() + "银币");

		// Clearing the text when there is no remark keeps a recycled row from showing the previous
		// item's remark.
		if (!TextUtils.isEmpty(payTag.getRemark())) {
			holder.limitView.setText("(" + payTag.getRemark() + ")");
		} else {
			holder.limitView.setText("");
		}
		holder.priceButton.setText(payTag.getPrice() + "元");

		// Listeners are replaced on every bind, so the captured payTag always matches the item the
		// row currently shows.
		holder.priceButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				handler.obtainMessage(33, payTag).sendToTarget();

			}

		});

		// The whole row gets the same message as the button, so both kinds of tap report identical
		// data.
		inFlaterView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.obtainMessage(33, payTag).sendToTarget();
			}
		});

		return inFlaterView;
	}

	public void setTags(Vector<PayTag> tags) {
		this.tags = tags;
		// Redraws so every visible row rebinds against the new vector.
		super.notifyDataSetChanged();
	}

	private class VoiceRechargeViewHolder {

		public TextView fcoinView;
		public TextView limitView;
		public Button priceButton;
	}

}
