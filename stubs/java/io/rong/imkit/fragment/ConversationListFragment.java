// Stand-in for the RongCloud IM SDK class io.rong.imkit.fragment.ConversationListFragment (no network; in-memory chat).
package io.rong.imkit.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The current user's conversations, those set to top first, then the latest first. Each row is
 * the portrait and the view of the conversation type's registered provider (title, latest
 * message, time, unread count); a tap opens the conversation unless the app's
 * ConversationListBehaviorListener takes it.
 */
public class ConversationListFragment extends Fragment {
    private final List<UIConversation> conversations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final RongIMClient.StoreObserver observer = (type, targetId) -> {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refresh();
        } else {
            mainHandler.post(this::refresh);
        }
    };
    private BaseAdapter adapter;

    private static class RowHolder {
        IContainerItemProvider.ConversationProvider provider;
        AsyncImageView portrait;
        View itemView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        ListView listView = new ListView(context);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversations.size();
            }

            @Override
            public UIConversation getItem(int position) {
                return conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            @SuppressWarnings("unchecked")
            public View getView(int position, View convertView, ViewGroup parent) {
                final UIConversation data = conversations.get(position);
                IContainerItemProvider.ConversationProvider provider = RongContext.getInstance()
                        .getConversationTemplate(data.getConversationType().getName());
                View row = convertView;
                if (row == null || ((RowHolder) row.getTag()).provider != provider) {
                    row = newRow(context, provider, parent);
                }
                RowHolder holder = (RowHolder) row.getTag();
                holder.portrait.setResource(data.getIconUrl() == null ? null : data.getIconUrl().toString(), 0);
                final RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
                holder.portrait.setOnClickListener(v -> {
                    if (listener != null) listener.onConversationPortraitClick(context, data.getConversationType(), data.getConversationTargetId());
                });
                holder.portrait.setOnLongClickListener(v -> listener != null
                        && listener.onConversationPortraitLongClick(context, data.getConversationType(), data.getConversationTargetId()));
                provider.bindView(holder.itemView, position, data);
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            UIConversation data = conversations.get(position);
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            if (listener == null || !listener.onConversationClick(context, view, data)) {
                RongIM.getInstance().startConversation(context, data.getConversationType(), data.getConversationTargetId(),
                        data.getUIConversationTitle());
            }
        });
        listView.setOnItemLongClickListener((parent, view, position, id) -> {
            RongIM.ConversationListBehaviorListener listener = RongIM.getConversationListBehaviorListener();
            return listener != null && listener.onConversationLongClick(context, view, conversations.get(position));
        });
        return listView;
    }

    private View newRow(Context context, IContainerItemProvider.ConversationProvider provider, ViewGroup parent) {
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(pad, pad, pad, pad);
        RowHolder holder = new RowHolder();
        holder.provider = provider;
        holder.portrait = new AsyncImageView(context);
        holder.itemView = provider.newView(context, parent);
        row.addView(holder.portrait, new LinearLayout.LayoutParams(size, size));
        row.addView(holder.itemView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.setTag(holder);
        return row;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.getInstance().addStoreObserver(observer);
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        RongIMClient.getInstance().removeStoreObserver(observer);
    }

    /** Reads the conversations again, titles and portraits from the conversation providers. */
    public void refresh() {
        RongContext rongContext = RongContext.getInstance();
        if (adapter == null || rongContext == null) {
            return;
        }
        conversations.clear();
        for (Conversation conversation : RongIMClient.getInstance().getConversationList()) {
            IContainerItemProvider.ConversationProvider provider = rongContext.getConversationTemplate(conversation.getConversationType().getName());
            Message latest = conversation.getLatestMessage();
            conversations.add(new UIConversation(conversation, provider.getTitle(conversation.getTargetId()),
                    provider.getPortraitUri(conversation.getTargetId()),
                    latest == null ? null : rongContext.getContentSummary(latest.getContent())));
        }
        adapter.notifyDataSetChanged();
    }
}
