// Stand-in for the RongCloud IM SDK class io.rong.push.notification.PushMessageReceiver (no network; in-memory chat).
package io.rong.push.notification;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;

/**
 * Gets the push broadcasts (arrived, clicked) and hands them to the app. When the app does not
 * handle a click on a conversation's push, the conversation list is opened.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);

    @Override
    public void onReceive(Context context, Intent intent) {
        Object extra = intent.getSerializableExtra("message");
        if (!(extra instanceof PushNotificationMessage)) {
            return;
        }
        PushNotificationMessage message = (PushNotificationMessage) extra;
        PushType pushType = PushType.getType(intent.getStringExtra("pushType"));
        if (RongPushClient.ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, pushType, message);
        } else if (RongPushClient.ACTION_MESSAGE_CLICKED.equals(intent.getAction())) {
            if (!onNotificationMessageClicked(context, pushType, message)
                    && message.getConversationType() != RongPushClient.ConversationType.NONE) {
                Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + context.getPackageName()).buildUpon()
                        .appendPath("conversationlist").build());
                open.setPackage(context.getPackageName());
                open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(open);
                } catch (ActivityNotFoundException e) {
                    // no screen declared for the conversation list
                }
            }
        }
    }
}
