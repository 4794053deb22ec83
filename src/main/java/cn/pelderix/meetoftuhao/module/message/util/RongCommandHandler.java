package cn.pelderix.meetoftuhao.module.message.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LaunchMiniProActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.base.view.ConfirmDialog;
import cn.pelderix.meetoftuhao.module.calling.model.OneToOneVideoImpl;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.message.activity.RecallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.VideoCallActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.EventDetailsActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.GainCouponActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.pay.activity.QuickPayFcoinActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeStampActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.TermsServiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipRenewActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.recevier.RongIMNotificationReceiver;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.alipay.sdk.app.H5PayActivity;
import com.cysaro.host.utils.HostCommUtils;

import frame.analytics.AppEventTracker;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class RongCommandHandler {
	/**
	 * Command names not matched below are ignored. Data that fails to parse as JSON is printed and
	 * dropped, and nothing is shown to the user.
	 */
	public static void dispatchCommand(Message message, CommandMessage commandMessage) {
		final String commandMessageName = commandMessage.getName();
		if (TextUtils.equals(commandMessageName, "AtQAVideo")) {
			AppEventTracker.qaVideoReceive();
			// When calls are available and the audio-call config flag is on, this command becomes
			// an audio call instead of a video call. The payload is rewritten into the virtual_*
			// keys that startAudioTalkDelay reads.
			if (cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper.isCallAvailable() && MyApplication.dataConfig.isQaAudioCallEnabled()) {
				// 推送qa put 字段
				try {
					JSONObject commandMessageObj = new JSONObject(commandMessage.getData());
					commandMessageObj.put("call_type", 1);
					// optLong yields 0 when user_id is missing or not numeric, so virtual_id then
					// becomes 0.
					commandMessageObj.put("virtual_id", commandMessageObj.optLong("user_id"));
					commandMessageObj.put("virtual_nickname", commandMessageObj.optString("nickname"));
					commandMessageObj.put("virtual_sex", 0);
					// Sex and age are fixed values here; city comes from the local device, not the
					// payload.
					commandMessageObj.put("virtual_age", 22);
					commandMessageObj.put("virtual_head_img", commandMessageObj.optString("headimg"));
					commandMessageObj.put("virtual_loc_city", MyApplication.getCity());
					// The sender's user id becomes the conversation target for the invite message
					// that startAudioTalkDelay may insert.
					startAudioTalkDelay(commandMessageObj, message.getSenderUserId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// 打开qa模式视频聊天页
				try {
					// Taken when calls are unavailable or the config flag is off; the unmodified
					// payload goes to the video-call path.
					handleQaVideoCall(new JSONObject(commandMessage.getData()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (TextUtils.equals(commandMessageName, "AtBaobaoPush")) {
			// The raw string is passed on unparsed; showBaobaoPush parses it itself and also
			// stores it as push data.
			showBaobaoPush(commandMessage.getData());
		} else if (TextUtils.equals(commandMessageName, "AtMessageShake")) {
			try {
				showMessageShake(new JSONObject(commandMessage.getData()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (TextUtils.equals(commandMessageName, "audio_talk_delay")) {
			// Unlike AtQAVideo, there is no config check and the payload is not rewritten, so it
			// must already carry virtual_id and virtual_nickname.
			if (cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper.isCallAvailable()) {
				try {
					startAudioTalkDelay(new JSONObject(commandMessage.getData()), message.getSenderUserId());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (TextUtils.equals(commandMessageName, "AtRecallMessage")) {
			// Empty data is logged and dropped. Data that is not JSON is dropped silently.
			if (TextUtils.isEmpty(commandMessage.getData())){
				Logger.d("add", "isEmpty");
				return;
			}
			if (ImageUrlUtils.isJsonString(commandMessage.getData())) {
				try {
					insertTextMessage(message, new JSONObject(commandMessage.getData()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if(TextUtils.equals(commandMessageName, "PushUserCashCoupon")) {
			try {
				handleUserCashCoupon(new JSONObject(commandMessage.getData()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (TextUtils.equals(commandMessageName, "video_talk_delay")) {
			try {
				String activityName = ImageUrlUtils.getTopActivityName(MyApplication.getInstance());
				// The payload is parsed before the screen check so strategyId is available on the
				// rejection path. A parse failure skips both the check and the launch.
				JSONObject commandMessage1 = new JSONObject(commandMessage.getData());
				// Because && binds tighter than ||, PhoneBoundActivity blocks only for an actual
				// VIP. For example, with PhoneBoundActivity on top and a non-VIP user, that term
				// is false and the remaining terms decide.
				if (TextUtils.equals(activityName, H5PayActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, MyApplication.getInstance().getPackageName()+ ".wxapi.WXPayEntryActivity")
						|| TextUtils.equals(activityName, QuickPayFcoinActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, RechargeVoiceActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, RechargeStampActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, VipActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, VipRenewActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, PayActivity1.class.getCanonicalName())
						|| TextUtils.equals(activityName, EventDetailsActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, TermsServiceActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, VideoCallActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, ChatSingleCallActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, LoadingActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, LaunchMiniProActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, GainCouponActivity.class.getCanonicalName())
						|| TextUtils.equals(activityName, PhoneBoundActivity.class.getCanonicalName()) && MyApplication.isActualVip()
						|| ConfirmDialog.isShowing || !HostCommUtils.getInstance().getEnable()) {
					Logger.d("At_VideoTalkCall", "currentActivity=" + activityName);
					// When rejected, the server strategy named by strategyId is closed rather than
					// the call being queued for later.
					new OneToOneVideoImpl(null).closeStrategy(commandMessage1.optString("strategyId"));
					return;
				}
				// Every condition must hold: JSON data, calls available, plugin installed, a host
				// user mode present, and its id equal to the current user id as text. For example,
				// user id 42 must match the string "42".
				if (ImageUrlUtils.isJsonString(commandMessage.getData())
						&& cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper.isCallAvailable()
						&& PluginManager.getInstance().isPluginInstalled()
						&& HostCommUtils.getInstance().getmUserMode() != null
						&& HostCommUtils.getInstance().getmUserMode().getId().equals("" + MyApplication.user.getUserId())){
					// setDisable is called before the plugin starts the chat.
					HostCommUtils.getInstance().setDisable();
					// 启动视频聊天
					JSONObject extraJSONObject = new JSONObject();
					extraJSONObject.put("user_id", commandMessage1.optString("anchorId"));
					extraJSONObject.put("nickname", commandMessage1.optString("nickname"));
					extraJSONObject.put("head_url", commandMessage1.optString("miniAvatar"));
					extraJSONObject.put("rc_id", commandMessage1.optString("ryId"));
					extraJSONObject.put("isServer", "1");
					extraJSONObject.put("policyId", commandMessage1.optString("strategyId"));
					PluginManager.getInstance().startVideoChat(MyApplication.getInstance().getBaseContext(),commandMessage1.optString("liveId"), extraJSONObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the same blocking screens as the other handlers, except that VideoCallActivity is not
	 * in this list. A video call therefore still launches while one is already on top.
	 */
	private synchronized static void handleQaVideoCall(final JSONObject commandMessage) {
		final String currentActivity = ImageUrlUtils.getTopActivityName(MyApplication.getInstance());
		if (!TextUtils.equals(currentActivity, H5PayActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, MyApplication.getInstance().getPackageName() + ".wxapi.WXPayEntryActivity")
				&& !TextUtils.equals(currentActivity, QuickPayFcoinActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, RechargeVoiceActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, RechargeStampActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, VipActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, VipRenewActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, PayActivity1.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, EventDetailsActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, TermsServiceActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, ChatSingleCallActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, LoadingActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, LaunchMiniProActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, GainCouponActivity.class.getCanonicalName())
				&& !(TextUtils.equals(currentActivity, PhoneBoundActivity.class.getCanonicalName()) && MyApplication.isActualVip())
				&& !ConfirmDialog.isShowing && HostCommUtils.getInstance().getEnable()) {
			// Any call_type other than 2, including a missing one that optInt reads as 0, launches
			// at once without a local video.
			if (commandMessage.optInt("call_type") != 2) {
				launchVideoCallActivity(currentActivity, commandMessage, null);
				return;
			}

			// Type 2 wants a preloaded video. With no URL it launches without a path; with a
			// cached file it passes the cache path; otherwise it downloads first.
			AppEventTracker.qaVideoPlusReceive();
			//加载视频
			final String videoUrl = commandMessage.optString("video_url");
			if (TextUtils.isEmpty(videoUrl)) {
				launchVideoCallActivity(currentActivity, commandMessage, null);
				return;
			}
			final VideoDownloader downloader = new VideoDownloader();
			if (downloader.isCached(videoUrl)) {
				launchVideoCallActivity(currentActivity, commandMessage, downloader.getCachePath(videoUrl));
				return;
			}

			// The download runs off the calling thread. The launch happens on that worker thread
			// only after downloadVideo returns, with whatever path it gives back.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String localVideoPath = downloader.downloadVideo(videoUrl);

					launchVideoCallActivity(currentActivity, commandMessage, localVideoPath);
				}
			}).start();

			return;
		}
		// Reached only when the screen check rejects the call; the call is dropped and only
		// logged.
		Logger.d("AtQAVideo", "currentActivity=" + currentActivity);
	}

	/**
	 * localVideoPath may be null, and the extra is then put as null. Through appContext, the
	 * private chat opens first and VideoCallActivity is started after it, so the call screen is
	 * launched last. The screen is woken without vibration.
	 */
	private static void launchVideoCallActivity(String currentActivity, final JSONObject commandMessage, String localVideoPath) {
		Intent intent = new Intent().putExtra("head_img_url", commandMessage.optString("headimg"))
				.putExtra("nick_name", commandMessage.optString("nickname"))
				.putExtra("user_id", commandMessage.optString("user_id"))
				.putExtra("call_time", commandMessage.optInt("call_time"))
				.putExtra("call_type", commandMessage.optInt("call_type"))
				.putExtra("video_url", commandMessage.optString("video_url"))
				.putExtra("localVideoPath", localVideoPath);
		if (BaseActivity.appContext != null) {
			wakeScreenAndVibrate(BaseActivity.appContext, false);
			RongIM.getInstance().startPrivateChat(BaseActivity.appContext, commandMessage.optString("user_id"), commandMessage.optString("nickname"));
			intent.setClass(BaseActivity.appContext, VideoCallActivity.class);
			BaseActivity.appContext.startActivity(intent);
		} else if (MyApplication.getInstance() != null) {
			wakeScreenAndVibrate(MyApplication.getInstance(), false);
			MyApplication.getInstance().startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.setData(Uri.parse("rong://" + MyApplication.getInstance().getPackageName()).buildUpon()
							.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
							.appendQueryParameter("targetId", commandMessage.optString("user_id"))
							.appendQueryParameter("title", commandMessage.optString("nickname")).build()));
			intent.setClass(MyApplication.getInstance(), VideoCallActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApplication.getInstance().startActivity(intent);
		}
	}

	/**
	 * Does nothing when ChatCacheHelper is disabled. Otherwise it builds a notification with no
	 * conversation type and the sender name AtBaobaoPush, and shows it through the app's custom
	 * Rong notification interface.
	 */
	private static void showBaobaoPush(String commandMessage) {
		if (!cn.pelderix.meetoftuhao.module.base.params.ChatCacheHelper.isEnabled()) {
			return;
		}
		PushNotificationMessage pushNotificationMessage = new PushNotificationMessage();
		pushNotificationMessage.setConversationType(RongPushClient.ConversationType.NONE);
		String content = "你有一条直播消息哦";
		// The default text survives only when the data fails to parse. Parsed JSON without a
		// content key gives an empty string from optString.
		try {
			JSONObject baobaoPush = new JSONObject(commandMessage);
			content = baobaoPush.optString("content");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pushNotificationMessage.setPushContent(content);
		pushNotificationMessage.setPushData(commandMessage);
		pushNotificationMessage.setSenderName("AtBaobaoPush");
		if (BaseActivity.appContext != null) {
			RongIMNotificationReceiver.CustomRongNotificationInterface.show(BaseActivity.appContext, pushNotificationMessage);
		} else if (MyApplication.getInstance() != null) {
			RongIMNotificationReceiver.CustomRongNotificationInterface.show(MyApplication.getInstance(), pushNotificationMessage);
		}
	}

	/**
	 * Wakes the screen and vibrates, then opens the sender's private chat unless
	 * ChatFragmentActivity is already on top. The top activity name is read once, before choosing
	 * the context.
	 */
	private synchronized static void showMessageShake(final JSONObject commandJSONObject) {
		//震动，非聊天页时打开私聊
		String activityName = ImageUrlUtils.getTopActivityName(MyApplication.getInstance());
		if (BaseActivity.appContext != null) {
			wakeScreenAndVibrate(BaseActivity.appContext, true);
			if (!TextUtils.equals(activityName, ChatFragmentActivity.class.getCanonicalName())) {
				RongIM.getInstance().startPrivateChat(BaseActivity.appContext, commandJSONObject.optString("user_id"), commandJSONObject.optString("nickname"));
			}
		} else if (MyApplication.getInstance() != null) {
			wakeScreenAndVibrate(MyApplication.getInstance(), true);
			if (!TextUtils.equals(activityName, ChatFragmentActivity.class.getCanonicalName())) {
				MyApplication.getInstance().startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.setData(Uri.parse("rong://" + MyApplication.getInstance().getPackageName()).buildUpon()
								.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
								.appendQueryParameter("targetId", commandJSONObject.optString("user_id"))
								.appendQueryParameter("title", commandJSONObject.optString("nickname")).build()));
			}
		}
	}

	/**
	 * The wake lock is acquired and released at once, and only while the screen is off.
	 * ACQUIRE_CAUSES_WAKEUP turns the screen on as it is acquired, so nothing is held afterwards.
	 */
	private static void wakeScreenAndVibrate(Context app, boolean vibrate) {
		PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
		if (!powerManager.isScreenOn()) {
			wakeLock.acquire();
			wakeLock.release();
		}

        //震动
        if(vibrate){
            Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
            // hasVibrator exists only from API 11 (HONEYCOMB), so older devices vibrate without
            // checking. The vibration lasts 200 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (vibrator.hasVibrator()) {
                    vibrator.vibrate(200);
                }
            } else {
                vibrator.vibrate(200);
            }
        }
	}

	/**
	 * Mutates the caller's JSONObject by adding extratype=audio_talk_delay. The same object is
	 * then stored in the invite message and parsed into the call screen's user info.
	 */
	private synchronized static void startAudioTalkDelay(JSONObject commandJSONObject, String senderId) {
		try {
			commandJSONObject.put("extratype", "audio_talk_delay");
			// Only audio invite message type 1 inserts the rich invite into the sender's private
			// conversation, with the sender as both target and sender. Other types skip the insert
			// but still reach the call screen below.
			if(MyApplication.dataConfig.getAudioInviteMessageType() == 1){
				RichContentMessage richContentMessage = RichContentMessage.obtain(
						"发来一个语音邀请", "我在等你哦~", null);
				richContentMessage.setExtra(commandJSONObject.toString());
				RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, senderId, senderId, richContentMessage, null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//不在支付等页面时打开语音通话页
		String activityName = ImageUrlUtils.getTopActivityName(MyApplication.getInstance());
		// A JSON failure while tagging the payload only prints. The screen check and launch below
		// still run.
		if (!TextUtils.equals(activityName, H5PayActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, MyApplication.getInstance().getPackageName() + ".wxapi.WXPayEntryActivity")
				&& !TextUtils.equals(activityName, QuickPayFcoinActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, RechargeVoiceActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, RechargeStampActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, VipActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, VipRenewActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, PayActivity1.class.getCanonicalName())
				&& !TextUtils.equals(activityName, EventDetailsActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, TermsServiceActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, VideoCallActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, ChatSingleCallActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, LoadingActivity.class.getCanonicalName())
				&& !TextUtils.equals(activityName, LaunchMiniProActivity.class.getCanonicalName())
                && !TextUtils.equals(activityName, GainCouponActivity.class.getCanonicalName())
				&& !(TextUtils.equals(activityName, PhoneBoundActivity.class.getCanonicalName()) && MyApplication.isActualVip())
				&& !ConfirmDialog.isShowing && HostCommUtils.getInstance().getEnable()) {
			// The private chat with virtual_id opens first, then ChatSingleCallActivity starts
			// with the parsed call info, the delay flag and signaling code 1002.
			if (BaseActivity.appContext != null) {
				RongIM.getInstance().startPrivateChat(BaseActivity.appContext, commandJSONObject.optString("virtual_id"), commandJSONObject.optString("virtual_nickname"));
				BaseActivity.appContext.startActivity(new Intent(BaseActivity.appContext, ChatSingleCallActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("showCallUserInfo", ResponseParser.parseCallUserInfo(commandJSONObject))
						.putExtra("bool_audio_talk_delay", true)
						.putExtra("key_signaling", 1002));
			} else if (MyApplication.getInstance() != null) {
				// Without appContext, both the conversation URI and the call screen start from the
				// application context, each with FLAG_ACTIVITY_NEW_TASK.
				MyApplication.getInstance().startActivity(new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.setData(Uri.parse("rong://" + MyApplication.getInstance().getPackageName()).buildUpon()
								.appendPath("conversation").appendPath(Conversation.ConversationType.PRIVATE.getName().toLowerCase())
								.appendQueryParameter("targetId", commandJSONObject.optString("virtual_id"))
								.appendQueryParameter("title", commandJSONObject.optString("virtual_nickname")).build()));
				MyApplication.getInstance().startActivity(new Intent(MyApplication.getInstance(), ChatSingleCallActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("showCallUserInfo", ResponseParser.parseCallUserInfo(commandJSONObject))
						.putExtra("bool_audio_talk_delay", true)
						.putExtra("key_signaling", 1002));
			}
		} else {
			Logger.d("At_AudioTalkCall", "currentActivity=" + activityName);
		}
	}

	/**
	 * The recalled content is inserted as a plain message only when ChatFragmentActivity is on top
	 * and MyApplication.curPrivateUserId matches the message's target. Both branches keep the
	 * original sent time. showRecallActivity runs in both cases.
	 */
	private static void insertTextMessage(Message message, JSONObject insertTextMessage) {
		String currentActivity = ImageUrlUtils.getTopActivityName(MyApplication.getInstance());
		if (TextUtils.equals(currentActivity, ChatFragmentActivity.class.getCanonicalName())
				&& TextUtils.equals(message.getTargetId(), MyApplication.curPrivateUserId)) {
			RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(),
					message.getTargetId(), TextMessage.obtain(insertTextMessage.optString("content")), message.getSentTime(), null);
		} else {
			// Otherwise the text goes in as an incoming message with ReceivedStatus(0). On success
			// its sent status is set to RECEIVED; errors are ignored.
			RongIM.getInstance().insertIncomingMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(),
					message.getTargetId(), new Message.ReceivedStatus(0), TextMessage.obtain(insertTextMessage.optString("content")),
					message.getSentTime(), new RongIMClient.ResultCallback() {
						@Override
						public void onSuccess(Object o) {
							markReceived((Message) o);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {

						}

						public void markReceived(Message message) {
							RongIM.getInstance().setMessageSentStatus(message.getMessageId(), Message.SentStatus.RECEIVED, null);
						}
					});
		}
		showRecallActivity(insertTextMessage.optString("user_id"), insertTextMessage.optString("content"));
	}

	/**
	 * Returns early unless the keyguard is restricting the device or the app is in the background,
	 * and also whenever userId is empty. For example, foreground and unlocked means no screen;
	 * locked and in the foreground opens RecallActivity with inKeyguardRestricted=true.
	 */
	public static void showRecallActivity(String userId, String content) {
		boolean inKeyguardRestricted = ImageUrlUtils.isKeyguardRestricted(MyApplication.getInstance());
		if (!inKeyguardRestricted && !MyApplication.isBackstage || TextUtils.isEmpty(userId)) {
			return;
		}
		if (BaseActivity.appContext != null) {
			BaseActivity.appContext.startActivity(new Intent(BaseActivity.appContext, RecallActivity.class)
					.putExtra("user_id", userId)
					.putExtra("content", content)
					.putExtra("inKeyguardRestricted", inKeyguardRestricted));
		} else if (MyApplication.getInstance() != null) {
			MyApplication.getInstance().startActivity(new Intent(MyApplication.getInstance(), RecallActivity.class)
					.putExtra("user_id", userId)
					.putExtra("content", content)
					.putExtra("inKeyguardRestricted", inKeyguardRestricted)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
	/**
	 * Returns early when HostCommUtils is disabled. Otherwise the coupon JSON is saved before the
	 * screen check, so it is stored even when the page is not opened.
	 */
	public static void handleUserCashCoupon(JSONObject jsonObject) {
		if(!HostCommUtils.getInstance().getEnable()){
			return;
		}
		GainCouponActivity.saveCachedCoupon(jsonObject.toString());
		String currentActivity = ImageUrlUtils.getTopActivityName(MyApplication.getInstance());
		// The same blocking set as startAudioTalkDelay, with GainCouponActivity included, so a
		// coupon arriving while that page is on top does not open it again.
		if (!TextUtils.equals(currentActivity, H5PayActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, MyApplication.getInstance().getPackageName() + ".wxapi.WXPayEntryActivity")
				&& !TextUtils.equals(currentActivity, QuickPayFcoinActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, RechargeVoiceActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, RechargeStampActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, VipActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, VipRenewActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, PayActivity1.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, EventDetailsActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, TermsServiceActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, VideoCallActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, ChatSingleCallActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, LoadingActivity.class.getCanonicalName())
				&& !TextUtils.equals(currentActivity, LaunchMiniProActivity.class.getCanonicalName())
                && !TextUtils.equals(currentActivity, GainCouponActivity.class.getCanonicalName())
                && !(TextUtils.equals(currentActivity, PhoneBoundActivity.class.getCanonicalName()) && MyApplication.isActualVip())
				&& !ConfirmDialog.isShowing && HostCommUtils.getInstance().getEnable()) {
			if (BaseActivity.appContext != null) {
			    BaseActivity.appContext.startActivity(new Intent(BaseActivity.appContext, GainCouponActivity.class)
			            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			} else if (MyApplication.getInstance() != null) {
			    MyApplication.getInstance().startActivity(new Intent().setAction(Intent.ACTION_MAIN)
                        .addCategory(Intent.CATEGORY_LAUNCHER)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
            return;
        }
        // Reached only when the screen check rejects the coupon. The coupon stays saved, and the
        // rejection is only logged.
        Logger.d("At_PushUserCashCoupon", "currentActivity=" + currentActivity);
    }
}
