/*
 * Shows a swipeable full-screen gallery of the photos passed in the launching intent, starting at
 * a given index, with a counter, praise and comment counts, and a delete button for the owner. For
 * each page, the adapter asks Fresco to load the full picture with the thumbnail as a
 * low-resolution preview. A postprocessor scales the decoded bitmap and posts it to a main-thread
 * Handler, which moves it into a zoomable PhotoView and hides the Fresco view. The edited photo
 * list goes back to the caller as the result, and a successful delete finishes the activity.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.module.base.view.photoview.HackyViewPager;
import cn.pelderix.meetoftuhao.module.base.view.photoview.PhotoView;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicVideoPicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.callback.http.ApiResponse;
import frame.image.BitmapUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PhotoDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private LinearLayout backLayout;
	// 图集索引
	private TextView countText;
	// 大图
	private HackyViewPager viewPager;
	/**
	 * One inflated page per photo, at the same index as in photos; the adapter reuses these views
	 * instead of inflating on demand.
	 */
	private List<View> pageViews;
	private PhotoPagerAdapter pagerAdapter;
	private List<Pic> photos;
	/**
	 * Index of the page on screen; clicks, counters and delete all read the photo at this index.
	 */
	private int currentPosition;
	private LinearLayout praiseLayout;
	private LinearLayout commentLayout;
	private TextView praiseNum;
	private TextView commentNum;
	/**
	 * Only when true is the delete icon left visible.
	 */
	private boolean isMe = false;
	private ImageView deleteImage;
	/**
	 * 0 shows the bottom praise/comment bar; any other value hides it.
	 */
	private int showBottom = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent must carry a non-empty "listphoto" list and a "p" index inside it, since the
		// pager setup and updateCounters index into the list right away.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_photo_detail_page);
		photos = (ArrayList<Pic>) getIntent().getSerializableExtra("listphoto");
		currentPosition = getIntent().getIntExtra("p", 0);
		isMe = getIntent().getBooleanExtra("isMe", false);
		showBottom = getIntent().getIntExtra("showBottom", 0);

		bindViews();
		bindListeners();
		setupPager();
		// Called directly because the pager's listener is registered only after the first page is
		// selected, so onPageSelected does not fire for the starting page.
		updateCounters();
	}

	// ----------------初始化----------------------------------------
	private void bindViews() {
		backLayout = (LinearLayout) findViewById(R.id.yh_user_photo_detail_back_ly);
		countText = (TextView) findViewById(R.id.yh_user_photo_detail_top_tx);
		viewPager = (HackyViewPager) findViewById(R.id.yh_user_photo_detail_viewpager);
		praiseLayout = (LinearLayout) findViewById(R.id.yh_user_photo_detail_praise_ly);
		commentLayout = (LinearLayout) findViewById(R.id.yh_user_photo_detail_comment_ly);
		praiseNum = (TextView) findViewById(R.id.yh_user_photo_detail_praise_num);
		commentNum = (TextView) findViewById(R.id.yh_user_photo_detail_comment_num);
		deleteImage = (ImageView) findViewById(R.id.yh_user_photo_detail_del);
		// Reads showBottom, so the intent extras must be read before this runs.
		findViewById(R.id.yh_user_photo_detail_bottom_layout).setVisibility(
				showBottom == 0 ? View.VISIBLE : View.GONE);
		if (!isMe) {
			deleteImage.setVisibility(View.GONE);
		}
	}

	// ----------------初始化----------------------------------------
	private void bindListeners() {
		backLayout.setOnClickListener(this);
		praiseLayout.setOnClickListener(this);
		commentLayout.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
	}

	// ----------------初始化----------------------------------------
	private void setupPager() {
		// All page views are inflated up front, so memory grows with the photo count, but each
		// image loads only when its page is instantiated.
		pageViews = new ArrayList<View>();
		LayoutInflater layoutInflater = getLayoutInflater();
		for (int i = 0; i < photos.size(); i++) {
			View view = layoutInflater
					.inflate(R.layout.yh_user_photo_detail_page_item, null);
			pageViews.add(view);
		}
		// Keeps one page on each side alive; farther pages are removed by destroyItem and get a
		// fresh controller when they come back.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setPageMargin(1);
		pagerAdapter = new PhotoPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Set before the listener is attached, so the initial jump does not go through
		// onPageSelected.
		viewPager.setCurrentItem(currentPosition);
		viewPager.setOnPageChangeListener(this);
	}

	private void updateCounters() {
		// The position is shown 1-based: index 2 of 5 photos reads "3/5".
		countText.setText((currentPosition + 1) + "/" + photos.size());
		praiseNum.setText(String.valueOf(photos.get(currentPosition).getPraiseCount()));
		commentNum.setText(String.valueOf(photos.get(currentPosition).getCommentCount()));
	}

	class PhotoPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			System.out.println("pos:" + position);
			// Views come from pageViews rather than being inflated here, so a page destroyed
			// earlier is re-added in the same view object.
			View view = pageViews.get(position);
			ImageView loadingImageView = (ImageView) view
					.findViewById(R.id.yh_user_photo_detail_item_loading);
			PhotoView photoView = (PhotoView) view
					.findViewById(R.id.yh_user_photo_detail_item_img);
			final SimpleDraweeView draweeView = (SimpleDraweeView) view
					.findViewById(R.id.yh_user_photo_detail_item_sdvimg);
			// Made visible again on each instantiation because the Handler hides it once the
			// PhotoView has its bitmap.
			draweeView.setVisibility(View.VISIBLE);
			Uri uri = Uri.parse(ImageUrlUtils.getFullUrl(photos.get(position).getThumbUrl()));
			Uri uri2 = Uri.parse(ImageUrlUtils.getFullUrl(photos.get(position).getPicUrl()));
			// The full picture is decoded at no more than half the screen size and then passed
			// through BitmapPostprocessor.
			ImageRequest imageRequest = ImageRequestBuilder
					.newBuilderWithSource(uri2)
					.setResizeOptions(
							new ResizeOptions(MyApplication.phoneInfo.width / 2,
									MyApplication.phoneInfo.height / 2))
					.setPostprocessor(
							new BitmapPostprocessor(photoView, draweeView,
									loadingImageView)).build();
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
					.setControllerListener(
							new PhotoLoadListener(loadingImageView,
									draweeView, uri, photoView))
					.setLowResImageRequest(ImageRequest.fromUri(uri))
					.setImageRequest(imageRequest)
					.setOldController(draweeView.getController()).build();
			draweeView.setController(controller);

			container.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		class BitmapPostprocessor extends BasePostprocessor {
			private PhotoView photoView;
			private SimpleDraweeView draweeView;
			private ImageView loadingImageView;

			public BitmapPostprocessor(PhotoView photoView,
					SimpleDraweeView draweeView, ImageView loadingImageView) {
				this.photoView = photoView;
				this.draweeView = draweeView;
				this.loadingImageView = loadingImageView;
			}

			@Override
			public void process(Bitmap bitmap) {
				// Targets two thirds of the screen: on a 1080x1920 screen, 1080/3*2 = 720 and
				// 1920/3*2 = 1280, since integer division runs first.
				int viewWidth = MyApplication.phoneInfo.width / 3 * 2;
				int viewHeight = MyApplication.phoneInfo.height / 3 * 2;
				// If either side of the decoded bitmap is larger than maxImageSize, the longer
				// side's target becomes maxImageSize. For example, with a limit of 2048, a
				// 3000x2000 bitmap gets a width target of 2048 and keeps the height target of
				// 1280.
				if (bitmap.getWidth() > MyApplication.phoneInfo.maxImageSize
						|| bitmap.getHeight() > MyApplication.phoneInfo.maxImageSize) {
					if (bitmap.getWidth() > bitmap.getHeight()) {
						viewWidth = MyApplication.phoneInfo.maxImageSize;
					} else {
						viewHeight = MyApplication.phoneInfo.maxImageSize;
					}
				}
				Bitmap newBitmap = BitmapUtils.scaleBitmap(bitmap, viewWidth, viewHeight);
				// Views and bitmap are packed under fixed keys that handleMessage reads back. The
				// bitmap passed in is left unchanged; only the scaled copy leaves this method.
				ConcurrentHashMap<String, Object> msgObj = new ConcurrentHashMap<String, Object>();
				msgObj.put("pimg", photoView);
				msgObj.put("bitmap", newBitmap);
				msgObj.put("simg", draweeView);
				msgObj.put("limg", loadingImageView);
				// Posted to messageHandler so the view updates happen on the thread that created
				// the Handler, the activity's main thread.
				Message msg = messageHandler.obtainMessage(100, msgObj);
				msg.sendToTarget();
			}

			@Override
			public String getName() {
				return "redMeshPostprocessor";
			}
		}

		class PhotoLoadListener extends BaseControllerListener {
			private ImageView loadingImageView;
			private AnimationDrawable loadingAnimationDrawable;
			private SimpleDraweeView draweeView;
			private Uri oldUri;
			private PhotoView photoView;

			public PhotoLoadListener(ImageView loadingImageView,
					SimpleDraweeView draweeView, Uri oldUri, PhotoView photoView) {
				this.loadingImageView = loadingImageView;
				this.draweeView = draweeView;
				this.oldUri = oldUri;
				this.photoView = photoView;
				// The cast requires the loading ImageView's drawable to be an AnimationDrawable.
				loadingAnimationDrawable = (AnimationDrawable) loadingImageView
						.getDrawable();
				if (loadingImageView.getVisibility() == View.VISIBLE) {
					loadingAnimationDrawable.start();
				}
			}

			@Override
			public void onFinalImageSet(String id,
					Object imageInfo, Animatable anim) {
				applyFinalImage(id, (ImageInfo) imageInfo, anim);
			}

			public void applyFinalImage(String id, ImageInfo imageInfo,
					Animatable animatable) {
				// The spinner stops once Fresco sets the final image; the PhotoView swap happens
				// separately through the postprocessor message.
				loadingAnimationDrawable.stop();
				loadingImageView.setVisibility(View.GONE);
			}

			// 大图加载失败时改为加载小图
			@Override
			public void onFailure(String id, Throwable throwable) {
				loadingAnimationDrawable.stop();
				loadingImageView.setVisibility(View.GONE);
				// Retries with the thumbnail URI, using the same resize and postprocessor, so a
				// thumbnail that loads still ends up in the PhotoView. The new controller has no
				// listener, so a second failure gets no further fallback.
				ImageRequest useRequest = ImageRequestBuilder
						.newBuilderWithSource(oldUri)
						.setResizeOptions(
								new ResizeOptions(MyApplication.phoneInfo.width / 2, MyApplication.phoneInfo.height / 2))
						.setPostprocessor(new BitmapPostprocessor(photoView, draweeView, loadingImageView)).build();
				AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
						.setImageRequest(useRequest).setOldController(draweeView.getController()).build();
				draweeView.setController(ctrl);
			}
		}
	}

	private Handler messageHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Only what == 100 is handled, the code sent by BitmapPostprocessor.
			if (msg.what == 100) {
				ConcurrentHashMap<String, Object> dataMap = (ConcurrentHashMap<String, Object>) msg.obj;
				if (dataMap != null) {
					PhotoView theView = (PhotoView) dataMap.get("pimg");
					Bitmap bitmap = (Bitmap) dataMap.get("bitmap");
					// The drawee is cleared and hidden only once the PhotoView has a bitmap, so
					// the zoomable view replaces it on screen.
					if (theView != null && bitmap != null) {
						theView.setImageBitmap(bitmap);
						SimpleDraweeView draweeView = (SimpleDraweeView) dataMap
								.get("simg");
						if(null != draweeView){
							draweeView.setImageBitmap(null);
							draweeView.setVisibility(View.GONE);							
						}
					}
					// The spinner is stopped whether or not the bitmap arrived.
					ImageView loadingImageView = (ImageView) dataMap.get("limg");
					if (loadingImageView != null) {
						AnimationDrawable animationDrawable = (AnimationDrawable) loadingImageView.getDrawable();
						animationDrawable.stop();
						loadingImageView.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yh_user_photo_detail_back_ly:
			// The result is set before finish so the caller gets the list, including any counts
			// updated from the detail screen.
			setPhotoListResult();
			finish();
			break;
		case R.id.yh_user_photo_detail_comment_ly:
		case R.id.yh_user_photo_detail_praise_ly:
			// Wraps the current photo in a one-item Dynamic list for the detail screen.
			Pic pic = photos.get(currentPosition);
			List<Dynamic> listDynamic = new ArrayList<Dynamic>();
			Dynamic dynamic = new Dynamic();
			dynamic.setDynamicId(pic.getDynamicId());
			// The photo id goes into createTime so onActivityResult can match photos with no
			// dynamic id.
			dynamic.setCreateTime(pic.getId());
			dynamic.setSex(1);
			dynamic.setScore(1);
			// Praise goes into commentCount and comments into likeCount; onActivityResult reads
			// them back in the same crossed way, so each count returns to its own field.
			dynamic.setCommentCount(pic.getPraiseCount());
			dynamic.setLikeCount(pic.getCommentCount());
			ArrayList<MultiPictureBean> pictures = new ArrayList<>();
			MultiPictureBean multiPictureBean = new MultiPictureBean();
			multiPictureBean.setUrl(pic.getPicUrl());
			multiPictureBean.setThumbUrl(pic.getThumbUrl());
			multiPictureBean.setPicType(pic.getPicType());
			pictures.add(multiPictureBean);
			dynamic.setPictures(pictures);
			listDynamic.add(dynamic);
			Intent i = new Intent(getSelf(),
					DynamicVideoPicDetailActivity.class);
			i.putExtra("dynamic", (Serializable) listDynamic);
			i.putExtra("p", 0);
			startActivityForResult(i, 551);
			break;
		case R.id.yh_user_photo_detail_del:
			final List<String> params = new ArrayList<String>();
			final List<String> pics = new ArrayList<String>();
			// Only the photo on screen is sent for deletion, and only after the dialog is
			// confirmed.
			pics.add("" + photos.get(currentPosition).getId());
			PromptDialog promptDialog = new PromptDialog(getSelf(), R.style.Dialog);
			promptDialog.setTopPrompt("确定要删除吗?");
			promptDialog.setListener(new PromptDialog.OnConfirmListener() {
				@Override
				public void onConfirm() {
					showLoadingDialog("dele");
					// Flag 223 sends the reply to the delete branch of onResponse.
					ApiRequest.deletePhotos(params, pics).send(getSelf(), 223, "dele");
				}
			});
			promptDialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResponse(ApiResponse response, int flag) {
		// Closes the loading dialog for any response before the flag is checked.
		dismissDialog();
		JSONObject json = response.getJson();
		Logger.d("json", json.toString());
		if (flag == 223) {
			// 删除相册图片
			if (json.optInt("ret") == 0) {
				showToast2("删除成功");
				// The photo is removed locally before the list is returned, so the caller sees the
				// deletion without reloading.
				photos.remove(currentPosition);
				setPhotoListResult();
				finish();
			} else {
				showToast2(json.optString("msg"));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// 动态详情点赞回调
		if (requestCode == 551) {
			// The detail screen returns a list whose first Dynamic holds the updated counts.
			ArrayList<Dynamic> listDate = (ArrayList<Dynamic>) data
					.getSerializableExtra("dynamic");
			Dynamic dynamic = listDate.get(0);
			// A photo matches when it has a positive dynamic id equal to the returned one, or when
			// its id equals the createTime set in onClick, both compared as strings. Every match
			// is updated, not only the current photo.
			for (Pic pic : photos) {
				if ((safeLong(pic.getDynamicId()) > 0 && pic.getDynamicId().equals(
						dynamic.getDynamicId()))
						|| ("" + pic.getId())
								.equals("" + dynamic.getCreateTime())) {
					pic.setPraiseCount(dynamic.getCommentCount());
					pic.setCommentCount(dynamic.getLikeCount());
				}
			}
			// Refreshes the labels in case the photo on screen was one of those updated.
			updateCounters();
		}
	}

	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// The result is set for every key event, so the list is in place whenever the base handler
		// closes the screen.
		setPhotoListResult();
		return super.handleKeyDown(keyCode, event);
	}

	public void setPhotoListResult() {
		Intent intent = new Intent();
		intent.putExtra("listphoto", (Serializable) photos);
		setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * Treats a null id as 0, which fails the "> 0" test, so photos without a dynamic id are
	 * matched only by photo id.
	 */
	private long safeLong(Long value) {
		if (value == null) {
			value = 0l;
		}
		return Long.valueOf(value);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (viewPager != null) {
			// Redraws the pager on every scroll frame while a swipe is in progress.
			viewPager.invalidate();
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentPosition in step with the page on screen, which the click handlers and
		// counters depend on.
		currentPosition = position;
		updateCounters();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

}
