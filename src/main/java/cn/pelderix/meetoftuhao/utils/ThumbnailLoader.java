package cn.pelderix.meetoftuhao.utils;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * 本地视频缩略图：后台取第一帧，按 key 缓存；ImageView 被复用到别的行时（tag 已换）不再设置
 */
public class ThumbnailLoader {

    private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String path;
    private final String key;

    public ThumbnailLoader(String path, String key) {
        this.path = path;
        this.key = key;
    }

    /** 原尺寸显示，defaultRes 为 -1 时加载前不显示占位图 */
    public void display(ImageView view, int defaultRes) {
        display(view, defaultRes, 0, 0);
    }

    /** 缩放到 width x height 显示（为 0 时不缩放） */
    public void display(final ImageView view, int defaultRes, final int width, final int height) {
        view.setTag(key);
        Bitmap cached = key == null ? null : cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (defaultRes != -1) {
            view.setImageResource(defaultRes);
        }
        if (path == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bmp != null && width > 0 && height > 0) {
                    bmp = ThumbnailUtils.extractThumbnail(bmp, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                }
                if (bmp == null) {
                    return;
                }
                if (key != null) {
                    cache.put(key, bmp);
                }
                final Bitmap result = bmp;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key == null || key.equals(view.getTag())) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        }).start();
    }
}
