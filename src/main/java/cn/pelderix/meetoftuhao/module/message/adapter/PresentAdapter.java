/*
 * Shows presents as rows with an image, a name and a silver price, and marks the chosen one
 * through the row view's selected state. The selection lives on the Present objects themselves.
 * selectPresent sets one flag and clears the rest, and getView copies each flag to its row. After
 * selecting, the caller must refresh the adapter for the change to show.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PresentAdapter extends BaseAdapter {

	private Context context;
	private Handler handler;
	private List<Present> presents;
	
	
	public PresentAdapter(Context context,Handler handler,List<Present> presents){
		this.context=context;
		this.handler=handler;
		this.presents=presents;
	}
	@Override
	public int getCount() {
		return presents.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the Present at that position; an index outside the list throws.
		return getPresent(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public Present getPresent(int position){
		return presents.get(position);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PresentViewHolder holder;
		if(convertView==null){
			holder=new PresentViewHolder();
			convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.jm_conversation_present_item, null);
			holder.image=(SimpleDraweeView) convertView.findViewById(R.id.jm_conversation_present_item_img);
			holder.nameText=(TextView) convertView.findViewById(R.id.jm_conversation_present_item_name_tv);
			holder.coinText=(TextView) convertView.findViewById(R.id.jm_conversation_present_item_coin_tv);
			convertView.setTag(holder);
		}else{
			holder=(PresentViewHolder) convertView.getTag();
		}
		Present present=getPresent(position);
		holder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(present.getImage())));
		holder.nameText.setText(present.getName());
		// Every present is shown in silver; formatAmount is applied to the price before the label
		// is appended.
		String price=ImageUrlUtils.formatAmount(present.getPrice())+"银币";
		holder.coinText.setText(price);
		
		// Set on every bind, so a recycled row does not keep the selected state of the row it
		// showed before.
		convertView.setSelected(present.isSelected());
		
		return convertView;
	}

	class PresentViewHolder{
		SimpleDraweeView image;
		TextView nameText;
		TextView coinText;
	}
	
	public void selectPresent(int selectPosition){
		// Walks the whole list so that exactly one present ends up selected; an index outside
		// 0..size-1 clears them all.
		for (int i = 0; i < presents.size(); i++) {
			if(selectPosition==i){
				getPresent(i).setSelected(true);
			}else{
				getPresent(i).setSelected(false);
			}
		}
	}
}
