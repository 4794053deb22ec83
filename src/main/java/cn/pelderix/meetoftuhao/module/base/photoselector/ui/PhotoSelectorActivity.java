/*
 * Lets the user pick images from local albums: one in single mode or up to four in multi mode,
 * chosen by the boolean extra "multiselect". onCreate wires the views, then PhotoLoader fills the
 * photo grid and the album list asynchronously through photosCallback and albumsCallback. The grid
 * adapter reports taps to messageHandler, where what 333 selects a photo and 444 unselects a path.
 * selectedPaths holds the running choice and is returned as "filePath" or "pathList". Tapping the
 * title slides an album list over the grid, and choosing an album reloads the grid from that
 * bucket; folderOpen tracks the list so back and outside taps close it first.
 */
package cn.pelderix.meetoftuhao.module.base.photoselector.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.module.base.photoselector.loader.PhotoLoader;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.AlbumModel;
import cn.pelderix.meetoftuhao.module.base.photoselector.model.PhotoModel;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 从本地图库选择图片的activity
 *
 */
public class PhotoSelectorActivity extends BaseActivity implements AdapterView.OnItemClickListener{


	private LinearLayout backButton;
	private LinearLayout titleLayout;
	private TextView titleText;
	private ImageView arrowImage;
	
	private RelativeLayout bottomLayout;
	private TextView choiceNumText;
	private LinearLayout finishLayout;
	
	private RelativeLayout folderFloatLayout;
	private RelativeLayout folderBgLayout;
	
	private GridView gridView;
	private PhotoGridAdapter photoAdapter;
	private ListView folderListView;
	private AlbumAdapter albumAdapter;
	
	private TextView nullText;
	
	private TranslateAnimation showAnimation;
	private TranslateAnimation hideAnimation;

	private PhotoLoader loader;
	
	/**
	 * Set in onCreate to a third of the screen width minus dpToPx(20); for example, width 1080
	 * with dpToPx(20)=60 gives 340. It sizes the grid items and the image-loader caches.
	 */
	private int columnWidth;           //gridview中一个item的宽度
	
	private boolean multiSelect;
	
	/**
	 * Seeded from the "pathList" extra in multi mode, then grown and shrunk by messageHandler and
	 * returned on finish. Photo paths are matched against it to restore check marks.
	 */
	private ArrayList<String> selectedPaths = new ArrayList<String>();
	
	/**
	 * True from openFolderList until closeFolderList. It is set before the animation starts, so
	 * repeated taps toggle against the target state.
	 */
	private boolean folderOpen = false;
	
