package cn.pelderix.meetoftuhao.module.dynamic.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看图，左右翻页，点图关闭。canDelete 时（发布页预览本地图片）多一个删除键，
 * 删除时给 handler 发 115，arg1 为图片的位置。
 */
public class PhotoDetailDialog extends Dialog {
	private final Handler handler;
	private final boolean canDelete;
	private final List<MultiPictureBean> photos = new ArrayList<MultiPictureBean>();
	private int index;
	private ViewPager pager;
	private TextView indexText;

	public PhotoDetailDialog(Context context, Handler handler, boolean canDelete) {
		super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		this.handler = handler;
		this.canDelete = canDelete;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_dynamic_photo_detail_dialog);
		pager = (ViewPager) findViewById(R.id.photo_detail_vp);
		indexText = (TextView) findViewById(R.id.photo_detail_index_tx);
		View deleteButton = findViewById(R.id.photo_detail_delete_tx);
		deleteButton.setVisibility(canDelete ? View.VISIBLE : View.GONE);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (handler != null) {
					handler.obtainMessage(115, pager.getCurrentItem(), 0).sendToTarget();
				}
				dismiss();
			}
		});
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				index = position;
				showIndex();
			}
		});
	}

	/** 要看的图和先显示的那张 */
	public void setPhotos(int index, List<MultiPictureBean> photos) {
		this.photos.clear();
		if (photos != null) this.photos.addAll(photos);
		this.index = Math.max(0, Math.min(index, this.photos.size() - 1));
	}

	@Override
	public void show() {
		super.show();
		pager.setAdapter(new PhotoAdapter());
		pager.setCurrentItem(index);
		showIndex();
	}

	private void showIndex() {
		indexText.setText(photos.isEmpty() ? "" : (index + 1) + "/" + photos.size());
	}

	private static Uri uriOf(MultiPictureBean photo) {
		if (photo.getPath() != null && photo.getPath().length() > 0) {
			return Uri.fromFile(new File(photo.getPath()));
		}
		return Uri.parse(ImageUrlUtils.getFullUrl(photo.getUrl()));
	}

	private class PhotoAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SimpleDraweeView image = new SimpleDraweeView(getContext());
			image.setImageURI(uriOf(photos.get(position)));
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
			container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
