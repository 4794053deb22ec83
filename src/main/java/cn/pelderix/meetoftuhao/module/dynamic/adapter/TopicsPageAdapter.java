/*
 * Shows topic banners from a paged list, one per row, each scaled to a fixed aspect ratio across
 * the screen width. The constructor measures the screen by casting the context, so that context
 * must be an Activity or construction fails. Taps are sent to the owning screen as Handler
 * messages carrying the topic. getItemKey, getSectionName and getCacheName supply the key, section
 * and cache strings that the paged base adapter declares.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.PageAdapter;
import frame.base.bean.PageList;

public class TopicsPageAdapter extends PageAdapter<Topics> {
	private Context topicsContext;
	private PageList<Topics> topicsPageList;
	private Handler handler;


	private int imageHeight;
	private int topMargin;

	public TopicsPageAdapter(Context context, PageList<Topics> list, Handler handler, String cacheName) {
		super(context, list, cacheName);
		topicsContext = context;
		topicsPageList = list;
		this.handler = handler;
		// Usable width is the display width minus 16dp, which gives a banner height with a 718:176
		// ratio; e.g. 1080 pixels at density 3 gives 1032 * 176 / 718 = 252.
		int rightWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - dpToPx(context, 16);
		imageHeight = rightWidth * 176 / 718;
		topMargin = dpToPx(context, 8);

	}

	@Override
	public int getCount() {
		return topicsPageList.size();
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
		final Topics topic = topicsPageList.getItem(position);

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(topicsContext).inflate(R.layout.yh_topics_item, null);
			viewHolder = new ViewHolder();
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.dynamic_topics_ll);
			viewHolder.image = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_topics_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.container.getLayoutParams();
		// Only the first row gets the top margin; it is reset for every other row so that recycled
		// views do not carry it over.
		if(position == 0){
			layoutParams.topMargin = topMargin;
		}else{
			layoutParams.topMargin = 0;
		}
		viewHolder.image.getLayoutParams().height = imageHeight;
		viewHolder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(topic.getImageUrl())));

		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				// Message 666 carries arg1 0, arg2 the position, and the Topics item as obj.
				handler.obtainMessage(666, 0, position, topic).sendToTarget();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		private SimpleDraweeView image;
		private LinearLayout container;
	}

	@Override
	public String getItemKey(Topics item) {
		return item.getId() + "";
	}

	@Override
	public String getSectionName() {
		// Every item reports the same section, "1".
		return "1";
	}

	@Override
	public String getCacheName() {
		Logger.d("nextPageFlag", getPageList().title);
		// Appending "" turns a null title into the string "null" instead of returning null.
		return getPageList().title + "";
	}

	/**
	 * Converts dp to pixels with the display density, adding 0.5 before truncating so the result
	 * rounds to the nearest pixel; e.g. 3dp at density 1.5 gives (int) 5.0 = 5.
	 */
	public int dpToPx(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
