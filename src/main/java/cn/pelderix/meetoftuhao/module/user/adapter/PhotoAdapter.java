/*
 * Shows a list of photos three to a row, with an optional add-photo cell first, and reports what
 * the user does through a Handler. getCount and getView share one index mapping. With the add
 * button, row r starts at photo index 3r-1, so row 0 holds the add cell followed by photos 0 and
 * 1; without it, row r starts at 3r. bindPhoto fills one cell and, depending on mode, either
 * toggles the photo's selected flag in place or posts message 34; the add cell posts message 33.
 * setPics swaps the list and the mode, then rebinds.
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
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频、相册页面引用的相册Adapter
 */
public class PhotoAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;																		//Inflater
	private Handler handler;																				//Handler
	
	private List<Pic> pics = new ArrayList<Pic>();															//相片信息集合
	/**
	 * Side length in pixels of each square cell, fixed at construction from the screen width.
	 */
	private int itemWidth;																					//每一Item的宽度
	/**
	 * Takes effect only when hasAddButton is also true; see bindPhoto.
	 */
	private Boolean selectMode = false;																		//是否开启简单选择模式
	/**
	 * Must not be null, because getCount and getView unbox it.
	 */
	private Boolean hasAddButton = false;																	//是否有添加按钮
	
	public PhotoAdapter(Handler handler, Context context, List<Pic> pics, Boolean selectMode, Boolean hasAddButton){
		inflater = LayoutInflater.from(context);
		this.handler = handler;

		this.selectMode = selectMode;
		this.hasAddButton = hasAddButton;

		if(pics != null){
			// The caller's list is kept by reference, so later changes to it appear after the next
			// notifyDataSetChanged; a null list leaves the empty default.
			this.pics = pics;
		}

		//计算宽度
		DisplayInfo phoneInfo = MyApplication.phoneInfo;
		// Leaves 20dp for margins and splits the rest in three; e.g. a width of 1080 with
		// dpToPx(20) returning 60 gives (1080 - 60)/3 = 340.
		itemWidth = (phoneInfo.width - phoneInfo.dpToPx(20))/3;
	}
	
	@Override
	public int getCount() {
		// An empty list gives no rows at all, so the add cell appears only once there is at least
		// one photo.
		if(pics.size() > 0){
			if(hasAddButton){

				// Reserves one extra cell for the add button and rounds up: 5 photos plus the
				// button make 6 cells, and (5+3)/3 = 2 rows.
				return (pics.size()+3)/3;
			}else{
				// Plain round-up: 4 photos give (4+2)/3 = 2 rows.
				return (pics.size()+2)/3;
			}
		}else{
			return pics.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the row position, not a Pic.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final PhotoViewHolder viewHolder;
		
		//初始化ViewHolder
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.yh_user_videoandphoto_photo, null);
			viewHolder = new PhotoViewHolder();
			
			viewHolder.leftContainer = (RelativeLayout)convertView.findViewById(R.id.user_videoandphoto_photo_photo_rl_left);
			viewHolder.leftPhoto = (SimpleDraweeView)convertView.findViewById(R.id.user_videoandphoto_photo_photo_img_left);
			viewHolder.leftAddPhoto = (ImageView)convertView.findViewById(R.id.user_videoandphoto_photo_addphoto_img_left);
			viewHolder.leftShadow = (LinearLayout)convertView.findViewById(R.id.user_videoandphoto_photo_shadow_ly_left);
			viewHolder.leftAudit = (TextView)convertView.findViewById(R.id.user_videoandphoto_photo_audit_tv_left);
			
			viewHolder.centerContainer = (RelativeLayout)convertView.findViewById(R.id.user_videoandphoto_photo_photo_rl_center);
			viewHolder.centerPhoto = (SimpleDraweeView)convertView.findViewById(R.id.user_videoandphoto_photo_photo_img_center);
			viewHolder.centerAddPhoto = (ImageView)convertView.findViewById(R.id.user_videoandphoto_photo_addphoto_img_center);
			viewHolder.centerShadow = (LinearLayout)convertView.findViewById(R.id.user_videoandphoto_photo_shadow_ly_center);
			viewHolder.centerAudit = (TextView)convertView.findViewById(R.id.user_videoandphoto_photo_audit_tv_center);
			
			viewHolder.rightContainer = (RelativeLayout)convertView.findViewById(R.id.user_videoandphoto_photo_photo_rl_right);
			viewHolder.rightPhoto = (SimpleDraweeView)convertView.findViewById(R.id.user_videoandphoto_photo_photo_img_right);
			viewHolder.rightAddPhoto = (ImageView)convertView.findViewById(R.id.user_videoandphoto_photo_addphoto_img_right);
			viewHolder.rightShadow = (LinearLayout)convertView.findViewById(R.id.user_videoandphoto_photo_shadow_ly_right);
			viewHolder.rightAudit = (TextView)convertView.findViewById(R.id.user_videoandphoto_photo_audit_tv_right);
			
			//设置子视图宽度
			viewHolder.leftContainer.getLayoutParams().width = itemWidth;
			// Together with the width set above, this makes every cell a square of itemWidth; it
			// runs only at inflation because the size never changes afterwards.
			viewHolder.leftContainer.getLayoutParams().height = itemWidth;
			viewHolder.centerContainer.getLayoutParams().width = itemWidth;
			viewHolder.centerContainer.getLayoutParams().height = itemWidth;
			viewHolder.rightContainer.getLayoutParams().width = itemWidth;
			viewHolder.rightContainer.getLayoutParams().height = itemWidth;
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (PhotoViewHolder) convertView.getTag();
		}
		
		if(hasAddButton){

			// Turns the row into the index of its left cell: with the add button, row 0 gives -1
			// (the add cell) and row 1 gives 2.
			position = position * 3 - 1;
		}else{
			// Without the add button, the left cell of row r is photo 3r.
			position = position * 3;
		}

		//绑定左边相片
		if(position < 0){

			// A negative index occurs only in row 0 with the add button, and there the left cell
			// shows the add button instead of a photo.
			viewHolder.leftShadow.setVisibility(View.GONE);
			viewHolder.leftPhoto.setVisibility(View.GONE);
			viewHolder.leftAddPhoto.setVisibility(View.VISIBLE);
			//绑定添加相片点击事件
			viewHolder.leftAddPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Message 33 carries no data.
					Message m = new Message();
					m.what = 33;
					handler.sendMessage(m);
				}
			});

		}else{

			// Here the left index is always inside the list, because getCount's rounding never
			// makes a row whose left cell lies past the end.
			viewHolder.leftPhoto.setVisibility(View.VISIBLE);
			viewHolder.leftAddPhoto.setVisibility(View.GONE);
			bindPhoto(position, viewHolder.leftPhoto, viewHolder.leftAudit, viewHolder.leftShadow);
		}

		//绑定中间相片
		if(position+1 >= pics.size()){

			// GONE when the row has no second photo; e.g. with 4 photos and no add button, row 1
			// starts at index 3 and 3+1 = 4 is past the end.
			viewHolder.centerContainer.setVisibility(View.GONE);
		}else{

			// Shown again in case this recycled row had the cell hidden.
			viewHolder.centerContainer.setVisibility(View.VISIBLE);
			viewHolder.centerAddPhoto.setVisibility(View.GONE);
			bindPhoto(position + 1, viewHolder.centerPhoto, viewHolder.centerAudit, viewHolder.centerShadow);
		}

		//绑定右边相片
		if(position+2 >= pics.size()){

			// The right cell is hidden the same way when index + 2 passes the end.
			viewHolder.rightContainer.setVisibility(View.GONE);
		}else{

			viewHolder.rightContainer.setVisibility(View.VISIBLE);
			viewHolder.rightAddPhoto.setVisibility(View.GONE);
			bindPhoto(position + 2, viewHolder.rightPhoto, viewHolder.rightAudit, viewHolder.rightShadow);
		}
		return convertView;
	}

	/**
	 * 绑定相片方法
	 */
	private void bindPhoto(final int index,
						   SimpleDraweeView pv,
						   TextView tv,
						   final LinearLayout shadow){

		// Callers pass only indices that the getView checks or getCount's rounding keep inside the
		// list.
		final Pic pic = pics.get(index);

		// The shadow follows the stored selected flag, so a recycled cell shows the right
		// selection.
		if(pic.isSelected()){
			shadow.setVisibility(View.VISIBLE);
		}else{
			shadow.setVisibility(View.GONE);
		}

		//加载图片
		pv.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(pic.getPath())));
		// The audit notice shows only for audit state 1.
		tv.setVisibility(pic.getAuditState()==1 ? View.VISIBLE : View.GONE);

		//添加点击监听
		if(selectMode && hasAddButton){
			//简单选择模式
			pv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selection changes the Pic in place and sends nothing to the handler; the
					// choice lives only in the Pic's selected flag.
					pic.setSelected(true);
					shadow.setVisibility(View.VISIBLE);
				}
			});

			// Once a photo is selected the shadow covers it, so tapping the shadow is how the
			// selection is undone.
			shadow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					pic.setSelected(false);
					shadow.setVisibility(View.GONE);
				}
			});
		}else{
			// Standard mode, used whenever selectMode or hasAddButton is false; it posts message
			// 34 with the photo index in both arg1 and arg2 and the Pic as obj.
			pv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//标准模式
					handler.obtainMessage(34, index, index, pic).sendToTarget();
				}
			});
		}
	}
	
	/**
	 * A null list keeps the current photos, but the mode still changes and every row is rebound.
	 */
	public void setPics(List<Pic> pics, boolean selectMode) {
		if(pics != null){
			
			this.pics = pics;
		}
		this.selectMode = selectMode;
		notifyDataSetChanged();
	}
	
    /**
     * Views of one three-cell row, cached as the row's tag.
     */
    class PhotoViewHolder {
    	
    	private RelativeLayout leftContainer;			//左边视图容器
    	private SimpleDraweeView leftPhoto;					//左边相片
    	private ImageView leftAddPhoto;					//左边添加相片按钮
    	private LinearLayout leftShadow;					//左边阴影
    	private TextView leftAudit;						//左边相片审核提示
    	
    	private RelativeLayout centerContainer;			//中间视图容器
    	private SimpleDraweeView centerPhoto;				//中间相片
    	private ImageView centerAddPhoto;				//中间添加相片按钮
    	private LinearLayout centerShadow;				//中间阴影
    	private TextView centerAudit;					//中间相片审核提示
    	
    	private RelativeLayout rightContainer;			//右边视图容器
    	private SimpleDraweeView rightPhoto;				//右边相片
    	private ImageView rightAddPhoto;				//右边添加相片按钮
    	private LinearLayout rightShadow;				//右边阴影
    	private TextView rightAudit;					//右边相片审核提示

    }
}
