package cn.pelderix.meetoftuhao.module.message.util;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.callback.CallbackHolder;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

//特殊的消息类型处理器
public class ExtraMessageHandler {

    //处理消息
    public static boolean handleExtraMessage(Message message, int notificationId) {
        String extraInfo = MessageRelationHelper.getExtraFromContent(message);
        if (TextUtils.isEmpty(extraInfo)) {
            return false;
        }
        try {
            JSONObject extraObj = new JSONObject(extraInfo);
            if (!extraObj.isNull("extratype")) {
                String extratype = extraObj.optString("extratype");
                if (TextUtils.equals(extratype, "recall_message")) {
                    int recallDelay = extraObj.optInt("recall_delay", 3);
                    handleRecallMessage(message, notificationId, -1, recallDelay);
                    return true;
                } else if (TextUtils.equals(extratype, "inputting_message")) {
                    int inputTime = extraObj.optInt("input_time", 5);
                    handleInputtingMessage(message, notificationId, inputTime, -1);
                    return true;
                } else if (TextUtils.equals(extratype, "input_recall_message")) {
                    int inputTime = extraObj.optInt("input_time", 5);
                    int recallDelay = extraObj.optInt("recall_delay", 3);
                    scheduleInputRecall(message, notificationId, inputTime, recallDelay);
                    return true;
                } else if (TextUtils.equals(extratype, "vip7day")) {
                    if (MyApplication.dataConfig != null && MyApplication.dataConfig.isHideVip7Day()
                            && Arrays.asList(AppConstants.hideList).contains(AppConstants.currentKey)) {
                        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                        return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    private static void scheduleInputRecall(Message message, int notificationId, int inputTime, int recallDelay) {
        handleInputtingMessage(message, notificationId, inputTime, recallDelay);
    }

    //===处理撤回消息
    private static void handleRecallMessage(Message message, int notificationId, int inputTime, int recallDelay) {
        if (inputTime <= 0) {
            MessageRelationHelper.resetWaitReply(message.getSenderUserId());
            if (MyApplication.dataConfig != null && MyApplication.dataConfig.isPopupMessageEnabled()
                    && (message.getContent() instanceof TextMessage)) {
                TextMessage content = (TextMessage) message.getContent();
                RongCommandHandler.showRecallActivity(message.getTargetId(), content.getContent());
            } else {
                MessageNotificationManager.getInstance().notifyIfNeed(RongContext.getInstance(), message, notificationId);
            }
        }
        if (TextUtils.equals(ImageUrlUtils.getTopActivityName(MyApplication.getInstance()), ChatFragmentActivity.class.getCanonicalName())
                && TextUtils.equals(message.getSenderUserId(), MyApplication.curPrivateUserId)) {
            recallMessageDelayed(message, recallDelay);
        } else {
            MessageRelationHelper.saveMessageState(message.getSenderUserId(), message, "recall_message", recallDelay);
        }
    }

    /**
     * 延时 撤回信息
     *
     * @param message
     * @param recallDelay
     */
    private static void recallMessageDelayed(Message message, int recallDelay) {
        Timer recallTimer = new Timer();
        recallTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message.getUId())) {
                    RongIM.getInstance().recallMessage(message, "她撤回了一条消息");
                } else {
                    RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
                    InformationNotificationMessage informationNotificationMessage = InformationNotificationMessage.obtain("她撤回了一条消息");
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, message.getTargetId(), MyApplication.getUserId_2() + "", informationNotificationMessage, message.getSentTime(), new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            final Message m = (Message) o;
                            RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, m.getTargetId(), 5, new RongIMClient.ResultCallback<List<Message>>() {
                                @Override
                                public void onSuccess(List<Message> messages) {
                                    Collections.sort(messages, new Comparator<Message>() {
                                        @Override
                                        public int compare(Message m1, Message m2) {
                                            if (m1.getSentTime() < m2.getSentTime())
                                                return -1;
                                            else if (m1.getSentTime() > m2.getSentTime()) {
                                                return 1;
                                            } else
                                                return 0;
                                        }
                                    });
                                    if (messages != null && !messages.isEmpty()) {
                                        for (Message location : messages) {
                                            if (location.getMessageId() == m.getMessageId()) {
                                                continue;
                                            }
                                            if (location.getSentTime() > m.getSentTime()) {
                                                if (location.getSentTime() > m.getSentTime()) {
                                                    RongIM.getInstance().deleteMessages(new int[]{location.getMessageId()}, null);
                                                    if (location.getMessageDirection().equals(Message.MessageDirection.RECEIVE)) {
                                                        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, location.getTargetId(), location.getTargetId(), location.getContent(), location.getSentTime(), null);
                                                    } else {
                                                        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, location.getTargetId(), MyApplication.getUserId_2() + "", location.getContent(), location.getSentTime(), null);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {

                                }
                            });
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }

                cancel();
                recallTimer.cancel();
            }
        }, recallDelay * 1000);

    }

    //===处理正在输入、正在讲话消息
    private static void handleInputtingMessage(Message message, int notificationId, int inputTime, int recallDelay) {
        RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
        if (TextUtils.equals(ImageUrlUtils.getTopActivityName(MyApplication.getInstance()), ChatFragmentActivity.class.getCanonicalName())
                && TextUtils.equals(message.getSenderUserId(), MyApplication.curPrivateUserId)) {
            String tips = "";
            if (message.getContent() instanceof VoiceMessage) {
                tips = "对方正在讲话中...";
            } else {
                tips = "对方正在输入中...";
            }
            CallbackHolder.getInstance().showError(tips);
        } else {
            MessageRelationHelper.saveMessageState(message.getSenderUserId(), message, "inputting_message", recallDelay);
        }
        sendContentDelayed(message.getSenderUserId(), message.getContent(), notificationId, inputTime, recallDelay);
    }

    private static void sendContentDelayed(final String targetId, final MessageContent content,
                                           final int notificationId, final int inputTime, final int recallDelay) {
        final Timer sendTimer = new Timer();
        sendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (content instanceof TextMessage) {
                    ((TextMessage) content).setExtra(null);
                } else if (content instanceof VoiceMessage) {
                    ((VoiceMessage) content).setExtra(null);
                } else if (content instanceof ImageMessage) {
                    ((ImageMessage) content).setExtra(null);
                } else if (content instanceof RichContentMessage) {
                    ((RichContentMessage) content).setExtra(null);
                }
                RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, targetId, targetId, content, new RongIMClient.ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        Message message = (Message) o;
                        MessageRelationHelper.resetWaitReply(targetId);
                        if (MyApplication.dataConfig != null && MyApplication.dataConfig.isPopupMessageEnabled()
                                && (content instanceof TextMessage)) {
                            RongCommandHandler.showRecallActivity(targetId, ((TextMessage) content).getContent());
                        } else {
                            MessageNotificationManager.getInstance().notifyIfNeed(RongContext.getInstance(), message, notificationId);
                        }
                        if (recallDelay > 0) {
                            ExtraMessageHandler.handleRecallMessage(message, notificationId, inputTime, recallDelay);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
                if (TextUtils.equals(ImageUrlUtils.getTopActivityName(MyApplication.getInstance()), ChatFragmentActivity.class.getCanonicalName())
                        && TextUtils.equals(targetId, MyApplication.curPrivateUserId)) {
                    CallbackHolder.getInstance().showError(null);
                }
                MessageRelationHelper.saveMessageState(targetId, null, "inputting_message", -1);
                cancel();
                sendTimer.cancel();
            }
        }, inputTime * 1000);
    }

    /**
     * 恢复待处理的撤回和正在输入状态
     */
    public static void restorePendingActions(String targetId) {
        ConcurrentHashMap<String, Object> relationMap = MessageRelationHelper.getRelationMap(targetId);
        if (relationMap == null) {
            relationMap = new ConcurrentHashMap<>();
        }
        Message recallMessage = (Message) relationMap.get("recallMessage");
        if (null != recallMessage) {
            Integer recallDelay = (Integer) relationMap.get("recallDelay");
            if (recallDelay == null || recallDelay < 0) {
                recallDelay = 3;
            }
            recallMessageDelayed(recallMessage, recallDelay.intValue());
            MessageRelationHelper.saveMessageState(targetId, null, "recall_message", -1);
        }

        Message inputtingMessage = (Message) relationMap.get("inputtingMessage");
        if (null != inputtingMessage) {
            String tips = "";
            if (inputtingMessage.getContent() instanceof VoiceMessage) {
                tips = "对方正在讲话中...";
            } else {
                tips = "对方正在输入中...";
            }
            CallbackHolder.getInstance().showError(tips);
            MessageRelationHelper.saveMessageState(targetId, null, "inputting_message", -1);
        }
    }
}
