package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.RecommendPlace;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布约会页的周边商家列表。点一个商家选中它（其它取消），再点一次取消；
 * 结果以 what = 111 发给 handler：arg1 为位置，obj 为选中的商家，取消选中时 obj 为 null。
 */
public class PlaceAdapter extends BaseAdapter {

	/**
	 * 宿主页面：从 handler 收到商家的选中与取消。
	 */
	public interface PlaceSelectListener {
	}

	private Context context;
	private Handler handler;
	private List<RecommendPlace> places = new ArrayList<RecommendPlace>();

	public PlaceAdapter(Context context, Handler handler, List<RecommendPlace> places) {
		this.context = context;
		this.handler = handler;
		setData(places);
	}

	public void setData(List<RecommendPlace> places) {
		this.places = places == null ? new ArrayList<RecommendPlace>() : places;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return places.size();
	}

	@Override
	public Object getItem(int position) {
		return places.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.createdate_address_listview_item, null);
			holder = new ViewHolder();
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.createdate_address_item_rl);
			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.createdate_address_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.createdate_address_item_title);
			holder.chooseImage = (ImageView) convertView.findViewById(R.id.createdate_address_item_choose_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final RecommendPlace place = places.get(position);
		holder.title.setText(place.getName());
		holder.chooseImage.setImageResource(place.isSelected()
				? R.drawable.issuedate_btn_choose_pre : R.drawable.issuedate_btn_choose_nor);
		holder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(place.getImagePath())));
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean select = !place.isSelected();
				for (RecommendPlace p : places) {
					p.setSelected(false);
				}
				place.setSelected(select);
				handler.obtainMessage(111, position, 0, select ? place : null).sendToTarget();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		RelativeLayout itemLayout;
		SimpleDraweeView image;
		TextView title;
		ImageView chooseImage;
	}
}
