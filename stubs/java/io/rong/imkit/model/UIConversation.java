// Stand-in for the RongCloud IM SDK class io.rong.imkit.model.UIConversation (no network; in-memory chat).
package io.rong.imkit.model;

import android.net.Uri;
import android.text.Spannable;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** A row of the conversation list: title and portrait from the user info, latest message, unread count. */
public class UIConversation {

    public enum UnreadRemindType {
        NO_REMIND, REMIND_ONLY, REMIND_WITH_COUNTING
    }

    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private String title;
    private Uri portrait;
    private Spannable content;
    private long time;
    private int unreadCount;
    private Message.SentStatus sentStatus;
    private String senderId;
    private UnreadRemindType unreadType = UnreadRemindType.REMIND_WITH_COUNTING;

    public UIConversation(Conversation conversation, String title, Uri portrait, Spannable content) {
        this.conversationType = conversation.getConversationType();
        this.targetId = conversation.getTargetId();
        this.title = title;
        this.portrait = portrait;
        this.content = content;
        Message latest = conversation.getLatestMessage();
        this.time = latest == null ? 0 : latest.getSentTime();
        this.sentStatus = latest == null ? null : latest.getSentStatus();
        this.senderId = latest == null ? null : latest.getSenderUserId();
        this.unreadCount = conversation.getUnreadMessageCount();
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationTargetId() {
        return targetId;
    }

    public String getUIConversationTitle() {
        return title;
    }

    public Uri getIconUrl() {
        return portrait;
    }

    public Spannable getConversationContent() {
        return content;
    }

    public long getUIConversationTime() {
        return time;
    }

    public int getUnReadMessageCount() {
        return unreadCount;
    }

    public UnreadRemindType getUnReadType() {
        return unreadType;
    }

    public Message.SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(Message.SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    /** Sender of the latest message. */
    public String getConversationSenderId() {
        return senderId;
    }
}
