// Stand-in for the RongCloud IM SDK class io.rong.imkit.RongIM (no network; in-memory chat).
package io.rong.imkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import io.rong.imkit.model.UIConversation;
import io.rong.imkit.notification.MessageNotificationManager;
import io.rong.imkit.widget.provider.CustomerServiceConversationProvider;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.ImageMessageItemProvider;
import io.rong.imkit.widget.provider.InfoNotificationMsgItemProvider;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imkit.widget.provider.VoiceMessageItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat kit over RongIMClient: the app's listeners and providers, sending through the app's
 * OnSendMessageListener, notifications for received messages, unread-count observers, and opening
 * conversation screens by their rong:// uri.
 */
public class RongIM {
    private static final String TAG = "RongIM";
    private static final RongIM INSTANCE = new RongIM();

    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static ConversationClickListener conversationClickListener;
    private static ConversationListBehaviorListener conversationListBehaviorListener;

    private OnSendMessageListener sendMessageListener;
    private boolean attachUserInfo;
    private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> unreadObservers = new LinkedHashMap<>();
    private final Map<IUnReadMessageObserver, Integer> unreadCounts = new LinkedHashMap<>();

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType, UserInfo userInfo, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    public interface ConversationListBehaviorListener {
        boolean onConversationPortraitClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType, String targetId);

        boolean onConversationLongClick(Context context, View view, UIConversation uiConversation);

