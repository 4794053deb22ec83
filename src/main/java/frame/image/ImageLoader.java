package frame.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import frame.cache.StreamUtils;

/**
 * Loads one image (an http(s) url or a local path) off the main thread, decoded to about the
 * asked width, into an ImageView. Bitmaps are kept in memory under the cache key (the url when
 * none is given); a view reused for another key meanwhile is left alone.
 */
public class ImageLoader {
    private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final String cacheKey;

    public ImageLoader(String url, Object cacheKey) {
        this.url = url;
        this.cacheKey = cacheKey == null ? url : String.valueOf(cacheKey);
    }

    public ImageLoader(String url, Object cacheKey, int size) {
        this(url, cacheKey);
    }

    public void display(ImageView view, int width) {
        display(view, 0, width);
    }

    /** Shows defaultRes (when not 0) until the image is in, and keeps it when loading fails. */
    public void display(final ImageView view, final int defaultRes, final int width) {
        final String key = cacheKey + "@" + width;
        view.setTag(key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        if (defaultRes != 0) {
            view.setImageResource(defaultRes);
        }
        if (url == null || url.length() == 0) {
            return;
        }
        executor.execute(new Runnable() {
            public void run() {
                final Bitmap bitmap = fetch(width);
                if (bitmap == null) {
                    return;
                }
                memoryCache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (key.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void load(ImageView view, int width) {
        display(view, width);
    }

    public void loadInto(ImageView view, int width) {
        display(view, width);
    }

    public void loadInto(ImageView view, int defaultRes, int width) {
        display(view, defaultRes, width);
    }

    public void loadAvatar(ImageView view, int defaultRes, int width) {
        display(view, defaultRes, width);
    }

    private Bitmap fetch(int width) {
        InputStream in = null;
        HttpURLConnection connection = null;
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                in = connection.getInputStream();
            } else {
                in = new FileInputStream(new File(url.startsWith("file://") ? url.substring(7) : url));
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            byte[] data = out.toByteArray();
            return BitmapUtils.decodeScaled(data, width, width);
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(in);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
