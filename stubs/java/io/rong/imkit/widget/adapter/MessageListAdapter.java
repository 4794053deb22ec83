// Stand-in for the RongCloud IM SDK class io.rong.imkit.widget.adapter.MessageListAdapter (no network; in-memory chat).
package io.rong.imkit.widget.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a conversation. Each row has the sender's portrait and name (from the app's
 * UserInfoProvider), the view the content type's registered provider makes and binds, and the
 * send state of own messages; a failed one can be tapped to resend.
 */
public class MessageListAdapter extends BaseAdapter {

    public interface OnItemHandlerListener {
        void onWarningViewClick(int position, Message data, View v);
    }

    protected final Context mContext;
    private final List<UIMessage> messages = new ArrayList<>();
    private OnItemHandlerListener itemHandlerListener;

    private static class RowHolder {
        IContainerItemProvider.MessageProvider provider;
        AsyncImageView leftPortrait;
        AsyncImageView rightPortrait;
        LinearLayout body;
        TextView name;
        View itemView;
        TextView status;
    }

    public MessageListAdapter(Context context) {
        mContext = context;
    }

    public void setOnItemHandlerListener(OnItemHandlerListener listener) {
        itemHandlerListener = listener;
    }

    public void add(Object item) {
        if (item instanceof UIMessage) {
            messages.add((UIMessage) item);
        }
    }

    public void clear() {
        messages.clear();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public UIMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return messages.get(position).getMessageId();
    }

    private IContainerItemProvider.MessageProvider providerFor(MessageContent content) {
        RongContext rongContext = RongContext.getInstance();
        IContainerItemProvider.MessageProvider provider = rongContext == null || content == null ? null
                : rongContext.getMessageTemplate(content.getClass());
        return provider != null ? provider : UNKNOWN;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UIMessage data = messages.get(position);
        IContainerItemProvider.MessageProvider provider = providerFor(data.getContent());
        View row = convertView;
        if (row == null || !(row.getTag() instanceof RowHolder) || ((RowHolder) row.getTag()).provider != provider) {
            row = newRow(provider, parent);
        }
        bindView(row, position, data);
        return row;
    }

    private View newRow(IContainerItemProvider.MessageProvider provider, ViewGroup parent) {
        float density = mContext.getResources().getDisplayMetrics().density;
        int portraitSize = (int) (40 * density);
        int pad = (int) (8 * density);
        LinearLayout row = new LinearLayout(mContext);
        row.setPadding(pad, pad, pad, pad);
        RowHolder holder = new RowHolder();
        holder.provider = provider;
        holder.leftPortrait = new AsyncImageView(mContext);
        holder.rightPortrait = new AsyncImageView(mContext);
        holder.body = new LinearLayout(mContext);
        holder.body.setOrientation(LinearLayout.VERTICAL);
        holder.body.setPadding(pad, 0, pad, 0);
        holder.name = new TextView(mContext);
        holder.name.setTextColor(0xFF8A8A8A);
        FrameLayout frame = new FrameLayout(mContext);
        holder.itemView = provider.newView(mContext, frame);
        frame.addView(holder.itemView);
        holder.status = new TextView(mContext);
        holder.status.setTextColor(0xFF8A8A8A);
        holder.body.addView(holder.name);
        holder.body.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        holder.body.addView(holder.status);
        row.addView(holder.leftPortrait, new LinearLayout.LayoutParams(portraitSize, portraitSize));
        row.addView(holder.body, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(holder.rightPortrait, new LinearLayout.LayoutParams(portraitSize, portraitSize));
        row.setTag(holder);
        return row;
    }

    @SuppressWarnings("unchecked")
    protected void bindView(View v, final int position, final UIMessage data) {
        final RowHolder holder = (RowHolder) v.getTag();
        final Message message = data.getMessage();
        ProviderTag tag = holder.provider.getClass().getAnnotation(ProviderTag.class);
        boolean center = tag != null && tag.centerInHorizontal();
        boolean mine = data.getMessageDirection() == Message.MessageDirection.SEND;
        RongContext rongContext = RongContext.getInstance();
        UserInfo found = center || rongContext == null ? null : rongContext.getUserInfoFromCache(data.getSenderUserId());
        final UserInfo sender = found != null ? found : new UserInfo(data.getSenderUserId(), null, null);
        final RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();

        holder.leftPortrait.setVisibility(center || mine ? View.GONE : View.VISIBLE);
        holder.rightPortrait.setVisibility(center || !mine ? View.GONE : View.VISIBLE);
        AsyncImageView portrait = mine ? holder.rightPortrait : holder.leftPortrait;
        portrait.setResource(sender.getPortraitUri() == null ? null : sender.getPortraitUri().toString(), 0);
        portrait.setOnClickListener(view -> {
            if (listener != null) listener.onUserPortraitClick(mContext, data.getConversationType(), sender, data.getTargetId());
        });
        portrait.setOnLongClickListener(view -> listener != null
                && listener.onUserPortraitLongClick(mContext, data.getConversationType(), sender, data.getTargetId()));
        holder.body.setGravity(center ? Gravity.CENTER_HORIZONTAL : mine ? Gravity.END : Gravity.START);
        holder.name.setVisibility(center || mine ? View.GONE : View.VISIBLE);
        holder.name.setText(sender.getName() != null ? sender.getName() : data.getSenderUserId());

        String state = null;
        if (mine && !center) {
            if (data.getSentStatus() == Message.SentStatus.FAILED) {
                state = "发送失败，点击重发";
            } else if (data.getSentStatus() == Message.SentStatus.SENDING) {
                state = "发送中";
            } else if (data.getSentStatus() == Message.SentStatus.READ && tag != null && tag.showReadState()) {
                state = "已读";
            }
        }
        holder.status.setVisibility(state == null ? View.GONE : View.VISIBLE);
        holder.status.setText(state);
        holder.status.setOnClickListener(data.getSentStatus() == Message.SentStatus.FAILED ? view -> {
            if (itemHandlerListener != null) itemHandlerListener.onWarningViewClick(position, message, view);
        } : null);

        holder.itemView.setOnClickListener(view -> {
            if (listener == null || !listener.onMessageClick(mContext, view, message)) {
                holder.provider.onItemClick(view, position, data.getContent(), data);
            }
        });
        holder.itemView.setOnLongClickListener(view -> {
            if (listener == null || !listener.onMessageLongClick(mContext, view, message)) {
                holder.provider.onItemLongClick(view, position, data.getContent(), data);
            }
            return true;
        });
        holder.provider.bindView(holder.itemView, position, data);
    }

    /** Content types with no registered provider: their plain text. */
    private static final IContainerItemProvider.MessageProvider<MessageContent> UNKNOWN = new IContainerItemProvider.MessageProvider<MessageContent>() {
        @Override
        public View newView(Context context, ViewGroup group) {
            return new TextView(context);
        }

        @Override
        public void bindView(View v, int position, MessageContent content, UIMessage message) {
            ((TextView) v).setText(content == null ? "" : content.toString());
        }

        @Override
        public Spannable getContentSummary(MessageContent data) {
            return new SpannableString(data.toString());
        }

        @Override
        public void onItemClick(View view, int position, MessageContent content, UIMessage message) {
        }
    };
}
