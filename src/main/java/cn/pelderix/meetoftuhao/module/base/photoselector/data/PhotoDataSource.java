/*
 * Queries the device's external image store through a ContentResolver and turns the rows into
 * photo and album models. Each public method runs one query with the shared PROJECTION, keeps only
 * images above a 10 KB size threshold, and closes its cursor before returning. A null cursor or
 * zero rows gives an empty list. The calls block on the query, so PhotoLoader runs them on a
 * worker thread.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import cn.pelderix.meetoftuhao.module.base.photoselector.model.AlbumModel;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoDataSource {
	private ContentResolver resolver;
	/**
	 * Column order matters: the methods read the path through PROJECTION[0], the bucket through
	 * [1], the date through [2] and the size through [3].
	 */
	private final static String[] PROJECTION = new String[] {
		// 图片的路径
		MediaStore.Images.Media.DATA,
		// 图片所属的folder的名称
		MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
		// 图片最后的修改日期，用于排序
		MediaStore.Images.Media.DATE_MODIFIED,
		// 图片大小
		MediaStore.Images.Media.SIZE 
	};
	
	public PhotoDataSource(Context context) {
		this.resolver = context.getContentResolver();
	}
	
	/**
	 * 一次性读取全部媒体，不区分相册
	 */
	public List<PhotoModel> loadAllPhotos() {
		// The sort puts the 'Camera' bucket first, then the other buckets by name, newest first
		// within each bucket.
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, 
				PROJECTION, null, null,
				"(case when bucket_display_name='Camera' then 0 else 1 end),bucket_display_name,date_modified DESC");
		
		// moveToNext here both tests for at least one row and steps onto it; moveToFirst below
		// resets to row 0 anyway.
		if (cursor == null || !cursor.moveToNext()) {
			closeCursor(cursor);
			return new ArrayList<PhotoModel>();
		}
		
		List<PhotoModel> photos = new ArrayList<PhotoModel>();
		cursor.moveToFirst();
		do {
			long photoSize = cursor.getLong(cursor
					.getColumnIndex(PROJECTION[3]));
			// 10 * 1024 = 10240 bytes; a 10240-byte image is left out and a 10241-byte one is
			// kept.
			if (photoSize > (1024 * 10)) {
				PhotoModel photo = new PhotoModel();
				photo.setPath(cursor.getString(cursor
						.getColumnIndex(PROJECTION[0])));
				photos.add(photo);
			}
		} while (cursor.moveToNext());
		closeCursor(cursor);
		return photos;
	}
	
	/**
	 * 读取相册列表
	 */
	public List<AlbumModel> loadAlbums() {
		List<AlbumModel> albums = new ArrayList<AlbumModel>();
		Map<String, AlbumModel> tmpMap = new HashMap<String, AlbumModel>();
		
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, 
				PROJECTION, null, null,
				"(case when bucket_display_name='Camera' then 0 else 1 end),bucket_display_name,date_modified DESC");
		
		if (cursor == null || !cursor.moveToNext()) {
			closeCursor(cursor);
			return new ArrayList<AlbumModel>();
		}
		
		cursor.moveToFirst();
		
		// The aggregate entry starts selected with count 0 and takes the first row's path as its
		// cover, whatever that row's size. It is counted up once for each kept row.
		AlbumModel allAlbum = new AlbumModel("全部照片", 
				0, 
				cursor.getString(cursor.getColumnIndex(PROJECTION[0])),true);

		
		albums.add(allAlbum);

		do {
			long photoSize = cursor.getInt(cursor.getColumnIndex(PROJECTION[3]));
			// Here the test is at least 10240 bytes, so a 10240-byte image is counted.
			if (photoSize >= (1024 * 10)) {
				
				allAlbum.incrementCount();
				
				String bucketName = cursor.getString(cursor.getColumnIndex(PROJECTION[1]));
				// Rows of one bucket arrive newest first, so the first kept row creates the album
				// and sets its cover, and later rows only raise its count. For example, Camera 20
				// KB, Camera 5 KB and Screenshots 12 KB give 全部照片 2, Camera 1 and Screenshots 1.
				if (tmpMap.keySet().contains(bucketName)) {
					AlbumModel album = tmpMap.get(bucketName);
					album.incrementCount();
				} else {
					AlbumModel album = new AlbumModel(
							bucketName, 
							1,
							cursor.getString(cursor.getColumnIndex(PROJECTION[0])));
					tmpMap.put(bucketName, album);
					// albums keeps the order in which buckets are first seen, so the list reads
					// the aggregate entry and then the buckets in query sort order; tmpMap is only
					// for lookup.
					albums.add(album);
				}
				
			}
			
		} while (cursor.moveToNext());
		closeCursor(cursor);
		
		return albums;
	}
	
	/**
	 * 查询相册中所有的图片
	 */
	public List<PhotoModel> loadPhotosInAlbum(String albumName) {
		// Filters by bucket name through a bound argument and sorts newest first; no Camera
		// ordering is needed inside a single bucket.
		Cursor cursor = resolver.query(Media.EXTERNAL_CONTENT_URI, 
				PROJECTION, PROJECTION[1] + " = ?", new String[] { albumName },
				PROJECTION[2] + " DESC");
		
		if (cursor == null || !cursor.moveToNext()) {
			closeCursor(cursor);
			return new ArrayList<PhotoModel>();
		}
		
		List<PhotoModel> photos = new ArrayList<PhotoModel>();
		
		cursor.moveToFirst();
		do {
			
			long photoSize = cursor.getLong(cursor
					.getColumnIndex(PROJECTION[3]));

			if (photoSize > (1024 * 10)) {
				PhotoModel photo = new PhotoModel();
				photo.setPath(cursor.getString(cursor.getColumnIndex(PROJECTION[0])));
				photos.add(photo);
			}
			
		} while (cursor.moveToNext());

		closeCursor(cursor);
		
		return photos;
	}
	

	/**
	 * Accepts null and already closed cursors, so the empty-result paths can call it without
	 * checks.
	 */
	private void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
}
