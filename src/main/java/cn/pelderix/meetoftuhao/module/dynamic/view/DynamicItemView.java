package cn.pelderix.meetoftuhao.module.dynamic.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.view.TextureVideoView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 动态列表的一行。行内的操作都以消息发给列表所在页面的 handler：
 * 600 点赞/取消（obj 为行号），510 评论（arg1 为列表位置 = 行号 + 1，arg2 为行高），
 * 511 回复某条评论，512 删除自己的评论（arg1 为行号），513 无权评论，601 举报（obj 为动态）。
 */
public class DynamicItemView {
	/** 行下最多显示的评论条数 */
	private static final int MAX_COMMENTS = 3;

	public final View itemView;
	public LinearLayout allLayout, topLayout, contentLayout, longTextLayout, commentAllLayout, commentListLayout;
	public LinearLayout zanLayout, commentBtnLayout, moreLayout;
	public RelativeLayout picLayout, contentPicLayout;
	public SimpleDraweeView headImg, picImg, contentPicImg, longTextPic, topicPushPic;
	public TextView nameText, timeText, ageText, auditText, contentText, contentEllipsisText, longTextTitle;
	public TextView videoText, zanNoText, commentNoText, commentText;
	public ImageView sexImg, videoPlayBtn, contentVideoImg, zanButton;
	public ProgressBar videoProgressBar;
	public TextureVideoView videoView;
	public PictureStripView picList;
	public LinearLayout topicPushLayout, topicPushTipLayout;
	public TextView topicPushContent, topicPushDescription;
	public Button topicPushBtn;

	private final Context context;
	private Handler handler;
	private int position;
	private Dynamic dynamic;
	private List<DynamicComment> comments;
	private int commentCount;
	private long ownerId;

