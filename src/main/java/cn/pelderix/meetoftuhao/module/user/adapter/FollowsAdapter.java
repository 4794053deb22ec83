package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;

/**
 * 关注/粉丝列表。A row opens the user's home page; its button posts to the handler: 227 follows
 * (status 0), 226 unfollows a followed user (status 1), 228 unfollows a mutual follow (status 2).
 */
public class FollowsAdapter extends PageAdapter<User> {
	private Handler handler;

	public FollowsAdapter(Context context, PageList<User> pageList, Handler handler, String cacheKey) {
		super(context, pageList, cacheKey);
		this.handler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_user_follows_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final User user = getPageItem(position);
		holder.bind(user);
		final int status = user.getFollowStatus();
		holder.button.setVisibility(View.VISIBLE);
		holder.button.setText(status == 0 ? "关注" : (status == 2 ? "互相关注" : "已关注"));
		holder.button.setSelected(status != 0);
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = handler.obtainMessage(status == 0 ? 227 : (status == 2 ? 228 : 226), user);
				handler.sendMessage(msg);
			}
		});
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openHome(context, user);
			}
		});
		return convertView;
	}

	/**
	 * Opens my own home for myself, else the others page, which reads the id from shared
	 * preferences.
	 */
	static void openHome(Context context, User user) {
		Intent intent = new Intent();
		if (MyApplication.user != null
				&& user.getUserId().longValue() == MyApplication.user.getUserId().longValue()) {
			intent.setClass(context, MeHomeActivity.class);
		} else {
			SharedPrefsUtil.saveAppLong("othersHome_userId", user.getUserId());
			intent.setClass(context, OthersHomeActivity.class);
		}
		context.startActivity(intent);
	}

	/** One row of yh_user_follows_item: head, nickname, age and sex, a button. */
	static class ViewHolder {
		LinearLayout rowLayout;
		SimpleDraweeView headImage;
		TextView nameText;
		TextView infoText;
		TextView button;

		ViewHolder(View view) {
			rowLayout = (LinearLayout) view.findViewById(R.id.user_follows_item_ll);
			headImage = (SimpleDraweeView) view.findViewById(R.id.user_follows_item_head_sdv);
			nameText = (TextView) view.findViewById(R.id.user_follows_item_name_tx);
			infoText = (TextView) view.findViewById(R.id.user_follows_item_info_tx);
			button = (TextView) view.findViewById(R.id.user_follows_item_btn);
		}

		void bind(User user) {
			nameText.setText(user.getNickname());
			Integer age = user.getAge();
			infoText.setText((user.getGender() == 1 ? "男" : "女") + (age != null && age > 0 ? " " + age + "岁" : ""));
			String head = user.getAvatar();
			if (head != null && head.length() > 0) {
				headImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(head)));
			} else {
				headImage.setImageURI((Uri) null);
			}
		}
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
