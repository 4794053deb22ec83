/*
 * Shows the users who praised a dynamic as a grid of avatars, six per list row, on top of a paged
 * list base adapter. getCount turns the user count into a row count, and getView fills the six
 * slots of a row from consecutive indexes. bindItem loads each avatar, shows or hides the VIP
 * label, and wires a click that opens either the current user's own home or another user's home.
 * Row height and avatar decode size share one value derived from the screen width.
 */
package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import frame.image.FrescoHelper;
import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class DynamicPraiseAdapter extends PageAdapter<User> {
	/**
	 * Side length of each square cell, from the screen width split into six columns; e.g. width
	 * 1080 gives (1080 - 5) / 6 = 179 pixels.
	 */
	private int itemHeight;

	public DynamicPraiseAdapter(Context context, PageList<User> user) {
		super(context, user);
		this.context = context;
		itemHeight = (MyApplication.phoneInfo.width - 5) / 6;
	}

	@Override
	public int getCount() {
		// Ceiling division of users by six: 13 users give (13 + 5) / 6 = 3 rows, 12 users give 2,
		// and none give 0.
		return (pageList.size() + 5) / 6;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_dynamic_praise_item, null);
			holder.firstLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_first_rl);
			holder.secondLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_second_rl);
			holder.thirdLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_third_rl);
			holder.fourthLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_fourth_rl);
			holder.fifthLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_fifth_rl);
			holder.sixthLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_praise_sixth_rl);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_praise_item_ly);
			// The row height is set only when the view is first inflated; recycled rows keep it.
			holder.rowLayout.getLayoutParams().height = itemHeight;

			holder.firstImage = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_first_img);
			holder.secondImage = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_second_img);
			holder.thirdImage = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_third_img);
			holder.fourthImage = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_fourth_img);
			holder.fifthImage = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_fifth_img);
			holder.sixthImage = (SimpleDraweeView) convertView.findViewById(R.id.dynamic_praise_sixth_img);

			holder.firstVipImage = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_first_Img);
			holder.secondVipImage = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_second_Img);
			holder.thirdVipImage = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_third_Img);
			holder.fourthVipImage = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_fourth_Img);
			holder.fifthVipImage = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_fifth_Img);
			holder.sixthVipImage = (ImageView) convertView.findViewById(R.id.dynamic_praise_vip_sixth_Img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Index in the page list of the first user in this row; row 2 starts at index 12.
		int lastPosition = position * 6;
		// The first slot is bound without a bounds check, because every counted row holds at least
		// one user.
		bindItem(lastPosition, holder.firstImage, holder.firstLayout, holder.firstVipImage);

		// Each later slot is hidden once its index passes the end of the list. With 13 users, row
		// 2 shows only its first avatar, since indexes 13 and above are out of range. The VISIBLE
		// branch is needed to bring back slots that were hidden when this recycled row last showed
		// a shorter row.
		if (lastPosition + 1 >= pageList.size()) {
			holder.secondImage.setVisibility(View.GONE);
		} else {
			holder.secondImage.setVisibility(View.VISIBLE);
			bindItem(lastPosition + 1, holder.secondImage, holder.secondLayout, holder.secondVipImage);
		}

		if (lastPosition + 2 >= pageList.size()) {
			holder.thirdImage.setVisibility(View.GONE);
		} else {
			holder.thirdImage.setVisibility(View.VISIBLE);
			bindItem(lastPosition + 2, holder.thirdImage, holder.thirdLayout, holder.thirdVipImage);
		}

		if (lastPosition + 3 >= pageList.size()) {
			holder.fourthImage.setVisibility(View.GONE);
		} else {
			holder.fourthImage.setVisibility(View.VISIBLE);
			bindItem(lastPosition + 3, holder.fourthImage, holder.fourthLayout, holder.fourthVipImage);
		}

		if (lastPosition + 4 >= pageList.size()) {
			holder.fifthImage.setVisibility(View.GONE);
		} else {
			holder.fifthImage.setVisibility(View.VISIBLE);
			bindItem(lastPosition + 4, holder.fifthImage, holder.fifthLayout, holder.fifthVipImage);
		}

		if (lastPosition + 5 >= pageList.size()) {
			holder.sixthImage.setVisibility(View.GONE);
		} else {
			holder.sixthImage.setVisibility(View.VISIBLE);
			bindItem(lastPosition + 5, holder.sixthImage, holder.sixthLayout, holder.sixthVipImage);
		}
		return convertView;
	}

	/**
	 * Binds one user to one grid cell: avatar, VIP label and click target. pos must be a valid
	 * index into the page list.
	 */
	private void bindItem(int pos, SimpleDraweeView image, RelativeLayout layout, ImageView vipImg) {
		final User user = getPageItem(pos);

		Uri uri = Uri.parse(ImageUrlUtils.getFullUrl(user.getAvatar()));
		// The avatar is requested at the cell's own size, so the image is decoded no larger than
		// it is drawn.
		DraweeController controller = FrescoHelper.buildController(image, uri, itemHeight, itemHeight);
		image.setController(controller);

		Integer vipLevel = user.getVipLevel();
		// A null VIP level counts as no VIP. The label shows only for a level above zero and is
		// hidden otherwise, so a recycled cell does not keep a previous user's label.
		if(vipLevel != null && vipLevel > 0){
			vipImg.setVisibility(View.VISIBLE);
			vipImg.setBackgroundResource(R.drawable.vip_label_vip);
		}else{
			vipImg.setVisibility(View.GONE);
		}

		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The tapped user's id is saved as a string before any navigation, in every
				// branch.
				SharedPrefsUtil.saveAppString("personaldetail_tu_id", user.getUserId() + "");
				// With no logged-in user, the tap leads to the home screen instead of a profile.
				if (MyApplication.user == null) {
					Navigator.open(context, HomeActivity.class);
				} else {
					// Ids are compared as long values, because comparing two boxed Long objects
					// with == would test identity rather than value.
					if (user.getUserId().longValue() == MyApplication.user.getUserId().longValue()) {
						intent.setClass(context, MeHomeActivity.class);
						context.startActivity(intent);
					} else {
						// For another user, the id is also stored as a long under its own key
						// before the other user's home is opened.
						SharedPrefsUtil.saveAppLong("othersHome_userId", user.getUserId());
						intent.setClass(context, OthersHomeActivity.class);
						context.startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches the views of one row: six cell layouts, six avatars and six VIP labels, plus the row
	 * container whose height is fixed to the cell size.
	 */
	public static class ViewHolder {
		public RelativeLayout firstLayout;
		public RelativeLayout secondLayout;
		public RelativeLayout thirdLayout;
		public RelativeLayout fourthLayout;
		public RelativeLayout fifthLayout;
		public RelativeLayout sixthLayout;

		public LinearLayout rowLayout;

		public SimpleDraweeView firstImage;
		public SimpleDraweeView secondImage;
		public SimpleDraweeView thirdImage;
		public SimpleDraweeView fourthImage;
		public SimpleDraweeView fifthImage;
		public SimpleDraweeView sixthImage;

		public ImageView firstVipImage;
		public ImageView secondVipImage;
		public ImageView thirdVipImage;
		public ImageView fourthVipImage;
		public ImageView fifthVipImage;
		public ImageView sixthVipImage;
	}

	/**
	 * Users are keyed by their id as a string.
	 */
	@Override
	public String getItemKey(User item) {
		return item.getUserId() + "";
	}

	/**
	 * No section name is given for this adapter.
	 */
	@Override
	public String getSectionName() {
		return null;
	}

	/**
	 * The cache name is the page list's title.
	 */
	@Override
	public String getCacheName() {
		return getPageList().title;
	}
}
