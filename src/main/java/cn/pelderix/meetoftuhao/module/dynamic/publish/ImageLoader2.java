/*
 * Shows a bitmap, decoded to a requested size, in an ImageView. It keeps a process-wide cache of
 * soft references keyed by url and decodes on a shared thread pool. The constructor starts the
 * animation of a placeholder ImageView, and uiHandler stops it and hides the placeholder when a
 * load finishes, from cache or from a decode. Decoded bitmaps travel back to uiHandler in a map
 * with the target view, so the view is touched only on the handler's thread. That handler is the
 * thread that built this object.
 */
package cn.pelderix.meetoftuhao.module.dynamic.publish;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import frame.image.BitmapUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader2 {
	
	public static ConcurrentHashMap<String, SoftReference<Bitmap>> bitmapCache=new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	public static ConcurrentHashMap<String, Vector<Handler>> waitingHandlers=new ConcurrentHashMap<String, Vector<Handler>>();
	/**
	 * Threads are created on demand and reused, with no upper bound on their number.
	 */
	private static ExecutorService executor = Executors.newCachedThreadPool();
	private Object tag;
	private String url;
	private String cacheKey;
	private int retryCount;
	private ImageView imageView;
	private AnimationDrawable animation;
	
	private void startAnimation() {
		if (imageView != null) {
			// The placeholder's drawable must be an AnimationDrawable for this cast. It only
			// starts when the view is visible, but uiHandler stops it either way.
			animation = (AnimationDrawable) imageView.getDrawable();
			if (imageView.getVisibility() == View.VISIBLE) {
				animation.start();
			}
		}
	}
	
	public ImageLoader2(String url, Object tag,ImageView imageView) {
		this.tag = tag;
		this.url = url;
		cacheKey = BitmapUtils.toCacheKey(url);
		this.retryCount = 0;
		this.imageView = imageView;
		startAnimation();
	}
	
	public void load(final ImageView view,final int width,final int height){
		
        // Lookups use the raw url, not cacheKey. If the cached bitmap was already collected,
        // the image is decoded again.
        SoftReference<Bitmap> reference= bitmapCache.get(url);
        Bitmap cached = reference != null ? reference.get() : null;
        if (cached != null) { 
           view.setImageBitmap(cached);
           // On a cache hit the message has no obj, so uiHandler only stops the animation; the
           // bitmap was already set here. This assumes load runs on uiHandler's thread.
           uiHandler.sendEmptyMessage(111);
        }else{
        	// The executor calls this Thread's run() on a pool thread; the Thread object itself is
        	// never started.
        	executor.execute(new Thread(new Runnable(){
				@Override
				public void run() {
					
					Bitmap bitmap = BitmapUtils.decodeScaled(url, width, height);
					// When the decode returns null no message is sent, so the placeholder
					// animation keeps running.
					if (bitmap != null ) {
						SoftReference<Bitmap> softReference =new SoftReference<Bitmap>(bitmap) ;
						//将图片的SoftReference添加到缓存里面
						bitmapCache.put(url, softReference);
						// 保存缩略图
						Map<String, Object> maps = new HashMap<String, Object>();
						maps.put("img", view);
						maps.put("bitmap", bitmap);
						uiHandler.obtainMessage(111, maps).sendToTarget();
					}
					
				}
				       		
        	}));
        }
        
     
	}
	
	/**
	 * Recycles every cached bitmap that is still reachable, then empties the map. Entries whose
	 * bitmap was already collected give null and are skipped.
	 */
	public static void clearCache(){
		for(String k:bitmapCache.keySet()){
			Bitmap b=bitmapCache.get(k).get();
			if(b!=null&&!b.isRecycled()){
				b.recycle();
			}
		}
		bitmapCache.clear();
	}
	
	
	
	private Handler uiHandler=new Handler(){
		 
	    @SuppressWarnings("unchecked")
		@Override  
		public void handleMessage(Message msg) {
	    	// animation is assigned only when imageView is non-null, so this check guards both.
	    	if (imageView != null) {
				animation.stop();
				imageView.setVisibility(View.GONE);
			}
	    	// Null for cache hits, which send an empty message.
	    	Map<String, Object> maps = (Map<String, Object>) msg.obj;
			if (maps != null) {
				ImageView view = (ImageView) maps.get("img");
				Bitmap b = (Bitmap) maps.get("bitmap");
				view.setImageBitmap(b);
			}
	    	
	    } 
	};
	
}
