/*
 * Feeds a list of Comments into list rows, reusing each row's child views through a CommentHolder
 * stored as the view tag. getView fills the name, floor, time and content, colouring a reply
 * prefix when getCreateTime() is not -1, and loads the avatar. Avatar taps open the signed-in
 * user's own home or another user's home. Row taps toggle the comment's like state in place,
 * report it to the caller's Handler as message 100 and redraw, or open the login screen when no
 * user is signed in. The comments list and the Handler are shared with the caller by reference.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Comments;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import frame.cache.SharedPrefsUtil;

import java.util.List;

public class HotCommentAdapter extends BaseAdapter  {
	
	private Context context;
	/**
	 * Assigned directly from the constructor argument, so count and items follow whatever the
	 * caller does to this list; changes show only after notifyDataSetChanged().
	 */
	public List<Comments> comments;
	private LayoutInflater inflater;
	public Handler handler;
	public Class loginClass;

	private String avatarUrl;
	/**
	 * Overwritten on every getView call for a reply row, so it only holds the prefix of the row
	 * bound last; it is read right after being set.
	 */
	private String replyPrefix = "";
	
	public HotCommentAdapter(Context context, Class loginClass, List<Comments> comments, Handler handler){
		this.context = context;
		this.loginClass = loginClass;
		this.handler = handler;
		this.comments = comments;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	/**
	 * Caches one row's child views so a recycled row skips the findViewById lookups.
	 */
	public class CommentHolder{
		public ImageView avatar;
		public TextView nameText;
		public TextView floorText;
		public TextView timeText;
		public TextView contentText;
		public RelativeLayout leftLayout;
		public RelativeLayout allLayout;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yh_detail_hotcomment_item, null);
			holder = new CommentHolder();
			holder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.detail_hot_comment_left_rl);
			holder.allLayout = (RelativeLayout)convertView.findViewById(R.id.detail_hot_comment_all_rl);
			holder.nameText = (TextView)convertView.findViewById(R.id.detail_hot_comment_item_name_tx);
			holder.timeText = (TextView)convertView.findViewById(R.id.detail_hot_comment_item_time_tx);
			holder.contentText = (TextView)convertView.findViewById(R.id.detail_hot_comment_item_content_tx);
			holder.avatar = (ImageView)convertView.findViewById(R.id.detail_hot_comment_item_head_img);
			holder.floorText = (TextView)convertView.findViewById(R.id.detail_hot_comment_item_floorNum_tx);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder)convertView.getTag();
		}
		
		final Comments comment = comments.get(position);
		
		holder.nameText.setText(comment.getCommentPeople().getNickName());
		// The floor string resource is a format pattern, filled with the level turned into a
		// String.
		String floorNum = String.format(context.getResources().getString(R.string.comment_floor), comment.getLevel()+"");
		holder.floorText.setText(floorNum);
		holder.timeText.setText(comment.getTime());
		
		String content = comment.getContent();
		
		// A createTime of -1 marks plain content; any other value prefixes the text with the reply
		// label and getAvatar(). Example: getAvatar() "Ann" gives a six-character prefix with its
		// first colon at index 5, so the first colour span covers 0 to 6 and the second runs from
		// 5 to the end.
		if(comment.getCreateTime() != -1){
			holder.contentText.setText("");
			replyPrefix = "回复" + comment.getAvatar() + ":";
			String thisContent = replyPrefix + content;
			SpannableStringBuilder builder = new SpannableStringBuilder(thisContent);
			ForegroundColorSpan fontColor1 = new ForegroundColorSpan(context.getResources().getColor(R.color.meet_tag_font_narmal));
			builder.setSpan(fontColor1, 0, replyPrefix.indexOf(":")+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ForegroundColorSpan fontColor2 = new ForegroundColorSpan(context.getResources().getColor(R.color.default_text));
			builder.setSpan(fontColor2, replyPrefix.indexOf(":"), thisContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.contentText.setText(builder);
		} else {
			holder.contentText.setText(content);
		}


		
		avatarUrl = comment.getCommentPeople().getAvatar();
		frame.image.ImageLoader loadAvatar = new frame.image.ImageLoader(avatarUrl, comment.getTime() + position, 100);
		loadAvatar.loadInto(holder.avatar, R.drawable.login_avatar_default, 100);
		
		// Listeners are reattached on every bind so a recycled row acts on the comment it now
		// shows, not the one it showed before.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long userId = comment.getCommentPeople().getUserId();
				if (userId == MyApplication.getUserId_2().longValue()) {
					Intent intentMeHome = new Intent(context, MeHomeActivity.class);
					context.startActivity(intentMeHome);
				} else {
					// The other user's id reaches OthersHomeActivity only through this preference,
					// since the intent carries no extras, so it must be saved before the start.
					SharedPrefsUtil.saveAppLong("othersHome_userId", userId);
					Intent intentOtherHome = new Intent(context, OthersHomeActivity.class);
					context.startActivity(intentOtherHome);
				}
			}
		});


		
		holder.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("leftLy", "leftLy");
			}
		});
		holder.allLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("allLy", "allLy");
				if(MyApplication.user != null) { 
					// Like count 0 becomes 1 with getReplyCount() raised by one, and 1 becomes 0
					// with it lowered by one; any other like count is left unchanged but still
					// reported. Example: like 0 and reply count 4 send arg2 5 and isZan 1.
					if(comment.getLikeCount() == 0){
						comment.setReplyCount(comment.getReplyCount() + 1);
						comment.setLikeCount(1);
					} else if(comment.getLikeCount() == 1){
						comment.setReplyCount(comment.getReplyCount() - 1);
						comment.setLikeCount(0);
					}

					// Message 100 carries the position in arg1, the comment in obj, the updated
					// reply count in arg2, and the page "hot" plus the like state in its Bundle;
					// it is sent before the local redraw.
					Message msg = handler.obtainMessage(100); 
					msg.arg1 = position;
					msg.obj = comment;
					msg.arg2 = comment.getReplyCount();
					Bundle bundle = new Bundle();
					bundle.putString("page", "hot");
					bundle.putInt("isZan", comment.getLikeCount());
					msg.setData(bundle);
					handler.sendMessage(msg);
					
					// Redraws from the changed comment so the new state shows without reloading
					// the list.
					notifyDataSetChanged();
				
				} else {
					Navigator.toLogin(context, loginClass);
				}

			}
		});
		return convertView;
	}

}
