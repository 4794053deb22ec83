/*
 * Lists topic banners, one per row, from a plain list of Topic objects, scaling every banner to a
 * fixed aspect ratio across the screen width. A tap on a row is reported to the owning screen as a
 * Handler message carrying the topic. updateTopics swaps in a new list and redraws.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Topic;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {
	private Context context;
	private List<Topic> topics;
	private Handler handler;


	private DisplayInfo phoneInfo;
	private int imageHeight;
	private int topMargin;

	public TopicAdapter(Context context, List<Topic> topics, Handler handler) {
		this.context = context;
		this.handler = handler;

		// A null list becomes an empty one, so getCount returns 0.
		if(topics == null){
			topics = new ArrayList<Topic>();
		}
		this.topics = topics;

		this.phoneInfo = MyApplication.phoneInfo;
		// Banner height keeps a 718:176 ratio over the width minus 16dp; e.g. width 1080 at
		// density 3 gives (1080 - 48) * 176 / 718 = 252 pixels. Multiplying before dividing keeps
		// integer precision.
		this.imageHeight = (this.phoneInfo.width - this.phoneInfo.dpToPx(16)) * 176 / 718;
		this.topMargin = phoneInfo.dpToPx(8);
	}

	@Override
	public int getCount() {
		return this.topics.size();
	}

	@Override
	public Object getItem(int i) {
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		final Topic topic = topics.get(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_topics_item, null);
			viewHolder = new ViewHolder();
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.dynamic_topics_ll);
			viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_topics_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
		// Only the first row gets the top gap. The else branch clears it, because a recycled
		// first-row view would otherwise carry its margin to a later row.
		if(position == 0){
			layoutParams.topMargin = topMargin;
		}else{
			layoutParams.topMargin = 0;
		}
		viewHolder.image.getLayoutParams().height = imageHeight;
		viewHolder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(topic.getImageUrl())));

		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Sends message 100 with arg1 0, arg2 the row position, and the Topic as obj.
				handler.obtainMessage(100, 0, position, topic).sendToTarget();
			}
		});
		return convertView;
	}

	public void updateTopics(List<Topic> topics){
		// A null argument keeps the current list, but the list is still redrawn.
		if(topics != null){
			this.topics = topics;
		}
		notifyDataSetChanged();
	}

	private class ViewHolder{
		private SimpleDraweeView image;
		private LinearLayout container;
	}

}
