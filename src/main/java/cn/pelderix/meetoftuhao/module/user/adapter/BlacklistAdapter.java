package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;

import java.util.Vector;

/**
 * 黑名单：a row posts 110 (open the user's home), its button 1111 (offer to unblock).
 */
public class BlacklistAdapter extends BaseAdapter {
	public Vector<User> list;
	private Context context;
	private Handler handler;

	public BlacklistAdapter(Context context, Vector<User> list, Handler handler) {
		this.context = context;
		this.list = list == null ? new Vector<User>() : list;
		this.handler = handler;
	}

	public void setData(Vector<User> list) {
		this.list = list == null ? new Vector<User>() : list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FollowsAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_user_follows_item, null);
			holder = new FollowsAdapter.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (FollowsAdapter.ViewHolder) convertView.getTag();
		}
		final User user = list.get(position);
		holder.bind(user);
		holder.button.setVisibility(View.VISIBLE);
		holder.button.setText("解除");
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(1111, user));
			}
		});
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendMessage(handler.obtainMessage(110, user));
			}
		});
		return convertView;
	}
}
