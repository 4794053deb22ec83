/*
 * Renders the video-call-end message type. In the chat it shows the message's content text in a
 * single text view, and in the conversation list it becomes an unstyled summary of that text. Each
 * framework override only forwards to a public method: bindContent, buildSummary or
 * onMessageClick. newView creates the view and tags it with the holder that bindContent later
 * reads. Clicking an item does nothing.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.VideoCallEndMessage;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AutoLinkTextView;
import io.rong.imkit.widget.provider.IContainerItemProvider;

/**
 * showReadState = true asks the framework to show read state for these messages.
 */
@ProviderTag(messageContent = VideoCallEndMessage.class, showReadState = true)
public class VideoCallEndProvider extends IContainerItemProvider.MessageProvider<VideoCallEndMessage> {

    @Override
    public void bindView(View v, int position, VideoCallEndMessage content, UIMessage message) {
        bindContent(v, position, content, message);
    }

    @Override
    public Spannable getContentSummary(VideoCallEndMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, VideoCallEndMessage content, UIMessage message) {
        onMessageClick(view, position, content, message);
    }

    public void bindContent(View v, int position, VideoCallEndMessage content, UIMessage message) {
        // The tag must be the ContentHolder set in newView, or the cast fails.
        ContentHolder holder = (ContentHolder) v.getTag();
        holder.contentView.setText(content.getContent());
    }

    public Spannable buildSummary(VideoCallEndMessage data) {
        // Wraps the content text as-is, with no spans added.
        return new SpannableString(data.getContent());
    }

    /**
     * 处理消息点击事件
     */
    public void onMessageClick(View v, int position, VideoCallEndMessage content, UIMessage message) {

    }

    @Override
    public View newView(Context context, ViewGroup parent) {
        // Inflated without a parent view, so root layout parameters from the XML are not applied.
        View view = LayoutInflater.from(context).inflate(R.layout.video_call_end_message_layout, null);
        ContentHolder holder = new ContentHolder();
        // Looked up as an AutoLinkTextView but stored as a plain TextView.
        holder.contentView = (AutoLinkTextView) view.findViewById(R.id.message_end_layout_tv);
        view.setTag(holder);
        return view;
    }

    class ContentHolder{
        TextView contentView;
    }
}
