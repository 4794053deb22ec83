// Stand-in for the RongCloud IM SDK class io.rong.imkit.widget.AsyncImageView (no network; in-memory chat).
package io.rong.imkit.widget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An ImageView that shows an image by address: local files and content uris directly, web
 * addresses through the app's image loader once it is set up; the default picture until then.
 */
public class AsyncImageView extends ImageView {

    public AsyncImageView(Context context) {
        super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setResource(String url, int defaultResId) {
        if (defaultResId != 0) {
            setImageResource(defaultResId);
        } else {
            setImageDrawable(null);
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(scheme == null ? url : uri.getPath());
            if (bitmap != null) {
                setImageBitmap(bitmap);
            }
        } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
            setImageURI(uri);
        } else if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, this);
        }
    }
}
