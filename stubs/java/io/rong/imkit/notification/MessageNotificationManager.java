// Stand-in for the RongCloud IM SDK class io.rong.imkit.notification.MessageNotificationManager (no network; in-memory chat).
package io.rong.imkit.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import io.rong.imkit.RongContext;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

/**
 * Shows a system notification for a received message, unless its conversation is on screen;
 * a tap opens that conversation.
 */
public class MessageNotificationManager {
    private static final String CHANNEL_ID = "rc_notification_id";
    private static final MessageNotificationManager INSTANCE = new MessageNotificationManager();
    private String openConversation;

    public static MessageNotificationManager getInstance() {
        return INSTANCE;
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    /** Called by the conversation screen while it is in front. */
    public void onConversationOpened(Conversation.ConversationType type, String targetId) {
        openConversation = key(type, targetId);
    }

    public void onConversationClosed(Conversation.ConversationType type, String targetId) {
        if (key(type, targetId).equals(openConversation)) {
            openConversation = null;
        }
    }

    public void notifyIfNeed(Context context, Message message, int left) {
        MessageContent content = message == null ? null : message.getContent();
        if (context == null || content == null || message.getMessageDirection() != Message.MessageDirection.RECEIVE
                || MessageContent.flagOf(content.getClass()) != MessageTag.ISCOUNTED
                || key(message.getConversationType(), message.getTargetId()).equals(openConversation)) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        RongContext rongContext = RongContext.getInstance();
        UserInfo sender = rongContext == null ? null : rongContext.getUserInfoFromCache(message.getSenderUserId());
        CharSequence title = sender != null && sender.getName() != null ? sender.getName()
                : context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        CharSequence text = rongContext == null ? content.toString() : rongContext.getContentSummary(content);
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon().appendPath("conversation")
                .appendPath(message.getConversationType().getName()).appendQueryParameter("targetId", message.getTargetId())
                .appendQueryParameter("title", String.valueOf(title)).build();
        Intent open = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int id = key(message.getConversationType(), message.getTargetId()).hashCode();
        PendingIntent pending = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title).setContentText(text).setContentIntent(pending).setAutoCancel(true)
                .setWhen(message.getSentTime());
        manager.notify(id, builder.build());
    }
}
