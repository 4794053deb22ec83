// Stand-in for the RongCloud IM SDK class io.rong.imkit.widget.provider.VoiceMessageItemProvider (no network; in-memory chat).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.VoiceMessage;

/** Voice messages: the length, a bubble as wide as the voice is long; a click plays it. */
@ProviderTag(messageContent = VoiceMessage.class)
public class VoiceMessageItemProvider extends IContainerItemProvider.MessageProvider<VoiceMessage> {
    private static MediaPlayer player;

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView view = new TextView(context);
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(0xFFF2F3F5);
        return view;
    }

    @Override
    public void bindView(View v, int position, VoiceMessage content, UIMessage message) {
        TextView view = (TextView) v;
        view.setText("))) " + content.getDuration() + "\"");
        float density = v.getResources().getDisplayMetrics().density;
        view.setMinWidth((int) ((60 + 3 * Math.min(content.getDuration(), 60)) * density));
    }

    @Override
    public Spannable getContentSummary(VoiceMessage data) {
        return new SpannableString(data.toString());
    }

    @Override
    public void onItemClick(View view, int position, VoiceMessage content, UIMessage message) {
        if (player != null) {
            player.release();
            player = null;
        }
        if (content.getUri() == null) return;
        try {
            player = MediaPlayer.create(view.getContext(), content.getUri());
            if (player != null) player.start();
        } catch (RuntimeException e) {
            Log.w("VoiceMessageItemProvider", "cannot play " + content.getUri(), e);
        }
    }
}
