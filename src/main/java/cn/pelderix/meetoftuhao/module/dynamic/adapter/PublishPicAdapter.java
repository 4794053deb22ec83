/*
 * Feeds a grid of photos picked for a new post, followed by one extra "add" cell while fewer than
 * maxCount photos are chosen. Each cell reports taps to the owning screen as Handler messages and
 * does not change the list itself. The path list is held by reference, so edits made to it
 * elsewhere appear once the adapter is refreshed.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import frame.image.FrescoHelper;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

public class PublishPicAdapter extends BaseAdapter {
	private Context context;
	private LinkedList<String> paths;
	private Handler handler;
	private int maxCount;
	private int itemSize;

	public PublishPicAdapter(Context context, Handler handler, LinkedList<String> paths, int maxCount) {
		this.context = context;
		this.handler = handler;
		if (paths == null) {
			paths = new LinkedList<String>();
		}
		this.paths = paths;
		this.maxCount = maxCount;

		DisplayInfo phoneInfo = MyApplication.phoneInfo;
		// Three columns across the width left after 78dp of spacing; e.g. width 1080 at density 3
		// gives (1080 - 234) / 3 = 282 pixels per cell.
		this.itemSize = (phoneInfo.width - phoneInfo.dpToPx(78)) / 3;
	}

	@Override
	public int getCount() {
		int count = paths.size();
		// The add cell takes one extra slot only below the limit: 3 of 9 photos give 4 cells, and
		// 9 of 9 give 9.
		if (count < maxCount) {
			count++;
		}
		return count;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_dynamic_publish_pic_item, null);
			holder.image = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_publish_pic_item_img);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.dynamic_publish_pic_item_delete);

			holder.image.getLayoutParams().width = itemSize;
			holder.image.getLayoutParams().height = itemSize;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A position at or past the path count is the add cell, which has no delete button and
		// shows a packaged drawable.
		if (position >= paths.size()) {
			holder.deleteButton.setVisibility(View.GONE);
			Uri uri = Uri.parse("res://" + context.getPackageName() + "/2131165650");
			holder.image.setImageURI(uri);
		} else {
			holder.deleteButton.setVisibility(View.VISIBLE);
			// Local photos load from a file URI and are decoded at half the cell size, which keeps
			// bitmaps smaller than the full cell.
			DraweeController controller = FrescoHelper.buildController(holder.image, Uri.parse("file://" + paths.get(position)), itemSize/2, itemSize / 2);
			holder.image.setController(controller);
		}

		// Listeners are set again on every bind, because a recycled view would otherwise keep the
		// position of an earlier item.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps on the add cell send message 1177; taps on a photo send message 114 with
				// the position in both arguments.
				if (position >= paths.size()){
					handler.sendEmptyMessage(1177);
				} else {
					handler.obtainMessage(114, position, position).sendToTarget();
				}
			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Delete sends message 115 with the position in both arguments, and is skipped
				// when no handler was supplied.
				if (handler != null) {
					handler.obtainMessage(115, position, position).sendToTarget();
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the image and delete button of one cell.
	 */
	class ViewHolder {
		private SimpleDraweeView image;
		private ImageView deleteButton;
	}
}
