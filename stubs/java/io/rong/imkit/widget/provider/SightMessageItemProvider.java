// Stand-in for the RongCloud IM SDK class io.rong.imkit.widget.provider.SightMessageItemProvider (no network; in-memory chat).
package io.rong.imkit.widget.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.SightMessage;

/** Short videos: the thumbnail and the length; a click plays the video. */
@ProviderTag(messageContent = SightMessage.class)
public class SightMessageItemProvider extends IContainerItemProvider.MessageProvider<SightMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        AsyncImageView thumb = new AsyncImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.addView(thumb, new LinearLayout.LayoutParams(size, size));
        view.addView(new TextView(context));
        return view;
    }

    @Override
    public void bindView(View v, int position, SightMessage content, UIMessage message) {
        ViewGroup view = (ViewGroup) v;
        ((AsyncImageView) view.getChildAt(0)).setResource(content.getThumbUri() == null ? null : content.getThumbUri().toString(), 0);
        ((TextView) view.getChildAt(1)).setText("▶ " + content.getDuration() + "\"");
    }

    @Override
    public Spannable getContentSummary(SightMessage data) {
        return new SpannableString(data.toString());
    }

    @Override
    public void onItemClick(View view, int position, SightMessage content, UIMessage message) {
        if (content.getMediaUrl() == null) return;
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(content.getMediaUrl(), "video/*")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            // no player
        }
    }
}
