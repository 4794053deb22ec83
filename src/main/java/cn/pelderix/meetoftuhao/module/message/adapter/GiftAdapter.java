/*
 * Lays out gift goods as fixed-width cells, each showing an image, a name and a price, with one
 * cell highlighted. Tapping a cell moves the highlight and sends the tapped Goods to the owner's
 * Handler as message 12, so the owner learns of the choice through that Handler. setGifts swaps
 * the list, and the selected index carries over to the new list.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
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

public class GiftAdapter extends BaseAdapter {

	private List<Goods> gifts;
	/**
	 * Index of the highlighted cell; it starts at 0, so the first gift is highlighted before any
	 * tap.
	 */
	private int selectedPosition=0;
	private Handler handler;
	private int itemWidth;
	
	public GiftAdapter(Context context,Handler handler,ArrayList<Goods> gifts){
		this.gifts=gifts;
		this.handler=handler;
		// A third of the screen width, so three cells span the screen; for a 1080-pixel width each
		// cell is 360.
		itemWidth=MyApplication.phoneInfo.width/3;
		Logger.d("xxx", "初始化Item宽度    "+itemWidth);
		
	}
	
	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Uses the Goods id as the row id; an out-of-range position throws.
		return gifts.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GiftViewHolder holder;
		if(convertView==null){
			holder=new GiftViewHolder();
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.jm_conversation_gifts_item, null);
			holder.container=(RelativeLayout) convertView.findViewById(R.id.conversation_gifts_item_rl);
			// Width is itemWidth and height -1, which is MATCH_PARENT. It is set only when the
			// view is inflated, and recycled views keep it.
			RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(itemWidth,-1);
			holder.container.setLayoutParams(layoutParams);
			holder.image=(SimpleDraweeView) convertView.findViewById(R.id.jm_conversation_gifts_item_img);
			holder.nameText=(TextView) convertView.findViewById(R.id.jm_conversation_gifts_item_commodity_name_tx);
			holder.coinText=(TextView) convertView.findViewById(R.id.jm_conversation_gifts_item_coin_num_tx);
			convertView.setTag(holder);
		}else{
			holder=(GiftViewHolder) convertView.getTag();
		}
		
		final Goods goods=gifts.get(position);
		final String price;
		final String type;
		// A gold price of 0 means the gift is priced in silver. For example, gold 0 with silver
		// 500 shows the formatted silver amount and label, while gold 20 shows the gold amount
		// whatever the silver value.
		if (goods.getGoldCoin() == 0) {
			type="银币";
			price=ImageUrlUtils.formatAmount(goods.getSilverCoin());
		}else{
			type="金币";
			price=ImageUrlUtils.formatAmount(goods.getGoldCoin());
		}
		holder.nameText.setText(goods.getName());
		holder.coinText.setText(price+type);
		
		// Set on every bind, including clearing with resource 0, because a recycled cell may still
		// carry the highlight of the row it showed before.
		if (selectedPosition==position) {
			holder.container.setBackgroundResource(R.drawable.gift_select_box);
		}else{
			holder.container.setBackgroundResource(0);
		}
		
		holder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(goods.getImage())));
		
		// A new listener is attached on every bind, so it captures this row's position and goods,
		// not those of the view's earlier row.
		holder.container.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedPosition(position);
				handler.obtainMessage(12, goods).sendToTarget();
			}
		});
		return convertView;
	}
	
	static class GiftViewHolder{
		RelativeLayout container;
		SimpleDraweeView image;
		TextView nameText;
		TextView coinText;
	}

	private void setSelectedPosition(int position){
		// Redraws only when the selection changes, so repeated taps on the same cell still post
		// the message but skip the refresh.
		if(position!=selectedPosition){
			selectedPosition=position;
			notifyDataSetChanged();
		}
	}
	
	public void setGifts(ArrayList<Goods> gifts){
		// selectedPosition is not reset, so the same index stays highlighted in the new list.
		this.gifts=gifts;
		notifyDataSetChanged();
	}
}
