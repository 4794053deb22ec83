/*
 * Adapter that turns a paged list of Dynamic items into recycled DynamicItemView rows, and stops
 * an off-screen video when the list stops scrolling. getView takes the row's holder from the
 * convertView tag, or builds a new one, and binds the shared data. It then hands off to bindTopic,
 * which either draws a topic-push card and ends the bind, or returns false. In that case getView
 * hides every optional section and shows the one that fits the type from getSex(). The shared
 * holder field is written by getView and read by bindTopic, so bindTopic only works after getView
 * has assigned it. Taps become handler message 411 carrying the row position, or start activities
 * after writing shared-preference keys.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicTopicPush;
import cn.pelderix.meetoftuhao.bean.DynamicTopicSpan;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.PublishDynamicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.dynamic.view.DynamicItemView;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.VideoPlayer;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;
import frame.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class DynamicListAdapter extends PageAdapter<Dynamic> {

	private DisplayInfo phoneInfo;
	public RefreshListView listView;
	private int firstVisibleItem, visibleItemCount;
	private DynamicItemView holder;
	private int picSize;// 图片的边长
	private Handler handler;
	private String topicContent;

	public DynamicListAdapter(Context context, Handler handler, PageList<Dynamic> pageList, String sectionName) {
		super(context, pageList, sectionName);
		this.handler = handler;
		phoneInfo = MyApplication.phoneInfo;
		// Side length of one thumbnail in the multi-picture strip, taken from the screen width
		// minus 78dp, split four ways, plus 2dp. Example: width 1080 at density 3 gives (1080 -
		// 234) / 4 = 211 in integer math, plus 6, so 217px.
		picSize = (phoneInfo.width - phoneInfo.dpToPx(78)) / 4 + phoneInfo.dpToPx(2);
		if (context instanceof DynamicTopicActivity) {
			// Loaded only inside DynamicTopicActivity, from the key that the topic-push click in
			// bindTopic writes. Topics whose title equals it get spans built without the topic
			// object.
			topicContent = SharedPrefsUtil.loadAppString("newhome_topic_content");
		}
	}

	/**
	 * Must be called for the off-screen video stop to work, because firstVisibleItem and
	 * visibleItemCount are only updated through the scroll callback registered here.
	 */
	public void setListView(RefreshListView listView) {
		this.listView = listView;
		listView.setOnMyScroll(new RefreshListView.ScrollCallback() {

			@Override
			public void onScrolled(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				DynamicListAdapter.this.firstVisibleItem = firstVisibleItem;
				DynamicListAdapter.this.visibleItemCount = visibleItemCount;
			}
		});
		listView.setOnMyScrollStateChanged(new RefreshListView.ScrollStateCallback() {

			@Override
			public void onScrollStateChange(AbsListView view, int scrollState) {
				// 0 is AbsListView's idle state, so the visibility check runs once per fling
				// rather than on every scroll frame.
				if (scrollState == 0) {
					if (VideoPlayer.currentPlayer != null && VideoPlayer.currentPlayer.isPlaying()) {
						int position = (Integer) VideoPlayer.currentPlayer.getTag();
						// Visible positions run from firstVisibleItem to firstVisibleItem +
						// visibleItemCount - 1. Example: first 10 and count 5 cover 10 to 14, so a
						// player tagged 15 is stopped and the rows are redrawn.
						if (position < firstVisibleItem || position > firstVisibleItem + visibleItemCount - 1) {
							VideoPlayer.currentPlayer.stop();
							notifyDataSetChanged();
						}
					}
				}
			}
		});
	}

	@Override
	public String getCacheName() {
		return getPageList().title;
	}

	@Override
	public String getItemKey(Dynamic item) {
		return item.getDynamicId() + "";
	}

	/**
	 * Ignores the sectionName passed to the constructor and always reports "0".
	 */
	@Override
	public String getSectionName() {
		return "0";
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// holder is a field so that bindTopic can reach the current row. It is overwritten on
		// every call, which is why delayed work below captures its own copy.
		holder = null;
		View v = null;

		if (convertView == null) {
			holder = new DynamicItemView(context);
			v = holder.itemView;
			v.setTag(holder);
			// Done only when the row is created, making the picture area a square of screen width.
			// Recycled rows keep the height they already have.
			holder.picLayout.getLayoutParams().height = phoneInfo.width;
		} else {
			holder = (DynamicItemView) convertView.getTag();
			v = convertView;
		}
		final Dynamic dynamic = getPageItem(position);

		holder.setHandler(handler);
		holder.setPosition(position);
		holder.setDynamic(dynamic);

		// Topic-push rows (type 400) are fully drawn by bindTopic, so the normal item binding is
		// skipped.
		if (bindTopic(dynamic)) {
			return v;
		}

		holder.setComments(dynamic.getComments(), dynamic.getLikeCount(), dynamic.getUser().getUserId());
		holder.bindComments();
		holder.setZanState(dynamic.getFollowed());
		holder.bindUser(dynamic.getUser());
		holder.zanNoText.setText(dynamic.getCommentCount() + "");
		if (dynamic.getLikeCount() > 0) {
			holder.commentText.setText(dynamic.getLikeCount() + "条评论");
			holder.commentAllLayout.setVisibility(MyApplication.dataConfig != null && MyApplication.dataConfig.isCommentHidden() ? View.GONE : View.VISIBLE);
		} else {
			holder.commentAllLayout.setVisibility(View.GONE);
		}
		holder.commentNoText.setText(dynamic.getLikeCount() + "");
		holder.timeText.setText(dynamic.getVideoUrl());
		holder.nameText.setText(dynamic.getUser().getName());
		// Rows are recycled, so every optional section is hidden, and the video view released,
		// before the type switch below shows the right one. Without this, a row could keep the
		// video or pictures of a previous item.
		holder.contentLayout.setVisibility(View.VISIBLE);
		holder.longTextLayout.setVisibility(View.GONE);
		holder.picLayout.setVisibility(View.GONE);
		holder.picList.setVisibility(View.GONE);
		holder.contentPicLayout.setVisibility(View.GONE);
		holder.contentVideoImg.setVisibility(View.GONE);
		holder.videoPlayBtn.setVisibility(View.GONE);
		holder.videoText.setVisibility(View.GONE);
		holder.videoProgressBar.setVisibility(View.GONE);
		if (holder.videoView != null)
			holder.videoView.setVisibility(View.GONE);
		holder.videoText.setText("0%");
		if (holder.videoView != null)
			holder.videoView.release();
		// The text body comes from getNickname(). When it is null or empty the content text is
		// hidden entirely.
		if (dynamic.getNickname() == null || dynamic.getNickname().equals("")) {
			holder.contentText.setVisibility(View.GONE);
		} else {
			holder.contentText.setVisibility(View.VISIBLE);
			if ((dynamic.getContent() != null && !dynamic.getContent().equals("")) || dynamic.getTopicsList() != null) {

				String nickName = dynamic.getNickname();

				//  先匹配@REPLACE_CONTENT@
				List<Integer> replaceLists = new ArrayList<>();
				String handlerStr = "@REPLACE_CONTENT@";
				Pattern pattern = Pattern.compile(handlerStr);
				Matcher matcher = pattern.matcher(nickName);
				// Offsets are collected in the raw nickname, before the placeholder is replaced,
				// and each span covers getContent().length() characters from that offset.
				while (matcher.find()) {
					replaceLists.add(matcher.start());
				}

				//  再匹配某一项话题 是点击出现话题的会高亮
				String layoutStr = nickName;
				if (dynamic.getContent() != null && dynamic.getContent().length() > 0) {
					layoutStr = nickName.replace("@REPLACE_CONTENT@", dynamic.getContent());
				}
				SpannableString spannableString = new SpannableString(layoutStr);
				if (replaceLists.size() > 0) {
					for (int i = 0; i < replaceLists.size(); i++) {
						spannableString.setSpan(new DynamicTopicSpan(context, dynamic, Color.parseColor("#6a8694"), null), replaceLists.get(i), replaceLists.get(i) + dynamic.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

				if (dynamic.getTopicsList() != null)
				for (Topics topic : dynamic.getTopicsList()) {
					List<Integer> lists = new ArrayList<>();
					int hasMoreIndext = 0;
					String handleTopicStr = topic.getTitle();
					// contains stays true once the title has been found, so the loop ends through
					// the indexOf < 0 break. Example: "#a# x #a#" with title "#a#" finds 0 and
					// then 6, and the search from 9 returns -1.
					while (layoutStr.contains(handleTopicStr)) {
						int index = layoutStr.indexOf(handleTopicStr, hasMoreIndext);
						if (index < 0) {
							break;
						}
						lists.add(index);
						hasMoreIndext = index + handleTopicStr.length();
					}
					if (lists.size() > 0) {
						for (int i = 0; i < lists.size(); i++) {
							if (handleTopicStr.equals(topicContent)) {
								spannableString.setSpan(new DynamicTopicSpan(context, dynamic, context.getResources().getColor(R.color.text_subject_color), null), lists.get(i), lists.get(i) + handleTopicStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}else{

								spannableString.setSpan(new DynamicTopicSpan(context, dynamic, context.getResources().getColor(R.color.text_subject_color), topic), lists.get(i), lists.get(i) + handleTopicStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							}
						}
					}
				}
				holder.contentText.setText(spannableString);
			} else {
				holder.contentText.setText(dynamic.getNickname());
			}
			final DynamicItemView rowHolder = holder;
			// The line count is only known after the TextView has been laid out, so the check
			// waits 200ms. It uses rowHolder because the holder field will point at another row by
			// then. The ellipsis marker appears above six lines.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (rowHolder.contentText.getLineCount() > 6) {
						rowHolder.contentEllipsisText.setVisibility(View.VISIBLE);
					} else {
						rowHolder.contentEllipsisText.setVisibility(View.GONE);
					}
				}
			}, 200);
		}
		holder.headImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getUser().getHeadUrl())));
		// 头像图片点击事件
		holder.headImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyApplication.user != null) {
					Intent intent = new Intent();
					// User IDs are compared in string form. Your own avatar opens MeHomeActivity;
					// anyone else's stores the ID under "othersHome_userId" for
					// OthersHomeActivity.
					if ((getPageItem(position).getUser().getUserId() + "").equals(MyApplication.user.getUserId().longValue() + "")) {
						intent.setClass(context, MeHomeActivity.class);
						context.startActivity(intent);
					} else {
						SharedPrefsUtil.saveAppLong("othersHome_userId", Long.valueOf(getPageItem(position).getUser().getUserId()));
						intent.setClass(context, OthersHomeActivity.class);
						context.startActivity(intent);
					}

				}

			}
		});
		// The audit label shows only when getViewCount() is exactly 1.
		holder.auditText.setVisibility(dynamic.getViewCount() == 1 ? View.VISIBLE : View.GONE);

		holder.commentBtnLayout.setVisibility(MyApplication.dataConfig != null && MyApplication.dataConfig.isCommentHidden() ? View.GONE : View.VISIBLE);
		// Listeners and the videoText tag are cleared here because only some types below set them
		// again, and a recycled row must not keep an earlier item's click action.
		holder.picImg.setOnClickListener(null);
		holder.videoPlayBtn.setOnClickListener(null);
		holder.videoText.setTag("-1");
		// getSex() acts as the content type: 0 video, 1 pictures, 3, 4 and 6 a cover image, 5 an
		// appointment, -2 a long-text card. Any other value shows only the text and user parts.
		switch (dynamic.getSex()) {
		case 0:// 视频
			holder.picLayout.setVisibility(View.VISIBLE);
			holder.videoPlayBtn.setVisibility(View.VISIBLE);
			if (holder.videoView != null) {
				holder.videoView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						notifyDataSetChanged();
					}
				});
			}
			holder.picImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));
			holder.picImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (MyApplication.user != null) {
						handler.obtainMessage(411, position).sendToTarget();
					}
				}
			});
			holder.videoPlayBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT >= 14) {
						if (MyApplication.user == null) {
							Navigator.open(context, HomeActivity.class, "goBackOnlyFinish", true);
						} else {
							// Only one item may be marked for playback. Marking this one and
							// calling notifyDataSetChanged rebinds the rows, and the selected
							// branch below then creates the player.
							for (int i = 0; i < pageList.size(); i++) {
								getPageItem(i).selected = false;
							}
							getPageItem(position).selected = true;
							notifyDataSetChanged();
						}
					} else {
						new AlertDialog.Builder(context).setTitle(null)
								.setMessage("您的安卓系统是" + Build.VERSION.RELEASE + "，4.0版以下不支持部分视频功能的使用。")
								.setPositiveButton("确定", null).show();
					}
				}
			});

			// The flag is cleared as soon as the player is built, so later rebinds of this row do
			// not create another player.
			if (getPageItem(position).selected) {
				if (Build.VERSION.SDK_INT >= 14) {
					getPageItem(position).selected = false;
					// The video view is tagged with position + 1, not the position itself.
					holder.videoView.setTag(position + 1);
					holder.videoPlayBtn.setVisibility(View.GONE);
					VideoPlayer videoPlayer = new VideoPlayer(dynamic.getAddress(), dynamic.getAddress() + position + "video");
					videoPlayer.bindViews(holder.videoText, holder.videoView, holder.videoProgressBar);
				}
			}
			break;
		case 1: // 图片
			List<MultiPictureBean> list = dynamic.getPictures();
			if (list != null && !list.isEmpty()) {
				holder.picLayout.setVisibility(View.VISIBLE);
				holder.picList.setVisibility(View.VISIBLE);
				int scrollbarNo = 0;
				// A single picture collapses the thumbnail strip to zero height and drops its
				// padding, leaving only the large picImg.
				if (list.size() == 1) {
					holder.picList.getLayoutParams().height = 0;
					ImageUrlUtils.setPadding(holder.picList, 0, 0, 0, 0);
				} else {
					// Strip width is one thumbnail plus 8dp per picture, capped at the screen
					// width, with scrolling turned on only when capped. Example: 217px thumbnails
					// plus 24px gaps give 723px for 3 pictures (no scroll) and 1205px for 5
					// (clamped to 1080, scroll on).
					int width = (picSize + phoneInfo.dpToPx(8)) * list.size();
					if (width > phoneInfo.width) {
						width = phoneInfo.width;
						holder.picList.setIsNeedScroll(true);
					} else {
						holder.picList.setIsNeedScroll(false);
					}
					holder.picList.getLayoutParams().width = width;
					holder.picList.getLayoutParams().height = picSize;
					ImageUrlUtils.setPadding(holder.picList, 0, phoneInfo.dpToPx(9), 0, phoneInfo.dpToPx(9));
					// The first picture already marked selected becomes the highlighted one. If
					// none is marked, index 0 is kept and marked below.
					for (int i = 0; i < list.size(); i++) {// 判断高亮显示图片
						if (list.get(i).isSelected()) {
							scrollbarNo = i;
							break;
						}
					}
				}
				list.get(scrollbarNo).setSelected(true);
				final MultiPictureAdapter multiPictureAdapter = new MultiPictureAdapter(context, holder.picImg, list, picSize);
				holder.picList.setAdapter(multiPictureAdapter);
				// Past the fourth thumbnail, the strip scrolls so the selected one is not
				// off-screen. Example: index 5 with 241px per slot scrolls to 241 * 3 = 723px.
				if (scrollbarNo > 3) {
					holder.picList.scrollToOffset((picSize + phoneInfo.dpToPx(8)) * (scrollbarNo - 2));
				}

				holder.picImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MyApplication.user != null) {
							handler.obtainMessage(411, position).sendToTarget();
						}
					}
				});
			}
			break;
		case 3:
			if (dynamic.getCoverUrl() != null && !dynamic.getCoverUrl().equals("")) {
				holder.contentPicLayout.setVisibility(View.VISIBLE);
				holder.contentPicImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));
				holder.contentPicImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (MyApplication.user != null) {
							handler.obtainMessage(411, position).sendToTarget();
						}
					}
				});
			}
			break;
		case 4:
			holder.contentPicLayout.setVisibility(View.VISIBLE);
			holder.contentPicImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));
			holder.contentPicImg.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			break;

		case -2:
			holder.contentLayout.setVisibility(View.GONE);
			holder.longTextLayout.setVisibility(View.VISIBLE);
			holder.longTextPic.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));
			if (dynamic.getNickname() != null)
				holder.longTextTitle.setText(dynamic.getNickname());
			break;

		case 5: // 约会
			if (dynamic.getCoverUrl() != null && !dynamic.getCoverUrl().equals("")) {
				holder.contentPicLayout.setVisibility(View.VISIBLE);
				holder.contentPicImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The appointment ID is read from getAvatar() with Long.valueOf, which
						// throws NumberFormatException on a non-numeric string. It and the
						// "dynamic" page tag reach DetailTestActivitiy only through shared
						// preferences.
						SharedPrefsUtil.saveAppLong("appointmentID", Long.valueOf(getPageItem(position).getAvatar()));
						SharedPrefsUtil.saveAppString("pageTag", "dynamic");
						Intent intent = new Intent();
						intent.setClass(context, DetailTestActivitiy.class);
						context.startActivity(intent);
					}
				});
				// With no address only the cover is shown. With an address the contentVideoImg
				// overlay is also made visible on the cover.
				if (dynamic.getAddress() == null || dynamic.getAddress().equals("")) {
					holder.contentPicImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));
				} else if (!dynamic.getAddress().equals("")) {
					holder.contentVideoImg.setVisibility(View.VISIBLE);
					holder.contentPicImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));
				}
			}
			break;

		case 6:
			if (dynamic.getCoverUrl() != null && !dynamic.getCoverUrl().equals("")) {
				holder.contentPicLayout.setVisibility(View.VISIBLE);
				holder.contentPicImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(dynamic.getCoverUrl())));
				holder.contentPicImg.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
			break;
		default:
			break;
		}

		// These row-wide taps are set for every type, so any part of the row that does not
		// override them sends 411 with this position, but only when a user is logged in.
		holder.longTextLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.user != null) {
					handler.obtainMessage(411, position).sendToTarget();
				}
			}
		});

		holder.contentLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.user != null) {
					handler.obtainMessage(411, position).sendToTarget();
				}
			}
		});

		holder.topLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyApplication.user != null) {
					handler.obtainMessage(411, position).sendToTarget();
				}
			}
		});

		holder.contentText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long time = System.currentTimeMillis();
				// Taps within 500ms of DynamicTopicSpan.lastClickTime are ignored, so a tap close
				// in time to that recorded click does not also send 411.
				if (Math.abs(DynamicTopicSpan.lastClickTime - time) >= 500) {
					if (MyApplication.user != null) {
						handler.obtainMessage(411, position).sendToTarget();
					}
				}

			}
		});


		return v;
	}


	/**
	 * Resets both layouts first, because a recycled row may previously have shown the other one.
	 * Returns true only for type 400, telling getView the row is finished.
	 */
	private boolean bindTopic(final Dynamic dynamic) {
		//  根据类型来判断
		holder.allLayout.setVisibility(View.VISIBLE);
		holder.topicPushLayout.setVisibility(View.GONE);
		switch (dynamic.getSex()) {
			case 400:
				holder.allLayout.setVisibility(View.GONE);
				holder.topicPushLayout.setVisibility(View.VISIBLE);
				final DynamicTopicPush topicPush = dynamic.getTopicPush();

				holder.topicPushPic.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(topicPush.getPicUrl())));
				//  基本文字内容
				if (topicPush.getContent() != null) {
					holder.topicPushContent.setText(topicPush.getContent());
				}
				//  介绍
				if (topicPush.getDescription() != null) {
					holder.topicPushDescription.setText(topicPush.getDescription());
				}
				holder.topicPushTipLayout.setVisibility(View.GONE);
				//  按钮背景设置
				if (topicPush.getButtonType() == null || !"red".equals(topicPush.getButtonColor())) {
					holder.topicPushBtn.setBackgroundResource(R.drawable.topic_btn_release);
					holder.topicPushBtn.setText("参与话题");
				} else {
					holder.topicPushBtn.setBackgroundResource(R.drawable.topic_btn_ask);
					holder.topicPushBtn.setText("提问");
				}
				//  参与话题按钮的事件
				holder.topicPushBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Without a logged-in user the tap opens HomeActivity with
						// "goBackOnlyFinish". Otherwise it opens PublishDynamicActivity with this
						// topic's content as an extra.
						if (MyApplication.user == null) {
							Navigator.open(context, HomeActivity.class, "goBackOnlyFinish", true);
						} else {
							Intent intent = new Intent(context, PublishDynamicActivity.class);
							intent.putExtra("PublishDynamic", "DynamicTopic");
							intent.putExtra("topic_content", topicPush.getContent());
							context.startActivity(intent);
						}
					}
				});
				//  点击跳转话题布局的事件
				holder.topicPushLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The topic ID and content are handed to DynamicTopicActivity through
						// shared preferences. The constructor reads "newhome_topic_content" back
						// when the adapter is created inside that activity.
						SharedPrefsUtil.saveAppLong("newhome_topicsId", topicPush.getTopicId());
						SharedPrefsUtil.saveAppString("newhome_topic_content", topicPush.getContent());
						Intent intent = new Intent(context, DynamicTopicActivity.class);
						context.startActivity(intent);
					}
				});
				return true;
			default:
				return false;
		}
	}


}