        boolean onConversationClick(Context context, View view, UIConversation uiConversation);
    }

    public interface OnSendMessageListener {
        /** May change the message; returning null cancels sending. */
        Message onSend(Message message);

        /** @param sentMessageErrorCode null when the message was sent */
        boolean onSent(Message message, SentMessageErrorCode sentMessageErrorCode);
    }

    public interface IUnReadMessageObserver {
        void onCountChanged(int count);
    }

    public enum SentMessageErrorCode {
        UNKNOWN(-1), NOT_IN_DISCUSSION(21406), NOT_IN_GROUP(22406), NOT_IN_CHATROOM(23406),
        REJECTED_BY_BLACKLIST(405), NOT_FOLLOWED(29106);

        private final int code;

        SentMessageErrorCode(int code) {
            this.code = code;
        }

        public int getValue() {
            return code;
        }
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey, boolean enablePush) {
        init(context, appKey);
    }

    /** Sets up the client and the kit once: default item providers, the default extension module. */
    public static void init(Context context, String appKey) {
        if (RongContext.getInstance() != null) {
            return;
        }
        RongIMClient.init(context, appKey);
        RongContext.init(RongIMClient.getInstance().getContext());
        RongContext rongContext = RongContext.getInstance();
        rongContext.registerMessageTemplate(new TextMessageItemProvider());
        rongContext.registerMessageTemplate(new ImageMessageItemProvider());
        rongContext.registerMessageTemplate(new VoiceMessageItemProvider());
        rongContext.registerMessageTemplate(new InfoNotificationMsgItemProvider());
        rongContext.registerConversationTemplate(new PrivateConversationProvider());
        rongContext.registerConversationTemplate(new CustomerServiceConversationProvider());
        RongExtensionManager.getInstance().registerExtensionModule(new DefaultExtensionModule());
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            MessageContent content = message.getContent();
            if (content != null && content.getUserInfo() != null) {
                rongContext.refreshUserInfoCache(content.getUserInfo());
            }
            boolean handled = receiveListener != null && receiveListener.onReceived(message, left);
            if (!handled) {
                MessageNotificationManager.getInstance().notifyIfNeed(rongContext, message, left);
            }
            return handled;
        });
        RongIMClient.getInstance().addStoreObserver((type, targetId) -> INSTANCE.notifyUnreadObservers());
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    /** The app's listener; returning true means the app handled the message and no notification is shown. */
    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        RongIMClient.setConnectionStatusListener(listener);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        conversationClickListener = listener;
    }

    public static ConversationClickListener getConversationClickListener() {
        return conversationClickListener;
    }

    public static void setConversationListBehaviorListener(ConversationListBehaviorListener listener) {
        conversationListBehaviorListener = listener;
    }

    public static ConversationListBehaviorListener getConversationListBehaviorListener() {
        return conversationListBehaviorListener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        RongContext.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        RongContext.getInstance().registerMessageTemplate(provider);
    }

    public void setMessageAttachedUserInfo(boolean state) {
        attachUserInfo = state;
    }

    public void setSendMessageListener(OnSendMessageListener listener) {
        sendMessageListener = listener;
    }

    public String getCurrentUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return RongIMClient.getInstance().getCurrentConnectionStatus();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        RongContext.getInstance().refreshUserInfoCache(userInfo);
    }

    /** Sends through the app's OnSendMessageListener (which may change or cancel it), then stores and sends it. */
    public void sendMessage(Message message, String pushContent, String pushData, final IRongCallback.ISendMessageCallback callback) {
        Message toSend = message;
        if (sendMessageListener != null && message != null) {
            toSend = sendMessageListener.onSend(message);
            if (toSend == null) {
                return;
            }
        }
        String me = getCurrentUserId();
        if (attachUserInfo && me != null && toSend != null && toSend.getContent() != null) {
            toSend.getContent().setUserInfo(RongContext.getInstance().getUserInfoFromCache(me));
        }
        RongIMClient.getInstance().sendMessage(toSend, pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                if (callback != null) callback.onAttached(m);
            }

            @Override
            public void onSuccess(Message m) {
                if (sendMessageListener != null) sendMessageListener.onSent(m, null);
                if (callback != null) callback.onSuccess(m);
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                if (sendMessageListener != null && m != null) sendMessageListener.onSent(m, SentMessageErrorCode.UNKNOWN);
                if (callback != null) callback.onError(m, errorCode);
            }
        });
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, RongIMClient.SendMessageCallback callback) {
        sendMessage(type, targetId, content, pushContent, pushData, callback, null);
    }

    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
                            String pushData, final RongIMClient.SendMessageCallback callback,
                            final RongIMClient.ResultCallback<Message> resultCallback) {
        sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message m) {
                if (resultCallback != null) resultCallback.onSuccess(m);
            }

            @Override
            public void onSuccess(Message m) {
                if (callback != null) callback.onSuccess(m.getMessageId());
            }

            @Override
            public void onError(Message m, RongIMClient.ErrorCode errorCode) {
                if (callback != null) callback.onError(m == null ? 0 : m.getMessageId(), errorCode);
            }
        });
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content,
                              RongIMClient.ResultCallback<Message> callback) {
        insertMessage(type, targetId, senderUserId, content, System.currentTimeMillis(), callback);
    }

    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content,
                              long sentTime, RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertMessage(type, targetId, senderUserId, content, sentTime, callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      RongIMClient.ResultCallback<Message> callback) {
        RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, receivedStatus, content, sentTime, callback);
    }

    public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().deleteMessages(messageIds, callback);
    }

    public void recallMessage(Message message, String pushContent) {
        RongIMClient.getInstance().recallMessage(message, pushContent, null);
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setMessageSentStatus(messageId, sentStatus, callback);
    }

    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  RongIMClient.ResultCallback<List<Message>> callback) {
        RongIMClient.getInstance().getLatestMessages(type, targetId, count, callback);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().removeConversation(type, targetId, callback);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     RongIMClient.ResultCallback<Boolean> callback) {
        RongIMClient.getInstance().setConversationToTop(type, targetId, isTop, callback);
    }

    /** Tells the observer the unread count of the given types now and whenever it changes. */
    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... conversationTypes) {
        unreadObservers.put(observer, conversationTypes);
        int count = RongIMClient.getInstance().getUnreadCount(conversationTypes);
        unreadCounts.put(observer, count);
        observer.onCountChanged(count);
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        unreadObservers.remove(observer);
        unreadCounts.remove(observer);
    }

    private void notifyUnreadObservers() {
        for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> e : new LinkedHashMap<>(unreadObservers).entrySet()) {
            int count = RongIMClient.getInstance().getUnreadCount(e.getValue());
            Integer last = unreadCounts.put(e.getKey(), count);
            if (last == null || last != count) {
                e.getKey().onCountChanged(count);
            }
        }
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        startConversation(context, Conversation.ConversationType.PRIVATE, targetId, title);
    }

    /** Opens the screen declared for rong://{package}/conversation/{type}?targetId=..&title=.. */
    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        if (context == null || type == null || targetId == null) {
            return;
        }
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(type.getName()).appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title == null ? "" : title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no screen for " + uri);
        }
    }

    /** Goes offline; pushes still come for this user. */
    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }
}
