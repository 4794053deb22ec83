// Stand-in for the RongCloud IM SDK class io.rong.imlib.model.MessageContent (no network; in-memory chat).
package io.rong.imlib.model;

import io.rong.imlib.MessageTag;

/**
 * Base of every message type. Custom types extend it, may carry an {@link MessageTag}, and are
 * registered with RongIM.registerMessageType before they are sent or received.
 */
public abstract class MessageContent {
    private UserInfo userInfo;

    /** The sender's info, attached when RongIM.setMessageAttachedUserInfo(true) is on. */
    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /** The type name the cloud knows this content by, e.g. "RC:TxtMsg". */
    static String objectNameOf(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag != null ? tag.value() : type.getSimpleName();
    }

    /** MessageTag flags of a content type: stored and/or counted as unread. */
    public static int flagOf(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        return tag != null ? tag.flag() : MessageTag.ISCOUNTED;
    }

    /** Plain one-line text of the content, used where no item provider gives a summary. */
    @Override
    public String toString() {
        return "[" + objectNameOf(getClass()) + "]";
    }
}
