/*
 * Moves PhotoDataSource queries off the calling thread. Each method builds a Handler on the
 * caller's thread, runs the query on a new Thread, and posts the resulting list back, so the
 * callback runs on the caller's thread. The caller must have a Looper, as the main thread does,
 * because Handler() binds to it. Calls are independent and nothing cancels or orders them, so
 * results from two calls may arrive in either order.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.loader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.pelderix.meetoftuhao.module.base.photoselector.data.PhotoDataSource;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.AlbumModel;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PhotoLoader {
	
	private PhotoDataSource dataSource;
	
	public PhotoLoader(Context context) {
		// The activity passes the application context here.
		dataSource = new PhotoDataSource(context);
	}
	
	/**
	 * 默认加载全部图片，不区分目录
	 */
	public void loadPhotos(final PhotoSelectorActivity.PhotosCallback callback) {
		
		final Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is the List<PhotoModel> that the worker below sets, which makes the
				// unchecked cast hold.
				callback.onPhotosLoaded((List<PhotoModel>)msg.obj);
			}
			
		};
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<PhotoModel> photos = dataSource.loadAllPhotos();
				Message msg = new Message();
				msg.obj = photos;
				handler.sendMessage(msg);
			}
			
		}).start();
	}
	
	
	public void loadAlbums(final PhotoSelectorActivity.AlbumsCallback callback) {
		
		final Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// msg.obj is the List<AlbumModel> from loadAlbums in the worker below.
				callback.onAlbumsLoaded((List<AlbumModel>)msg.obj);
			}
			
		};
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<AlbumModel> albums = dataSource.loadAlbums();
				Message msg = new Message();
				msg.obj = albums;
				handler.sendMessage(msg);
			}
			
		}).start();
		
	}
	
	/**
	 * 从相册中加载图片
	 */
	public void loadPhotosInAlbum(final String albumName, final PhotoSelectorActivity.PhotosCallback callback) {
		final Handler handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				callback.onPhotosLoaded((List<PhotoModel>)msg.obj);
			}
			
		};
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				// albumName is final so the anonymous Runnable can capture it.
				List<PhotoModel> photos = dataSource.loadPhotosInAlbum(albumName);
				Message msg = new Message();
				msg.obj = photos;
				handler.sendMessage(msg);
			}
			
		}).start();
	}
	
}