	private Handler messageHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what) {
			
			// 选中一张照片
			case 333:
				
				PhotoModel photo = (PhotoModel) msg.getData().get("photo");
				
				// Single mode returns the path at once and ends the activity, so the check mark is
				// never shown.
				if (!multiSelect) {
					
					Intent intent = new Intent();
					intent.putExtra("filePath", photo.getPath());
					PhotoSelectorActivity.this.setResult(RESULT_OK, intent);
					PhotoSelectorActivity.this.finish();
					
				} else {
					
					//如果超过4张，就不再增加
					if (selectedPaths.size() >= 4) {
						showToast2("您最多只能添加 4 张照片");
					} else {
						
						LinearLayout checkMark = (LinearLayout) msg.obj;
						
						photo.setChecked(true);
						checkMark.setVisibility(View.VISIBLE);
						
						selectedPaths.add(photo.getPath());

						// The label shows the count out of four, for example "2/4".
						choiceNumText.setText(selectedPaths.size() + "/4");
						
					}
				}
				
		        break;
		        
			// 取消选中一张照片
			case 444:
				// ArrayList.remove(Object) drops the first equal path; an absent path leaves the
				// list and label unchanged.
				String path = (String) msg.obj;
				selectedPaths.remove(path);
				choiceNumText.setText(selectedPaths.size() + "/4");
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_base_choice_photo);

		DisplayInfo phoneInfo = MyApplication.phoneInfo;
		columnWidth = (phoneInfo.width - phoneInfo.dpToPx(5*4))/3;
		// Must come after columnWidth is set, because the loader configuration sizes its caches
		// from it.
		initImageLoader();
		
		loader = new PhotoLoader(getApplicationContext());
		
		nullText = (TextView) findViewById(R.id.nullTx);
		
		backButton = (LinearLayout) findViewById(R.id.top_default_back_ll);
		titleLayout = (LinearLayout) findViewById(R.id.top_default_center_ly);
		titleText = (TextView) findViewById(R.id.top_default_center_tx);
		arrowImage = (ImageView) findViewById(R.id.top_default_center_img);
		gridView = (GridView) findViewById(R.id.photo_choice_girdview);
		bottomLayout = (RelativeLayout) findViewById(R.id.photo_choice_bottom_rl);
		finishLayout = (LinearLayout) findViewById(R.id.photo_choice_finish_ly);
		choiceNumText = (TextView) findViewById(R.id.photo_choice_choice_num_tx);
		
		folderFloatLayout = (RelativeLayout) findViewById(R.id.photo_folder_float_rl);
		folderBgLayout = (RelativeLayout) findViewById(R.id.photo_folder_float_bg_rl);
		folderListView = (ListView) findViewById(R.id.photo_folder_listview);
		
		// The album list takes 4/7 of phoneInfo.height in integer math; for example, 1920 gives
		// 1097.
		folderListView.getLayoutParams().height = MyApplication.phoneInfo.height * 4 / 7;
		
		initAnimations();
		
		titleText.setMaxWidth(MyApplication.phoneInfo.width/2);
		// Matches the aggregate album's name, which onItemClick compares against to load all
		// photos.
		titleText.setText("全部照片");

		multiSelect = getIntent().getBooleanExtra("multiselect", false);

		if (multiSelect) {
			bottomLayout.setVisibility(View.VISIBLE);
			List<String> tempList = getIntent().getStringArrayListExtra("pathList");
			// A missing or empty extra leaves selectedPaths empty and the label at "0/4".
			if (tempList != null && !tempList.isEmpty()) {
				selectedPaths.addAll(tempList);
			}
			choiceNumText.setText(selectedPaths.size() + "/4");

			finishLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Finishing with nothing chosen reports RESULT_CANCELED and no intent.
					if (selectedPaths.isEmpty()) {
						setResult(RESULT_CANCELED);
					} else {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("pathList", selectedPaths);
			            setResult(RESULT_OK, intent);
					}
					
		            finish();
				}

			});
		} else {
			bottomLayout.setVisibility(View.GONE);
		}
		
		folderBgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (folderOpen) {
					closeFolderList(folderListView);
				}
			}
			
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back closes the album list first and only finishes when the list is already
				// closed.
				if (folderOpen) {
					closeFolderList(folderListView);
				} else {
					finish();
				}
			}
			
		});
		
		titleLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!folderOpen) {
					openFolderList(folderListView);
				} else {
					closeFolderList(folderListView);
				}
			}
			
		});
		
		folderListView.setOnItemClickListener(this);
		
		// Both adapters start empty and the callbacks fill them, so they must exist before the
		// loads below start; the grid adapter gets messageHandler to report taps.
		photoAdapter = new PhotoGridAdapter(getApplicationContext(), 
				new ArrayList<PhotoModel>(), messageHandler, columnWidth);
		gridView.setAdapter(photoAdapter);
		
		albumAdapter = new AlbumAdapter(getApplicationContext(),
				new ArrayList<AlbumModel>());
		folderListView.setAdapter(albumAdapter);
		folderListView.setOnItemClickListener(this);

		// The two loads run on separate threads, so either callback may run first.
		loader.loadPhotos(photosCallback);
		loader.loadAlbums(albumsCallback);
		

	}


	/**
	 * Builds image-loader display options and a configuration sized from columnWidth, then passes
	 * it to ImageLoader.getInstance(). It needs columnWidth set first.
	 */
	private void initImageLoader() {

		DisplayImageOptions options =
				new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_picture_loading)
						.showImageOnFail(R.drawable.ic_picture_loadfailed).cacheInMemory(true)
						.cacheOnDisk(true).resetViewBeforeLoading(true).considerExifParams(false)
						.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		// LIFO serves the newest image requests first. The memory cache holds 2 * 1024 * 1024 =
		// 2097152 bytes, and the second defaultDisplayImageOptions call replaces the first, so
		// options is the default.
		ImageLoaderConfiguration config =
				new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(columnWidth, columnWidth)
						.diskCacheExtraOptions(columnWidth, columnWidth, null)
						.threadPoolSize(5)
						.threadPriority(5)
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024))
						.memoryCacheSize(2 * 1024 * 1024)
						.memoryCacheSizePercentage(13)


						.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(StorageUtils.getCacheDirectory(this, true)))
						.diskCacheSize(50 * 1024 * 1024)
						.diskCacheFileCount(100)
						.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator())
						.imageDownloader(new com.nostra13.universalimageloader.core.download.BaseImageDownloader(this))
						.imageDecoder(new com.nostra13.universalimageloader.core.decode.BaseImageDecoder(false))
						.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
						.defaultDisplayImageOptions(options).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	
	private PhotosCallback photosCallback = new PhotosCallback() {

		@Override
		public void onPhotosLoaded(List<PhotoModel> photos) {
			// A null or empty result leaves the grid's previous items unchanged.
			if (photos == null || photos.isEmpty()) {
				nullText.setVisibility(View.GONE);
			} else {
				for (PhotoModel p : photos) {
					// Restores check marks for paths chosen earlier or passed in, because each
					// load builds fresh models with checked false.
					if (selectedPaths.contains(p.getPath())) {
						p.setChecked(true);
					}
				}
				photoAdapter.replaceItems(photos);
				// Returns the grid to the top after an album switch.
				gridView.smoothScrollToPosition(0);
			}
		}
		
	};
	
	private AlbumsCallback albumsCallback = new AlbumsCallback() {

		@Override
		public void onAlbumsLoaded(List<AlbumModel> albums) {
			albumAdapter.replaceItems(albums);
		}
		
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list closes on any album tap, even a tap on the album already selected.
		if (folderOpen) {
			closeFolderList(folderListView);
		}
		
		AlbumModel album = (AlbumModel)parent.getItemAtPosition(position);
		
		// Choosing the current album again stops here, so no reload happens.
		if (album.isSelected()) {
			return;
		}
		
		// Walks every adapter item so that exactly one album is selected; for example, tapping
		// position 2 of 5 clears 0, 1, 3 and 4.
		for (int i = 0; i < parent.getCount(); i++) {
			AlbumModel m = (AlbumModel)parent.getItemAtPosition(i);
			if (i == position) {
				m.setSelected(true);
			} else {
				m.setSelected(false);
			}
		}
		
		albumAdapter.notifyDataSetChanged();
		
		titleText.setText(album.getName());
		
		// The name test picks the aggregate entry; any other name is queried as a bucket.
		if (album.getName().equals("全部照片")) {
			loader.loadPhotos(photosCallback);
		} else {
			loader.loadPhotosInAlbum(album.getName(), photosCallback);
		}
		
	}

	private void openFolderList(View v) {
		
		folderOpen = true;
		
		arrowImage.setBackgroundResource(R.drawable.initiate_list_pull_icon_up);
		// The float layout becomes visible before the list slides down from one parent height
		// above over 200 ms.
		folderFloatLayout.setVisibility(View.VISIBLE);
		v.startAnimation(showAnimation);
	}
	
	/**
	 * The float layout stays visible until hideAnimation ends; the listener set in initAnimations then
	 * hides it.
	 */
	private void closeFolderList(View v) {
		
		folderOpen = false;
		
		arrowImage.setBackgroundResource(R.drawable.initiate_list_pull_icon_down);
		v.startAnimation(hideAnimation);
	}

	/**
	 * Both animations last 200 ms; they are built once and reused by every open and close.
	 */
	private void initAnimations() {
		showAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, -1.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f);
		showAnimation.setDuration(200);

		hideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, 0.0f, 
				Animation.RELATIVE_TO_PARENT, -1.0f);
		hideAnimation.setDuration(200);
		
		hideAnimation.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationEnd(Animation animation) {
				folderFloatLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			});
	}
	
	@Override
	public boolean handleKeyDown(int keyCode, KeyEvent event) {
		// While the list is open, a key press only closes it and returns false without reaching
		// the base handler.
		if (folderOpen) {
			closeFolderList(folderListView);
			return false;
		}
		return super.handleKeyDown(keyCode, event);
	}

	/**
	 * Invoked on the thread that called PhotoLoader, which here is the main thread, because
	 * onCreate and onItemClick start the loads.
	 */
	public interface AlbumsCallback {
		void onAlbumsLoaded(List<AlbumModel> albums);
	}
	
	public interface PhotosCallback {
		void onPhotosLoaded(List<PhotoModel> photos);
	}
}
