/*
 * Adapter for the VIP purchase options. Each row shows the tag's descriptions and unit price, and
 * a buy button price reduced by the current coupon and floored at zero. It also shows labels
 * chosen by label flag, custom text and style, and a coupon badge when a coupon is set. setCoupon
 * swaps the coupon and redraws every row. Tapping a row sends a message with what 123 and the row
 * position to the supplied handler, so the owner must pass a non-null handler that reacts to it.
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
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.UserCashCoupon;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;

public class VipTagAdapter extends BaseAdapter {
	
	private Context context;

	private List<VipTag> tags;

	/**
	 * Null means no coupon. It is set only through setCoupon, which also redraws the rows.
	 */
	private UserCashCoupon coupon;

	private Handler handler;
	
	public VipTagAdapter(Context context, List<VipTag> tags, Handler handler){
		this.context=context;
		this.tags=tags;
		this.handler=handler;
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder = null;
		if(view==null){
			holder=new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.vip_tag_item, null);
			holder.univalentText = (TextView) view.findViewById(R.id.vip_tag_item_univalent_tx);
			holder.buyButton = (Button) view.findViewById(R.id.vip_tag_item_buy_btn);
			holder.vipTypeDesc = (TextView) view.findViewById(R.id.vip_tag_item_vip_type_desc);
			holder.vipDesc = (TextView) view.findViewById(R.id.vip_tag_item_vip_desc);
			holder.labelOneImg = (ImageView) view.findViewById(R.id.vip_tag_item_label_one_img);
			holder.labelTwoImg = (ImageView) view.findViewById(R.id.vip_tag_item_label_two_img);
			holder.labelThreeText = (TextView) view.findViewById(R.id.vip_tag_item_label_three_tv);
			holder.youhuiImg = (ImageView) view.findViewById(R.id.vip_tag_item_label_youhui_img);
			holder.buyText = (TextView) view.findViewById(R.id.vip_tag_item_buy_tx);
			view.setTag(holder);
		}else {
			holder=(ViewHolder) view.getTag();
		}

		VipTag tag = tags.get(position);
		holder.vipTypeDesc.setText(tag.getTypeDesc());
        holder.vipDesc.setText(tag.getDesc());
		holder.univalentText.setText(tag.getUnivalent());
		// "###" prints no grouping and no decimals, rounding half-even, so 99.5 prints "100" and
		// 98.5 prints "98".
		DecimalFormat decimalFormat = new DecimalFormat("###");
		if(coupon != null){ // 有优惠券
			double price = tag.getPrice();
			double value = coupon.getAmount();
			// The price can go below zero and is then clamped. For example, price 30 with a 50
			// coupon gives −20, which is shown as 0. The !(price > 0) test also turns NaN into 0.
			price = price - value;
			if(!(price > 0)){
				price = 0;
			}
			holder.buyButton.setText("" + decimalFormat.format(price));
		} else {
			holder.buyButton.setText("" + decimalFormat.format(tag.getPrice()));
		}
		
		// Label flag 0 hides every label and the buy text. Any other value enters the label logic
		// below.
		if(tag.getLabelFlag() == 0){
			holder.labelOneImg.setVisibility(View.GONE);
			holder.labelTwoImg.setVisibility(View.GONE);
			holder.labelThreeText.setVisibility(View.GONE);
			holder.buyText.setVisibility(View.GONE);
		} else {

			holder.buyText.setVisibility(View.VISIBLE);

			/* 加载自定义标签 */
			if (!TextUtils.isEmpty(tag.getBuyText())) {
				holder.buyText.setText(tag.getBuyText());
			} else {
				holder.buyText.setText("");
			}

			// A custom label text takes precedence over the image labels and hides both images.
			if (!TextUtils.isEmpty(tag.getLabelText())) {
				holder.labelOneImg.setVisibility(View.GONE);
				holder.labelTwoImg.setVisibility(View.GONE);
				holder.labelThreeText.setVisibility(View.VISIBLE);
				holder.labelThreeText.setText(tag.getLabelText());
			} else {

				holder.labelTwoImg.setVisibility(View.VISIBLE);
				holder.labelThreeText.setVisibility(View.GONE);

				// Style 1 shows both images and replaces the description set above with a
				// formatted string holding buildRandomNum's count. Because vipDesc is set again at
				// the top of each bind, a recycled row does not keep that text.
				if(tag.getLabelStyle() == 1){
					holder.labelOneImg.setVisibility(View.VISIBLE);
					holder.labelOneImg.setImageResource(R.drawable.vip_label_1);
					holder.labelTwoImg.setImageResource(R.drawable.vip_label_2);
					holder.vipDesc.setText(ImageUrlUtils.formatString(context,new String[]{buildRandomNum()},R.string.buy_vip_random_num));
				}else if(tag.getLabelStyle() == 3){
					holder.labelOneImg.setVisibility(View.GONE);
					holder.labelTwoImg.setImageResource(R.drawable.vip_label_calculate);
				}  else {
					holder.labelOneImg.setVisibility(View.GONE);
					holder.labelTwoImg.setImageResource(R.drawable.vip_label_2);
				}
			}
		}


		if(coupon != null){
			holder.youhuiImg.setVisibility(View.VISIBLE);
		} else {
			holder.youhuiImg.setVisibility(View.GONE);
		}
		
		// A new listener is attached on each bind so the captured position matches the item now
		// shown in a recycled view.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				handler.obtainMessage(123, position).sendToTarget();
			}
			
		});
		return view;
	}
	
	@Override
	public int getCount() {
		
		return tags.size();
	}

	
	@Override
	public Object getItem(int position) {
	
		return tags.get(position);
	}

	
	@Override
	public long getItemId(int position) {
		
		return position;
	}

	public UserCashCoupon getCoupon() {

		return coupon;
	}

	public void setCoupon(UserCashCoupon coupon) {
		this.coupon = coupon;
		notifyDataSetChanged();
	}
	
	class ViewHolder{
		private TextView vipTypeDesc;
		private TextView vipDesc;
		private TextView univalentText;
		private TextView labelThreeText;
		private Button buyButton;
		private ImageView labelOneImg;
		private ImageView labelTwoImg;
		private ImageView youhuiImg;
		private TextView buyText;
	}
	
	/**
	 * Returns a count that falls during the day: 50 × (24 − hour) / 24, rounded, with a minimum of
	 * 5. Hour 0 gives 50, hour 12 gives 25, hour 21 gives 6.25, rounded to 6, and hour 23 gives
	 * about 2.08, rounded to 2 and raised to 5.
	 */
	private String buildRandomNum(){
		Calendar calendar = Calendar.getInstance();
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		double timeLefts = 24 - hour;
		double ramdom = 50 * timeLefts / 24;
		long ramdomRounded = Math.round(ramdom);
		if(ramdomRounded < 5){ // 最少为5
			ramdomRounded = 5;
		}
		return "" + ramdomRounded;
	}
}
