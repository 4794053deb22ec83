// Stand-in for the RongCloud IM SDK class io.rong.imlib.RongIMClient (no network; in-memory chat).
package io.rong.imlib;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat client, kept in memory: each user's conversations and messages live here for the life
 * of the process. A token names its user as "userId@anything". Messages for the current user come
 * in through {@link #deliverFromCloud}, which plays the part of the cloud.
 */
public class RongIMClient {
    private static final String TAG = "RongIMClient";
    private static final RongIMClient INSTANCE = new RongIMClient();

    public enum ErrorCode {
        UNKNOWN(-1, "unknown error"),
        IPC_DISCONNECT(-2, "client not initialised"),
        RC_NET_UNAVAILABLE(30002, "not connected"),
        RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect"),
        RC_MSG_NOT_FOUND(33005, "message not found"),
        PARAMETER_ERROR(33003, "parameter error");

        private final int code;
        private final String msg;

        ErrorCode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    /** Told the id of the stored message. Callers override either form of onSuccess. */
    public abstract static class SendMessageCallback {
        public void onSuccess(Integer messageId) {
            onSuccess((Object) messageId);
        }

        public void onSuccess(Object messageId) {
        }

        public abstract void onError(Integer messageId, ErrorCode errorCode);
    }

    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }

        void onChanged(ConnectionStatus connectionStatus);
    }

    public interface OnReceiveMessageListener {
        /** @param left how many more messages of the same batch follow */
        boolean onReceived(Message message, int left);
    }

    /** Told when a conversation's stored messages or state change. */
    public interface StoreObserver {
        void onChanged(Conversation.ConversationType type, String targetId);
    }

    private Context context;
    private String currentUserId;
    /** the user who still gets pushes after disconnect(); cleared by logout() */
    private String pushUserId;
    private ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
    private ConnectionStatusListener statusListener;
    private OnReceiveMessageListener receiveListener;
    private final Map<String, Map<String, Conversation>> stores = new HashMap<>();
    private final Map<String, List<Message>> offline = new HashMap<>();
    private final Set<Class<? extends MessageContent>> types = new HashSet<Class<? extends MessageContent>>(Arrays.asList(
            TextMessage.class, ImageMessage.class, VoiceMessage.class, RichContentMessage.class,
            CommandMessage.class, InformationNotificationMessage.class));
    private final List<StoreObserver> observers = new CopyOnWriteArrayList<>();
    private int nextMessageId = 1;

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        INSTANCE.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        INSTANCE.types.add(type);
    }

    /** Connects the user the token names; the callback gets the user id. */
    public static void connect(String token, ConnectCallback callback) {
        INSTANCE.doConnect(token, callback);
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        INSTANCE.statusListener = listener;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        INSTANCE.receiveListener = listener;
    }

    private void doConnect(String token, ConnectCallback callback) {
        if (context == null) {
            if (callback != null) callback.onError(ErrorCode.IPC_DISCONNECT);
            return;
        }
        int at = token == null ? -1 : token.indexOf('@');
        if (at <= 0) {
            setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
            if (callback != null) callback.onTokenIncorrect();
            return;
        }
        currentUserId = token.substring(0, at);
        pushUserId = currentUserId;
        status = ConnectionStatusListener.ConnectionStatus.CONNECTED;
        if (callback != null) callback.onSuccess(currentUserId);
        setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
        // messages that came while the user was offline
        List<Message> waiting = offline.remove(currentUserId);
        if (waiting != null) {
            for (int i = 0; i < waiting.size(); i++) {
                receive(waiting.get(i), waiting.size() - 1 - i);
            }
        }
    }

    private void setStatus(ConnectionStatusListener.ConnectionStatus newStatus) {
        status = newStatus;
        if (statusListener != null) statusListener.onChanged(newStatus);
    }

    /** Goes offline; pushes for this user still arrive until logout(). */
    public void disconnect() {
        if (status != ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
        }
    }

    public void logout() {
        disconnect();
        pushUserId = null;
        currentUserId = null;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void addStoreObserver(StoreObserver observer) {
        observers.add(observer);
    }

    public void removeStoreObserver(StoreObserver observer) {
        observers.remove(observer);
    }

    private void changed(Conversation.ConversationType type, String targetId) {
        for (StoreObserver o : observers) {
            o.onChanged(type, targetId);
        }
    }

    private Map<String, Conversation> store() {
        if (currentUserId == null) return null;
        Map<String, Conversation> s = stores.get(currentUserId);
        if (s == null) {
            s = new HashMap<>();
            stores.put(currentUserId, s);
        }
        return s;
    }

    private Conversation conversation(Conversation.ConversationType type, String targetId, boolean create) {
        Map<String, Conversation> s = store();
        if (s == null || type == null || targetId == null) return null;
        String key = type.getName() + ":" + targetId;
        Conversation c = s.get(key);
        if (c == null && create) {
            c = new Conversation(type, targetId);
            s.put(key, c);
        }
        return c;
    }

    /** Stores the message in its conversation, ordered by sent time, and gives it an id. */
    private void save(Message m) {
        Conversation c = conversation(m.getConversationType(), m.getTargetId(), true);
        List<Message> list = c.getMessages();
        int at = list.size();
        while (at > 0 && list.get(at - 1).getSentTime() > m.getSentTime()) at--;
        list.add(at, m);
        m.setMessageId(nextMessageId++);
        c.setListed(true);
    }

    private boolean persisted(MessageContent content) {
        return (MessageContent.flagOf(content.getClass()) & MessageTag.ISPERSISTED) != 0;
    }

    private Message find(int messageId) {
        Map<String, Conversation> s = store();
        if (s == null) return null;
        for (Conversation c : s.values()) {
            for (Message m : c.getMessages()) {
                if (m.getMessageId() == messageId) return m;
            }
        }
        return null;
    }

    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getContent() == null || message.getConversationType() == null
                || TextUtils.isEmpty(message.getTargetId()) || !types.contains(message.getContent().getClass())) {
            if (message != null && message.getContent() != null && !types.contains(message.getContent().getClass())) {
                Log.w(TAG, "message type not registered: " + message.getContent().getClass().getName());
            }
            if (callback != null) callback.onError(message, ErrorCode.PARAMETER_ERROR);
            return;
        }
        if (currentUserId == null) {
            if (callback != null) callback.onError(message, ErrorCode.IPC_DISCONNECT);
            return;
        }
        message.setSenderUserId(currentUserId);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentTime(System.currentTimeMillis());
        message.setSentStatus(Message.SentStatus.SENDING);
        if (persisted(message.getContent())) save(message);
        if (callback != null) callback.onAttached(message);
        if (status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            message.setSentStatus(Message.SentStatus.FAILED);
            changed(message.getConversationType(), message.getTargetId());
            if (callback != null) callback.onError(message, ErrorCode.RC_NET_UNAVAILABLE);
            return;
        }
        message.setSentStatus(Message.SentStatus.SENT);
        message.setUId(UUID.randomUUID().toString());
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            // the cloud keeps it for the other user, who gets it on connecting
            Message copy = Message.obtain(currentUserId, message.getConversationType(), message.getContent());
            copy.setSenderUserId(currentUserId);
            copy.setMessageDirection(Message.MessageDirection.RECEIVE);
            copy.setSentStatus(Message.SentStatus.SENT);
            copy.setSentTime(message.getSentTime());
            copy.setUId(message.getUId());
            List<Message> waiting = offline.get(message.getTargetId());
            if (waiting == null) {
                waiting = new ArrayList<>();
                offline.put(message.getTargetId(), waiting);
            }
            waiting.add(copy);
        }
        changed(message.getConversationType(), message.getTargetId());
        if (callback != null) callback.onSuccess(message);
    }

    /** Stores a message locally as sent by senderUserId; it is not counted as unread. */
    public void insertMessage(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content,
                              long sentTime, ResultCallback<Message> callback) {
        Message.ReceivedStatus read = new Message.ReceivedStatus(1);
        insert(type, targetId, senderUserId, read, content, sentTime, callback);
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus receivedStatus, MessageContent content, long sentTime,
                                      ResultCallback<Message> callback) {
        if (senderUserId != null && senderUserId.equals(currentUserId)) senderUserId = targetId;
        insert(type, targetId, senderUserId, receivedStatus, content, sentTime, callback);
    }

    private void insert(Conversation.ConversationType type, String targetId, String senderUserId, Message.ReceivedStatus receivedStatus,
                        MessageContent content, long sentTime, ResultCallback<Message> callback) {
        if (type == null || TextUtils.isEmpty(targetId) || content == null || currentUserId == null) {
            if (callback != null) callback.onError(currentUserId == null ? ErrorCode.IPC_DISCONNECT : ErrorCode.PARAMETER_ERROR);
            return;
        }
        Message m = Message.obtain(targetId, type, content);
        m.setSenderUserId(senderUserId == null ? currentUserId : senderUserId);
        boolean mine = currentUserId.equals(m.getSenderUserId());
        m.setMessageDirection(mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE);
        m.setSentStatus(mine ? Message.SentStatus.SENT : Message.SentStatus.RECEIVED);
        m.setReceivedStatus(receivedStatus == null ? new Message.ReceivedStatus(0) : receivedStatus);
        m.setSentTime(sentTime > 0 ? sentTime : System.currentTimeMillis());
        m.setReceivedTime(System.currentTimeMillis());
        save(m);
        changed(type, targetId);
        if (callback != null) callback.onSuccess(m);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        Map<String, Conversation> s = store();
        if (s == null || messageIds == null) {
            if (callback != null) callback.onError(ErrorCode.PARAMETER_ERROR);
            return;
        }
        Set<Integer> ids = new HashSet<>();
        for (int id : messageIds) ids.add(id);
        List<Conversation> touched = new ArrayList<>();
        for (Conversation c : s.values()) {
            for (Iterator<Message> it = c.getMessages().iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().getMessageId())) {
                    it.remove();
                    if (!touched.contains(c)) touched.add(c);
                }
            }
        }
        for (Conversation c : touched) changed(c.getConversationType(), c.getTargetId());
        if (callback != null) callback.onSuccess(!touched.isEmpty());
    }

    /** Replaces a sent or received message with a recall notice. Only messages that went through the cloud can be recalled. */
    public void recallMessage(Message message, String pushContent, ResultCallback<Message> callback) {
        Message stored = message == null ? null : find(message.getMessageId());
        if (stored == null || TextUtils.isEmpty(stored.getUId())) {
            if (callback != null) callback.onError(stored == null ? ErrorCode.RC_MSG_NOT_FOUND : ErrorCode.PARAMETER_ERROR);
            return;
        }
        String notice = !TextUtils.isEmpty(pushContent) ? pushContent
                : stored.getMessageDirection() == Message.MessageDirection.SEND ? "你撤回了一条消息" : "对方撤回了一条消息";
        stored.setContent(InformationNotificationMessage.obtain(notice));
        stored.getReceivedStatus().setRead();
        changed(stored.getConversationType(), stored.getTargetId());
        if (callback != null) callback.onSuccess(stored);
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus sentStatus, ResultCallback<Boolean> callback) {
        Message m = find(messageId);
        if (m != null) {
            m.setSentStatus(sentStatus);
            changed(m.getConversationType(), m.getTargetId());
        }
        if (callback != null) callback.onSuccess(m != null);
    }

    /** Up to count messages of the conversation, newest first; an empty list when there are none. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count, ResultCallback<List<Message>> callback) {
        if (callback == null) return;
        if (currentUserId == null) {
            callback.onError(ErrorCode.IPC_DISCONNECT);
            return;
        }
        callback.onSuccess(getLatestMessages(type, targetId, count));
    }

    public List<Message> getLatestMessages(Conversation.ConversationType type, String targetId, int count) {
        Conversation c = conversation(type, targetId, false);
        List<Message> result = new ArrayList<>();
        if (c != null) {
            List<Message> all = c.getMessages();
            for (int i = all.size() - 1; i >= 0 && result.size() < count; i--) result.add(all.get(i));
        }
        return result;
    }

    /** Listed conversations, the ones set to top first, then the latest first. */
    public List<Conversation> getConversationList() {
        List<Conversation> list = new ArrayList<>();
        Map<String, Conversation> s = store();
        if (s != null) {
            for (Conversation c : s.values()) {
                if (c.isListed() && (c.getLatestMessage() != null || c.isTop())) list.add(c);
            }
        }
        Collections.sort(list, (a, b) -> a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : Long.compare(b.getSentTime(), a.getSentTime()));
        return list;
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        if (callback != null) callback.onSuccess(getConversationList());
    }

    /** Takes the conversation off the list; its messages stay, and a new message lists it again. */
    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation c = conversation(type, targetId, false);
        if (c != null) {
            c.setListed(false);
            c.setTop(false);
            changed(type, targetId);
        }
        if (callback != null) callback.onSuccess(c != null);
    }

    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> callback) {
        Conversation c = conversation(type, targetId, true);
        if (c == null) {
            if (callback != null) callback.onError(ErrorCode.IPC_DISCONNECT);
            return;
        }
        c.setTop(isTop);
        c.setListed(true);
        changed(type, targetId);
        if (callback != null) callback.onSuccess(true);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        Conversation c = conversation(type, targetId, false);
        boolean cleared = false;
        if (c != null) {
            for (Message m : c.getMessages()) {
                if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()) {
                    m.getReceivedStatus().setRead();
                    cleared = true;
                }
            }
            if (cleared) changed(type, targetId);
        }
        if (callback != null) callback.onSuccess(cleared);
    }

    /** Unread messages of the given conversation types, or of all types when none is given. */
    public int getUnreadCount(Conversation.ConversationType... conversationTypes) {
        Map<String, Conversation> s = store();
        int count = 0;
        if (s == null) return 0;
        List<Conversation.ConversationType> wanted = Arrays.asList(conversationTypes == null ? new Conversation.ConversationType[0] : conversationTypes);
        for (Conversation c : s.values()) {
            if (wanted.isEmpty() || wanted.contains(c.getConversationType())) count += c.getUnreadMessageCount();
        }
        return count;
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        if (callback != null) callback.onSuccess(getUnreadCount());
    }

    /**
     * Plays the cloud's part: delivers a message sent by senderUserId to the current user, in the
     * conversation (type, targetId); for a private chat the target is the sender. While the user is
     * connected it is stored and the receive listener is told; after disconnect() it waits for the
     * next connect and a push notification is broadcast; with nobody logged in it is dropped.
     *
     * @return the message, or null when it was dropped or its type is not registered
     */
    public Message deliverFromCloud(Conversation.ConversationType type, String targetId, String senderUserId, MessageContent content) {
        if (type == null || TextUtils.isEmpty(targetId) || TextUtils.isEmpty(senderUserId) || content == null
                || !types.contains(content.getClass())) {
            return null;
        }
        Message m = Message.obtain(targetId, type, content);
        m.setSenderUserId(senderUserId);
        m.setMessageDirection(Message.MessageDirection.RECEIVE);
        m.setSentStatus(Message.SentStatus.SENT);
        m.setSentTime(System.currentTimeMillis());
        m.setUId(UUID.randomUUID().toString());
        if (status == ConnectionStatusListener.ConnectionStatus.CONNECTED && currentUserId != null) {
            receive(m, 0);
            return m;
        }
        if (pushUserId == null) return null;
        List<Message> waiting = offline.get(pushUserId);
        if (waiting == null) {
            waiting = new ArrayList<>();
            offline.put(pushUserId, waiting);
        }
        waiting.add(m);
        if (persisted(content) && context != null) {
            PushNotificationMessage push = new PushNotificationMessage();
            push.setConversationType(RongPushClient.ConversationType.setValue(type.getValue()));
            push.setTargetId(targetId);
            push.setSenderId(senderUserId);
            push.setObjectName(m.getObjectName());
            push.setPushContent(content.toString());
            Intent intent = new Intent(RongPushClient.ACTION_MESSAGE_ARRIVED)
                    .setPackage(context.getPackageName())
                    .putExtra("pushType", PushType.RONG.getName())
                    .putExtra("message", push);
            context.sendBroadcast(intent);
        }
        return m;
    }

    private void receive(Message m, int left) {
        m.setReceivedTime(System.currentTimeMillis());
        if (persisted(m.getContent())) {
            save(m);
            changed(m.getConversationType(), m.getTargetId());
        }
        if (receiveListener != null) receiveListener.onReceived(m, left);
    }

    public Context getContext() {
        return context;
    }
}
