// Stand-in for the RongCloud IM SDK class io.rong.imkit.widget.provider.ImageMessageItemProvider (no network; in-memory chat).
package io.rong.imkit.widget.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.message.ImageMessage;

/** Image messages: the thumbnail; a click opens the picture. */
@ProviderTag(messageContent = ImageMessage.class)
public class ImageMessageItemProvider extends IContainerItemProvider.MessageProvider<ImageMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        AsyncImageView view = new AsyncImageView(context);
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return view;
    }

    private static Uri picture(ImageMessage content, boolean thumb) {
        Uri first = thumb ? content.getThumUri() : content.getLocalUri();
        Uri second = thumb ? content.getLocalUri() : content.getThumUri();
        return first != null ? first : second;
    }

    @Override
    public void bindView(View v, int position, ImageMessage content, UIMessage message) {
        Uri uri = picture(content, true);
        ((AsyncImageView) v).setResource(uri == null ? null : uri.toString(), 0);
    }

    @Override
    public Spannable getContentSummary(ImageMessage data) {
        return new SpannableString(data.toString());
    }

    @Override
    public void onItemClick(View view, int position, ImageMessage content, UIMessage message) {
        Uri uri = picture(content, false);
        if (uri == null) return;
        try {
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/*")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException e) {
            // no viewer
        }
    }
}