	public DynamicItemView(Context context) {
		this.context = context;
		itemView = LayoutInflater.from(context).inflate(R.layout.yh_dynamic_list_item, null);
		allLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_all_ly);
		topLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_top_ly);
		headImg = (SimpleDraweeView) itemView.findViewById(R.id.dynamic_item_head_img);
		nameText = (TextView) itemView.findViewById(R.id.dynamic_item_name_tx);
		sexImg = (ImageView) itemView.findViewById(R.id.dynamic_item_sex_img);
		ageText = (TextView) itemView.findViewById(R.id.dynamic_item_age_tx);
		timeText = (TextView) itemView.findViewById(R.id.dynamic_item_time_tx);
		auditText = (TextView) itemView.findViewById(R.id.dynamic_item_audit_tx);
		moreLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_more_ly);
		contentLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_content_ly);
		contentText = (TextView) itemView.findViewById(R.id.dynamic_item_content_tx);
		contentEllipsisText = (TextView) itemView.findViewById(R.id.dynamic_item_ellipsis_tx);
		picLayout = (RelativeLayout) itemView.findViewById(R.id.dynamic_item_pic_rl);
		picImg = (SimpleDraweeView) itemView.findViewById(R.id.dynamic_item_pic_img);
		videoView = (TextureVideoView) itemView.findViewById(R.id.dynamic_item_video_view);
		videoPlayBtn = (ImageView) itemView.findViewById(R.id.dynamic_item_video_play_img);
		videoText = (TextView) itemView.findViewById(R.id.dynamic_item_video_tx);
		videoProgressBar = (ProgressBar) itemView.findViewById(R.id.dynamic_item_video_pb);
		picList = (PictureStripView) itemView.findViewById(R.id.dynamic_item_pic_list);
		contentPicLayout = (RelativeLayout) itemView.findViewById(R.id.dynamic_item_content_pic_rl);
		contentPicImg = (SimpleDraweeView) itemView.findViewById(R.id.dynamic_item_content_pic_img);
		contentVideoImg = (ImageView) itemView.findViewById(R.id.dynamic_item_content_video_img);
		longTextLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_longtext_ly);
		longTextPic = (SimpleDraweeView) itemView.findViewById(R.id.dynamic_item_longtext_img);
		longTextTitle = (TextView) itemView.findViewById(R.id.dynamic_item_longtext_tx);
		zanLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_zan_btn_ly);
		zanButton = (ImageView) itemView.findViewById(R.id.dynamic_item_zan_img);
		zanNoText = (TextView) itemView.findViewById(R.id.dynamic_item_zan_no_tx);
		commentBtnLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_comment_btn_ly);
		commentNoText = (TextView) itemView.findViewById(R.id.dynamic_item_comment_no_tx);
		commentAllLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_comment_all_ly);
		commentText = (TextView) itemView.findViewById(R.id.dynamic_item_comment_all_tx);
		commentListLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_comment_list_ly);
		topicPushLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_topic_ly);
		topicPushPic = (SimpleDraweeView) itemView.findViewById(R.id.dynamic_item_topic_img);
		topicPushContent = (TextView) itemView.findViewById(R.id.dynamic_item_topic_content_tx);
		topicPushDescription = (TextView) itemView.findViewById(R.id.dynamic_item_topic_desc_tx);
		topicPushTipLayout = (LinearLayout) itemView.findViewById(R.id.dynamic_item_topic_tip_ly);
		topicPushBtn = (Button) itemView.findViewById(R.id.dynamic_item_topic_btn);

		zanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null && MyApplication.user != null) {
					handler.obtainMessage(600, position).sendToTarget();
				}
			}
		});
		commentBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler == null || MyApplication.user == null) return;
				// 会员或动态作者本人才能评论
				if (MyApplication.isActualVip() || isMine(ownerId)) {
					handler.obtainMessage(510, position + 1, itemView.getHeight()).sendToTarget();
				} else {
					handler.obtainMessage(513).sendToTarget();
				}
			}
		});
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null && dynamic != null && MyApplication.user != null) {
					handler.obtainMessage(601, dynamic).sendToTarget();
				}
			}
		});
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setDynamic(Dynamic dynamic) {
		this.dynamic = dynamic;
	}

	public void setComments(List<DynamicComment> comments, int commentCount, Long ownerId) {
		this.comments = comments;
		this.commentCount = commentCount;
		this.ownerId = ownerId == null ? 0 : ownerId;
	}

	/** 按 setComments 给的数据重画行下的评论；举报只对别人的动态 */
	public void bindComments() {
		moreLayout.setVisibility(isMine(ownerId) ? View.GONE : View.VISIBLE);
		commentListLayout.removeAllViews();
		if (comments == null) return;
		int n = Math.min(MAX_COMMENTS, comments.size());
		for (int i = 0; i < n; i++) {
			final DynamicComment comment = comments.get(i);
			TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.yh_dynamic_item_comment, commentListLayout, false);
			String name = comment.getNickname() == null ? "" : comment.getNickname();
			String to = comment.getToUserId() == null || "-1".equals(comment.getToUserId()) ? "" : " 回复 " + comment.getToUserName();
			// Only the dynamic's owner and the two users of a comment may read its content, as in the detail
			String me = MyApplication.getUserId_2() + "";
			boolean mayRead = isMine(ownerId) || me.equals(comment.getUserId()) || me.equals(comment.getToUserId());
			row.setText(name + to + "：" + (!mayRead ? "对Ta说了悄悄话" : comment.getContent() == null ? "" : comment.getContent()));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (handler == null || MyApplication.user == null) return;
					if ((MyApplication.getUserId_2() + "").equals(comment.getUserId())) {
						if (comment.getCommentId() != null) {
							handler.obtainMessage(512, position, 0, comment).sendToTarget();
						}
					} else if (MyApplication.isActualVip() || isMine(ownerId)) {
						handler.obtainMessage(511, position + 1, itemView.getHeight(), comment).sendToTarget();
					} else {
						handler.obtainMessage(513).sendToTarget();
					}
				}
			});
			commentListLayout.addView(row);
		}
	}

	public void setZanState(boolean liked) {
		zanButton.setBackgroundResource(liked ? R.drawable.yh_dynamic_item_zan2 : R.drawable.yh_dynamic_item_zan1);
	}

	public void bindUser(User user) {
		if (user == null) return;
		sexImg.setImageResource(user.getSex() != null && user.getSex() == 0 ? R.drawable.meet_icon_woman : R.drawable.icon_sex_man);
		ageText.setText(user.getAge() == null ? "" : user.getAge() + "");
	}

	private static boolean isMine(long userId) {
		return MyApplication.user != null && MyApplication.getUserId_2() != null && MyApplication.getUserId_2() == userId;
	}
}
