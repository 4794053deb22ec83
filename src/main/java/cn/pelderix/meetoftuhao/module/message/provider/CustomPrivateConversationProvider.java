/*
 * Draws list items for private conversations. newView builds a holder with the title, time,
 * content, block-icon, read-status and unread-badge views. bindView first marks old sent messages
 * as read, then runs the base binding. After that it hides the read-status icon and draws its own
 * unread badge.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.PrivateConversationProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

@ConversationProviderTag(
        conversationType = "private",
        portraitPosition = 1
)
public class CustomPrivateConversationProvider extends PrivateConversationProvider {

    @Override
    public View newView(Context context, ViewGroup viewGroup) {
        // Inflated without a parent, so the layout's root layout parameters are not applied here.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_base_conversation, (ViewGroup)null);
        CustomPrivateConversationProvider.ConversationHolder holder = new CustomPrivateConversationProvider.ConversationHolder();
        holder.title = (TextView)view.findViewById(R.id.rc_conversation_title);
        holder.time = (TextView)view.findViewById(R.id.rc_conversation_time);
        holder.content = (TextView)view.findViewById(R.id.rc_conversation_content);
        holder.notificationBlockImage = (ImageView)view.findViewById(R.id.rc_conversation_msg_block);
        holder.readStatus = (ImageView)view.findViewById(R.id.rc_conversation_status);
        holder.unreadCountView = (TextView)view.findViewById(R.id.rc_unread_message);
        // bindView reads this holder back from the tag.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View v, int position, UIConversation data) {
        boolean readStatusEnable = RongContext.getInstance().getResources().getBoolean(R.bool.rc_read_receipt);
        long currentTime = System.currentTimeMillis();
        long receivedTime = data.getUIConversationTime();
        // Milliseconds since the conversation time. A time in the future gives a negative value,
        // which never passes the 30-second check.
        long tDelTime = currentTime-receivedTime;
        // 已发送超过 30 秒的私聊消息视为已读
        if(readStatusEnable && data.getSentStatus() == Message.SentStatus.SENT && data.getConversationType().getName().equals(Conversation.ConversationType.PRIVATE.getName()) && data.getConversationSenderId().equals(RongIM.getInstance().getCurrentUserId())
                &&  tDelTime > 30000) {
            // Example: all other conditions hold, and a message sent 31000 ms ago gives 31000 >
            // 30000, so it becomes READ. The change is written into data itself before the base
            // class binds it.
            data.setSentStatus(Message.SentStatus.READ);
        }

        super.bindView(v, position, data);
        CustomPrivateConversationProvider.ConversationHolder holder = (CustomPrivateConversationProvider.ConversationHolder)v.getTag();
        // The read-status icon is hidden after base binding, whatever status was just set.
        holder.readStatus.setVisibility(View.GONE);
        if(data.getUnReadMessageCount() > 0) {
            holder.unreadCountView.setVisibility(View.VISIBLE);
            if(data.getUnReadType().equals(UIConversation.UnreadRemindType.REMIND_WITH_COUNTING)) {
                // Counts above 99 show "···". For example, 100 shows dots and 99 shows "99".
                if(data.getUnReadMessageCount() > 99) {
                    holder.unreadCountView.setText("···");
                } else {
                    holder.unreadCountView.setText(Integer.toString(data.getUnReadMessageCount()));
                }

                holder.unreadCountView.setVisibility(View.VISIBLE);
            } else {
                // Conversations with a non-counting remind type show no badge even when unread
                // messages exist.
                holder.unreadCountView.setVisibility(View.GONE);

            }
        } else {
            holder.unreadCountView.setVisibility(View.GONE);
        }

    }


    /**
     * Adds the unread-count badge to the base holder's views.
     */
    protected class ConversationHolder extends PrivateConversationProvider.ViewHolder {
        public TextView unreadCountView;

        protected ConversationHolder() {
            super();
        }
    }
}
