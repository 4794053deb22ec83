// Stand-in for the RongCloud IM SDK class io.rong.imkit.widget.provider.TextMessageItemProvider (no network; in-memory chat).
package io.rong.imkit.widget.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Text messages: the text in a bubble, web links handed to ConversationClickListener.onMessageLinkClick. */
@ProviderTag(messageContent = TextMessage.class)
public class TextMessageItemProvider extends IContainerItemProvider.MessageProvider<TextMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        AutoLinkTextView view = new AutoLinkTextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        return view;
    }

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        TextView textView = (TextView) v;
        SpannableStringBuilder text = message.getTextMessageContent();
        if (text.getSpans(0, text.length(), LinkSpan.class).length == 0 && Linkify.addLinks(text, Linkify.WEB_URLS)) {
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(span);
                int end = text.getSpanEnd(span);
                text.removeSpan(span);
                text.setSpan(new LinkSpan(span.getURL(), message.getMessage()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        boolean hasLinks = text.getSpans(0, text.length(), LinkSpan.class).length > 0;
        textView.setMovementMethod(hasLinks ? LinkMovementMethod.getInstance() : null);
        textView.setText(text);
        textView.setBackgroundColor(message.getMessageDirection() == Message.MessageDirection.SEND ? 0xFF3A8EE6 : 0xFFF2F3F5);
    }

    @Override
    public Spannable getContentSummary(TextMessage data) {
        return data == null ? null : new SpannableString(AndroidEmoji.ensure(data.getContent() == null ? "" : data.getContent()));
    }

    @Override
    public void onItemClick(View view, int position, TextMessage content, UIMessage message) {
    }

    /** A web link in a message: the app's listener first, else the browser. */
    private static class LinkSpan extends ClickableSpan {
        private final String url;
        private final Message message;

        LinkSpan(String url, Message message) {
            this.url = url;
            this.message = message;
        }

        @Override
        public void onClick(View widget) {
            RongIM.ConversationClickListener listener = RongIM.getConversationClickListener();
            if (listener != null && listener.onMessageLinkClick(widget.getContext(), url, message)) {
                return;
            }
            try {
                widget.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // nothing can open it
            }
        }
    }
}
