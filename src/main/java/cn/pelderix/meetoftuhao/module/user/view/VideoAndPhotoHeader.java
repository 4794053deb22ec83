package cn.pelderix.meetoftuhao.module.user.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;

/**
 * Header of the photo list on the videos and photos page: the video grid above, the "add" buttons
 * and the empty-state views of both parts.
 */
public class VideoAndPhotoHeader {
	public View rootView;
	/** 视频 */
	public GridView videoGrid;
	/** Holds the video grid; the page sets its height from the number of videos. */
	public LinearLayout videoLayout;
	public Button addPhotoButton;
	public Button addVideoButton;
	public View emptyPhotoView;
	public View emptyVideoView;

	public VideoAndPhotoHeader(Context context) {
		rootView = LayoutInflater.from(context).inflate(R.layout.yh_user_videoandphoto_header, null);
		videoGrid = (GridView) rootView.findViewById(R.id.user_videoandphoto_video_gw);
		videoLayout = (LinearLayout) rootView.findViewById(R.id.user_videoandphoto_video_ll);
		addPhotoButton = (Button) rootView.findViewById(R.id.user_videoandphoto_addphoto_btn);
		addVideoButton = (Button) rootView.findViewById(R.id.user_videoandphoto_addvideo_btn);
		emptyPhotoView = rootView.findViewById(R.id.user_videoandphoto_photo_null_ll);
		emptyVideoView = rootView.findViewById(R.id.user_videoandphoto_video_null_ll);
	}
}
