package cn.pelderix.meetoftuhao.module.dynamic.view;

import android.content.Context;
import android.content.Intent;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicPraiseActivity;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.LikeAvatarAdapter;
import cn.pelderix.meetoftuhao.utils.VideoPlayer;
import cn.pelderix.meetoftuhao.view.MyGridView;
import cn.pelderix.meetoftuhao.view.TextureVideoView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 动态详情列表的头部：作者、正文、图片/视频/长文封面、点赞和评论数。点赞头像一行点开是点赞的人列表。
 */
public class DynamicDetailHeadView {

	/** 页面停下后不再开始播放 */
	public static class VideoHelper {
		public boolean stopped;
	}

	public final View headView;
	public RelativeLayout headImageLayout, imageLayout, longTextPicLayout;
	public SimpleDraweeView headImage, image, longTextPic;
	public TextView nameText, ageText, loveStateText, timeText, contentText;
	public ImageView sexImage;
	public View sexView;
	public PictureStripView imageListView;
	public TextureVideoView videoView;
	public ImageView videoPlayButton;
	public TextView videoText;
	public ProgressBar videoProgressBar;
	public LinearLayout sayHelloLayout;
	public ImageView sayHelloImage;
	public TextView sayHelloText;
	public LinearLayout zanLayout, zanUsersLayout, commentButtonLayout;
	public ImageView zanButton;
	public TextView zanCountText, commentCountText, hotNoCommentText;
	public MyGridView zanGrid;
	public VideoHelper utilHelper = new VideoHelper();

	private final Context context;

	public DynamicDetailHeadView(Context context) {
		this.context = context;
		headView = LayoutInflater.from(context).inflate(R.layout.yh_dynamic_detail_head, null);
		headImageLayout = (RelativeLayout) headView.findViewById(R.id.dynamic_head_user_rl);
		headImage = (SimpleDraweeView) headView.findViewById(R.id.dynamic_head_head_img);
		nameText = (TextView) headView.findViewById(R.id.dynamic_head_name_tx);
		sexImage = (ImageView) headView.findViewById(R.id.dynamic_head_sex_img);
		ageText = (TextView) headView.findViewById(R.id.dynamic_head_age_tx);
		sexView = headView.findViewById(R.id.dynamic_head_divider);
		loveStateText = (TextView) headView.findViewById(R.id.dynamic_head_love_state_tx);
		timeText = (TextView) headView.findViewById(R.id.dynamic_head_time_tx);
		sayHelloLayout = (LinearLayout) headView.findViewById(R.id.dynamic_head_sayhello_ly);
		sayHelloImage = (ImageView) headView.findViewById(R.id.dynamic_head_sayhello_img);
		sayHelloText = (TextView) headView.findViewById(R.id.dynamic_head_sayhello_tx);
		contentText = (TextView) headView.findViewById(R.id.dynamic_head_content_tx);
		contentText.setMovementMethod(LinkMovementMethod.getInstance()); // its #topic# spans open the topic
		longTextPicLayout = (RelativeLayout) headView.findViewById(R.id.dynamic_head_longtext_rl);
		longTextPic = (SimpleDraweeView) headView.findViewById(R.id.dynamic_head_longtext_img);
		imageLayout = (RelativeLayout) headView.findViewById(R.id.dynamic_head_image_rl);
		image = (SimpleDraweeView) headView.findViewById(R.id.dynamic_head_image_img);
		videoView = (TextureVideoView) headView.findViewById(R.id.dynamic_head_video_view);
		videoPlayButton = (ImageView) headView.findViewById(R.id.dynamic_head_video_play_img);
		videoText = (TextView) headView.findViewById(R.id.dynamic_head_video_tx);
		videoProgressBar = (ProgressBar) headView.findViewById(R.id.dynamic_head_video_pb);
		imageListView = (PictureStripView) headView.findViewById(R.id.dynamic_head_pic_list);
		zanLayout = (LinearLayout) headView.findViewById(R.id.dynamic_head_zan_btn_ly);
		zanButton = (ImageView) headView.findViewById(R.id.dynamic_head_zan_img);
		commentButtonLayout = (LinearLayout) headView.findViewById(R.id.dynamic_head_comment_btn_ly);
		zanUsersLayout = (LinearLayout) headView.findViewById(R.id.dynamic_head_zan_users_ly);
		zanCountText = (TextView) headView.findViewById(R.id.dynamic_head_zan_count_tx);
		zanGrid = (MyGridView) headView.findViewById(R.id.dynamic_head_zan_gv);
		// the avatars leave a finger to the row beneath them, which opens the likers
		zanGrid.setEnabled(false);
		zanGrid.setClickable(false);
		commentCountText = (TextView) headView.findViewById(R.id.dynamic_head_comment_count_tx);
		hotNoCommentText = (TextView) headView.findViewById(R.id.dynamic_head_no_comment_tx);
		videoView.setListener(new TextureVideoView.Listener() {
			@Override
			public void onPrepared() {
				if (utilHelper.stopped) videoView.pause();
			}

			@Override
			public void onCompletion() {
				videoPlayButton.setVisibility(View.VISIBLE);
			}
		});
	}

	public void setUserInfo(User user) {
		if (user == null) return;
		nameText.setText(user.getNickname());
		sexImage.setImageResource(user.getSex() != null && user.getSex() == 0 ? R.drawable.meet_icon_woman : R.drawable.icon_sex_man);
		ageText.setText(user.getAge() == null ? "" : user.getAge() + "");
	}

	public void setCommentCount(int count) {
		commentCountText.setText(count + "条评论");
	}

	/** 点赞数和点赞的人；点这一行打开 dynamicId 的点赞列表 */
	public void setZanCount(List<User> likeUsers, int count, final Long dynamicId) {
		zanCountText.setText(count + "次点赞");
		if (likeUsers == null || likeUsers.isEmpty()) {
			zanUsersLayout.setVisibility(View.GONE);
			return;
		}
		zanUsersLayout.setVisibility(View.VISIBLE);
		zanGrid.setAdapter(new LikeAvatarAdapter(context, likeUsers));
		zanUsersLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dynamicId == null) return;
				Intent intent = new Intent(context, DynamicPraiseActivity.class);
				intent.putExtra("dynamic_id", dynamicId.longValue());
				context.startActivity(intent);
			}
		});
	}

	/** 视频动态：点播放键后下载并在头部播放 */
	public void setVideoData(final String videoUrl, final int position) {
		videoPlayButton.setVisibility(View.VISIBLE);
		videoView.setVisibility(View.GONE);
		videoText.setVisibility(View.GONE);
		videoProgressBar.setVisibility(View.GONE);
		videoPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoUrl == null || videoUrl.length() == 0) return;
				utilHelper.stopped = false;
				videoPlayButton.setVisibility(View.GONE);
				new VideoPlayer(videoUrl, videoUrl + position + "detail").bindViews(videoText, videoView, videoProgressBar);
			}
		});
	}
}
