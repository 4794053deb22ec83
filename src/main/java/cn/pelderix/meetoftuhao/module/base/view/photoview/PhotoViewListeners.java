package cn.pelderix.meetoftuhao.module.base.view.photoview;

import android.view.View;

/**
 * Callbacks of PhotoView.
 */
public class PhotoViewListeners {

	/**
	 * A single tap on the shown picture. x and y are the tap point as fractions (0..1) of the
	 * picture's shown width and height.
	 */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}
}
