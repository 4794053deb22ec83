/*
 * Shows videos one per cell, with an optional add-video cell first, and reports taps through a
 * Handler. The add cell exists only while there are between 1 and 5 videos. getCount and getView
 * test that same condition, so cell positions shift by one in step. A tap on the add cell posts
 * message 35; a tap on a cover either toggles the video's selected flag with a shadow overlay or
 * posts message 36 with the video.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Video;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频、相册页面引用的视频Adapter
 */
public class VideoAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;																		//Inflater
	private Handler handler;																				//Handler
	
	private List<Video> videos = new ArrayList<Video>();													//视频信息集合
	private int itemWidth;																					//每一Item的宽度
	/**
	 * Must not be null, because getView unboxes it.
	 */
	private Boolean selectMode;																				//是否开启简单选择模式
	private Boolean hasAddButton = false;																	//是否有添加按钮
	
	public VideoAdapter(Handler handler, Context context, List<Video> videos, Boolean selectMode, Boolean hasAddButton){
		inflater = LayoutInflater.from(context);
		this.handler = handler;

		this.selectMode = selectMode;
		this.hasAddButton = hasAddButton;

		if(videos != null){
			
			this.videos = videos;
		}

		//计算宽度
		DisplayInfo phoneInfo = MyApplication.phoneInfo;
		// Same square-cell width as the photo grid: a third of the screen after 20dp of margins.
		itemWidth = (phoneInfo.width - phoneInfo.dpToPx(20))/3;
	}
	
	@Override
	public int getCount() {
		// E.g. 3 videos give 4 cells with the add cell first; 0 videos, or 6 and more, give no add
		// cell.
		if(hasAddButton && videos.size()>0 && videos.size()<6){

			return videos.size() + 1;
		}else{
			return videos.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final VideoViewHolder viewHolder;
		//初始化ViewHolder
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yh_user_videoandphoto_video, null);
			viewHolder = new VideoViewHolder();
			
			viewHolder.container = (RelativeLayout)convertView.findViewById(R.id.user_videoandphoto_video_video_rl);
			viewHolder.cover = (SimpleDraweeView)convertView.findViewById(R.id.user_videoandphoto_video_video_img);
			viewHolder.addButton = (ImageView)convertView.findViewById(R.id.user_videoandphoto_video_addvideo_img);
			viewHolder.playButton = (ImageView)convertView.findViewById(R.id.user_videoandphoto_video_play_img);
			viewHolder.shadow = (LinearLayout)convertView.findViewById(R.id.user_videoandphoto_video_shadow_ly);
			viewHolder.audit  = (TextView)convertView.findViewById(R.id.user_videoandphoto_video_audit_tv);
			
			// Makes the cell square, once, at inflation.
			viewHolder.container.getLayoutParams().width = itemWidth;
			viewHolder.container.getLayoutParams().height = itemWidth;
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VideoViewHolder) convertView.getTag();
		}
		
		//默认阴影为不显示
		viewHolder.shadow.setVisibility(View.GONE);

		//解析位置
		if(hasAddButton && videos.size()>0 && videos.size()<6){

			// Moves past the add cell so that position 0 becomes -1; this condition must match
			// getCount's, or every cell would be off by one.
			position = position - 1;
		}
		
		//加载视频和添加按钮
		if(position<0){
			//隐藏视频相关控件
			viewHolder.cover.setVisibility(View.GONE);
			viewHolder.playButton.setVisibility(View.GONE);
			//显示添加按钮
			viewHolder.addButton.setVisibility(View.VISIBLE);
			
			//绑定点击事件
			viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Message 35 carries no data.
					Message m = new Message();
					m.what = 35;
					handler.sendMessage(m);
				}
			});
		}else{

			viewHolder.addButton.setVisibility(View.GONE);
			viewHolder.cover.setVisibility(View.VISIBLE);
			viewHolder.playButton.setVisibility(View.VISIBLE);
			// Copied to a final local so the click listeners below can capture it.
			final LinearLayout shadow = viewHolder.shadow;
			//加载图片
			viewHolder.cover.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(videos.get(position).getCoverPath())));
			// The audit notice shows only for audit state 1.
			viewHolder.audit.setVisibility(videos.get(position).getAuditState()==1 ? View.VISIBLE : View.GONE);
			//添加点击监听
			if(selectMode && hasAddButton){
				//简单选择模式
				final int index = position;
				// A tap marks the video selected and shows the shadow, and only then gives the
				// shadow a listener that undoes both. Each bind starts with the shadow hidden,
				// whatever the stored flag is.
				viewHolder.cover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						videos.get(index).setSelected(true);
						shadow.setVisibility(View.VISIBLE);

						shadow.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								videos.get(index).setSelected(false);
								shadow.setVisibility(View.GONE);
							}
						});
					}
				});
			}else{
				// Posts message 36 with the video index in arg1 and arg2; the Video for obj is
				// read from the list at tap time.
				final int index = position;
				viewHolder.cover.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//标准模式
						handler.obtainMessage(36, index, index, videos.get(index)).sendToTarget();
					}
				});
			}
		}
		
		return convertView;
	}
	
	/**
	 * A null list keeps the current videos, but the mode still changes and every cell is rebound.
	 */
	public void setVideos(List<Video> videos, boolean selectMode) {
		if(videos != null){
			
			this.videos = videos;
		}
		this.selectMode = selectMode;
		notifyDataSetChanged();
	}
	
    /**
     * Views of one cell, cached as the cell's tag.
     */
    class VideoViewHolder {
    	
    	RelativeLayout container;			//视图容器
    	SimpleDraweeView cover;				//视频封面
    	ImageView addButton;			//添加视频按钮
    	ImageView playButton;			//播放按钮
    	LinearLayout shadow;			//阴影视图
    	TextView audit;					//视频是否审核中
    }
}
