package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;

import frame.base.PageAdapter;
import frame.base.bean.PageList;

/**
 * 选择联系人：the users I follow; tapping one keeps it in selectedUser and posts 111 with it.
 */
public class ChoiceContactsAdapter extends PageAdapter<User> {
	public User selectedUser;
	private Handler handler;

	public ChoiceContactsAdapter(Context context, PageList<User> pageList, Handler handler) {
		super(context, pageList);
		this.handler = handler;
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
		final User user = getPageItem(position);
		holder.bind(user);
		holder.button.setVisibility(View.GONE);
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedUser = user;
				handler.sendMessage(handler.obtainMessage(111, user));
			}
		});
		return convertView;
	}

	@Override
	public String getItemKey(User item) {
		return item.getUserId() + "";
	}

	@Override
	public String getSectionName() {
		return "1";
	}

	@Override
	public String getCacheName() {
		return getPageList().title;
	}
}
