/*
 * Builds the screen for composing a post of text, pictures or one recorded video, and turns it
 * into a PublishStateBean handed to PublishQueue. onCreate binds the views and sets up the picture
 * grid, then configures the mode from the intent's "PublishDynamic" extra, which may reload a
 * queued state for editing. Camera, album and recorder results arrive in onActivityResult and fill
 * picPaths or the video fields. publishMode records the kind chosen: -1 until decided, 0 text, 1
 * pictures, 2 video. Grid and preview events come in as handler messages, and the publish click
 * builds the state, replaces any edited entry and finishes.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.RecordVideoActivity;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.PublishPicAdapter;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.publish.PublishQueue;
import cn.pelderix.meetoftuhao.module.dynamic.view.PhotoDetailDialog;
import cn.pelderix.meetoftuhao.module.user.activity.BindInvitationCodeActivity;
import cn.pelderix.meetoftuhao.module.user.view.HeadDialog;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.ThumbnailLoader;

import frame.image.BitmapUtils;
import frame.listener.ClickDelegate;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 发布动态页面
 */
public class PublishDynamicActivity extends DynamicShowStateActivity {

	private LinearLayout backLayout, publishBtn;
	private TextView titleTv, syncTx, publishBtnTv;
	private RelativeLayout addLayout, picLayout, syncLayout;
	private ImageView addImg, videoImg ,playImg ,syncImg;
	private EditText contentEt;
	private GridView picGrid;
	private ToggleButton syncToggle;
	/**
	 * Set once in onCreate and used as the row height in refreshPicView.
	 */
	private int itemWidth; //九宫格图片的宽度
	
	private String publishType;
	private String topicContent;
	private List<String> tagList = new ArrayList<String>(); //存储标签列表
	/**
	 * Video file path and cut position from the recorder or from an edited state; they are read
	 * only when publishMode is 2.
	 */
	private String mediaPath,cutPosition;
	/**
	 * Stays null when the recorder returned no rotation.
	 */
	private Double rotateAngle;
	/**
	 * The same list object is given to the grid adapter, so any change here must be followed by
	 * refreshPicView or notifyDataSetChanged.
	 */
	private LinkedList<String> picPaths = new LinkedList<String>(); //图片地址列表
	/**
	 * Rebuilt from picPaths on each publish click in picture mode.
	 */
	private List<PublishImgFileBean> publishImgs = new ArrayList<PublishImgFileBean>(); //发布图片需上传的列表
	/**
	 * Passed to the adapter and the album picker; the 1177 message refuses to add more once
	 * picPaths reaches this size.
	 */
	private int maxPicNum = 6;
	private PublishPicAdapter picAdapter;
	private HeadDialog mediaDialog;
	private PhotoDetailDialog picPreviewDialog;
	/**
	 * 1 or 0 as set by updateSyncView, forced to 1 in upload modes, and null for a text-only post.
	 */
	private Integer syncFlag = 0 ;
	private Integer publishMode = -1; 
	/**
	 * A single instance that is filled and enqueued when publish is clicked.
	 */
	private PublishStateBean publishState = new PublishStateBean(); //接收上传状态类的内容
	/**
	 * Set when a queued state is loaded for editing; that state is later removed from the queue
	 * and replaced.
	 */
	private boolean isEditing = false;
	private PublishStateBean editingState;
	
	/**
	 * The file the camera app writes to; request 1 in onActivityResult adds its path to picPaths.
	 */
	private File tempPhotoFile;

	/**
	 * This handler is given to the grid adapter and the preview dialog, which send these codes
	 * with the picture position in arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case 114: // 预览图片

				int pos = msg.arg1;

				// Builds a fresh wrapper list for each preview, so the dialog shows the current
				// order of picPaths.
				List<MultiPictureBean> mps = new ArrayList<MultiPictureBean>();

				for (int i = 0; i < picPaths.size(); i++) {
					MultiPictureBean mp = new MultiPictureBean();
					mp.setPath(picPaths.get(i));
					mps.add(mp);
				}

				picPreviewDialog.setPhotos(pos, mps);
				picPreviewDialog.show();
				break;
			case 115: // 删除图片
				int delPos = msg.arg1;
				// Removes by index. If the list becomes empty, refreshPicView resets publishMode
				// to 0.
				picPaths.remove(delPos);
				refreshPicView();
				break;
			case 1177: // 添加图片或视频

				// With maxPicNum 6 and six paths already added, the request stops here and no
				// dialog opens.
				if (picPaths.size() >= maxPicNum) {
					showToast2("您最多只能添加 " + (maxPicNum - 1) + " 张照片");
					return;
				}

				if (mediaDialog != null && !mediaDialog.isShowing()) {
					// The video option is hidden once pictures are chosen or when the screen was
					// opened with videoPicType 1.
					if (publishMode == 1 || videoPicType == 1) {
						mediaDialog.hideVideoOption();
					} else {
						mediaDialog.showVideoOption();
					}
					mediaDialog.show();
				}

				break;
			}
		}
	};
	
	/**
	 * Set when an edited state carries a videoPicType above 0; publishing then demands media, as
	 * in the "VideoAndPhoto" type.
	 */
	private boolean hasPendingMedia = false;
	/**
	 * Comes from the intent, defaulting to -1, and may be replaced by the edited state's value.
	 */
	private int videoPicType;
	private boolean syncEnabled = false; 
	/**
	 * Reused by ensurePermissions and cleared at the start of each check.
	 */
	private List<String> deniedPermissions = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d("PublishDynamicActivity","PublishDynamicActivity");
		
		// A user with sex 0 and no invite code goes to BindInvitationCodeActivity instead, and
		// this screen closes before any layout is set.
		if(MyApplication.user.getSex()==0&&TextUtils.isEmpty(MyApplication.user.getInviteCode())){
			startActivity2(BindInvitationCodeActivity.class);
			finish();
			return;
		}
		
		MyApplication.dynamic = null;
		setContentView(R.layout.meet_dynamic_publish);
		publishType = getIntent().getStringExtra("PublishDynamic");
		videoPicType = getIntent().getIntExtra("videoPicType", -1);
		// For example, a 1080 px wide screen where 78 dp is 234 px gives (1080 - 234) / 3 = 282 px
		// per cell.
		itemWidth = (MyApplication.phoneInfo.width - MyApplication.phoneInfo.dpToPx(78)) / 3;

		
		// The order matters: views must be bound before the grid adapter is made, and
		// setupPublishMode may call refreshPicView, which needs both.
		bindViews();
		initPicGrid();
		setupPublishMode();
		initViews();
	}
	
	private void bindViews(){
		backLayout = (LinearLayout) findViewById(R.id.dynamic_publish_back_ly);
		titleTv = (TextView) findViewById(R.id.yh_prompt_top_tx);
		addLayout = (RelativeLayout) findViewById(R.id.dynamic_publish_add_rl);
		addImg = (ImageView) findViewById(R.id.dynamic_publish_add_img);
		videoImg = (ImageView) findViewById(R.id.dynamic_publish_video_img);
		playImg = (ImageView) findViewById(R.id.dynamic_publish_play_img);
		contentEt = (EditText) findViewById(R.id.dynamic_publish_content_et);
		contentEt.addTextChangedListener(contentWatcher);
		picLayout = (RelativeLayout) findViewById(R.id.dynamic_publish_pic_rl);
		picGrid = (GridView) findViewById(R.id.dynamic_publish_pic_gv);
		syncLayout = (RelativeLayout) findViewById(R.id.dynamic_publish_sync_rl);
		syncLayout.setOnClickListener(clickListener);
		syncTx = (TextView) findViewById(R.id.dynamic_publish_sync_tx);
		syncToggle = (ToggleButton) findViewById(R.id.dynamic_publish_sync_tbtn);
		publishBtn = (LinearLayout) findViewById(R.id.dynamic_publish_publish_btn1);
		syncImg = (ImageView) findViewById(R.id.dynamic_publish_synchronize_img);
		publishBtnTv = (TextView) findViewById(R.id.dynamic_publish_btn_tv);
		
		backLayout.setOnClickListener(clickListener);
		addLayout.setOnClickListener(new ClickDelegate(clickListener, 300));
		publishBtn.setOnClickListener(new ClickDelegate(clickListener, 500));
		
		// syncEnabled starts false, so the sync icon starts off and syncFlag starts at 0.
		this.updateSyncView(syncEnabled);
	}
	
	/**
	 * Updates syncFlag and the icon only; syncEnabled itself is changed by the sync row click.
	 */
	private void updateSyncView(boolean syncEnabled){
		if(syncEnabled){
			syncFlag = 1;
			syncImg.setBackgroundResource(R.drawable.issuedate_btn_choose_pre);
		}else{
			syncFlag = 0;
			syncImg.setBackgroundResource(R.drawable.issuedate_btn_choose_nor);
		}
	}
	
	private void initPicGrid(){
		// The adapter holds the same picPaths list and the handler that receives its messages.
		picAdapter = new PublishPicAdapter(this, handler, picPaths,maxPicNum);
		picGrid.setAdapter(picAdapter);
	}
	
	private void setupPublishMode(){
		playImg.setVisibility(View.GONE);
		picPreviewDialog = new PhotoDetailDialog(this, handler, true);
		mediaDialog = new HeadDialog(this, R.style.Dialog);
		mediaDialog.setSourceListener(new HeadDialog.SourceListener() {

			@Override
			public void onSourceSelected(String source) {

				if (TextUtils.equals(source, "photograph")) { // 如果为拍照上传
					if (checkPermissions(3)){
						takePhoto();
					}
				} else if (TextUtils.equals(source, "album")) {
					pickPhotos();
				} else if (TextUtils.equals(source, "video")) {
					if (checkPermissions(2)){
						startVideoRecord();	
					}		
				}
			}

		});
		
		// Upload type: the sync row is hidden. syncFlag is set to 1 after updateSyncView(false)
		// has set it to 0, so that assignment must stay last.
		if (publishType!=null&&publishType.equals("VideoAndPhoto")){
			syncLayout.setVisibility(View.GONE);
			titleTv.setText("上传");
			syncTx.setText("是");
			updateSyncView(false);
			syncToggle.setChecked(false);
			syncFlag = 1;
			// With videoPicType 2, the add area starts the recorder directly, replacing the click
			// listener set in bindViews.
			if(videoPicType == 2){
				addLayout.setVisibility(View.VISIBLE);
				addLayout.setOnClickListener(new ClickDelegate(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (checkPermissions(2)) {
							startVideoRecord();
						}
					}
				}, 300));
			}
		}else if(publishType!=null&&publishType.equals("DynamicTopic")){
			// The topic text is prefilled with the cursor at its end; the "topic_content" extra
			// must be present, since its length is read.
			topicContent = getIntent().getStringExtra("topic_content");
			contentEt.setTextColor(Color.parseColor("#71C1C6"));
			contentEt.setText(topicContent);
			contentEt.setSelection(topicContent.length());
		}else if(publishType!=null&&publishType.equals("DynamicUploadState")){ // 编辑上传失败的动态页面
			// mposition indexes PublishQueue.publishStates. If it is out of range, nothing is
			// loaded and the screen behaves like a new post.
			int position = getIntent().getIntExtra("mposition", 0);
			if (PublishQueue.publishStates != null && PublishQueue.publishStates.size() > position) {
				isEditing = true;
				editingState = PublishQueue.publishStates.get(position);
				
				if(!TextUtils.isEmpty(editingState.getContent())){
					contentEt.setTextColor(Color.parseColor("#1D2023"));
					contentEt.setText(editingState.getContent());
					contentEt.setSelection(editingState.getContent().length());
				}
				// A saved sync of 1 shows as on, and null or any other value shows as off.
				updateSyncView(editingState.getSync() != null && editingState.getSync() == 1);
				syncToggle.setChecked(editingState.getSync() != null && editingState.getSync() == 1);
				// A type 1 state with no pictures leaves publishMode at -1.
				if (editingState.getType() == 1) {
					if (editingState.getImgFiles() != null && !editingState.getImgFiles().isEmpty()){
						publishMode = 1;
						for (int i = 0; i < editingState.getImgFiles().size(); i++) {
							picPaths.add(editingState.getImgFiles().get(i).getLocalImgUrl());
						}
						refreshPicView();
					}
				}else if (editingState.getType() == 2){
					publishMode = 2;
					addLayout.setVisibility(View.VISIBLE);
					addImg.setVisibility(View.GONE);
					playImg.setVisibility(View.VISIBLE);
					mediaPath = editingState.getLocalVideoUrl();
					rotateAngle = editingState.getRotate();
					cutPosition = editingState.getCutposition();
					// The video thumbnail is loaded from the stored local path.
					ThumbnailLoader thumbnailLoader = new ThumbnailLoader(mediaPath, mediaPath);
					thumbnailLoader.display(videoImg, -1);
				}
				// Same setup as the "VideoAndPhoto" branch, plus hasPendingMedia so that
				// publishing still demands media.
				if (editingState.getVideoPicType() > 0){
					hasPendingMedia = true;
					videoPicType = editingState.getVideoPicType();
					syncLayout.setVisibility(View.GONE);
					titleTv.setText("上传");
					syncTx.setText("是");
					updateSyncView(false);
					syncToggle.setChecked(false);
					syncFlag = 1;
					if(videoPicType == 2){
						addLayout.setVisibility(View.VISIBLE);
						addLayout.setOnClickListener(new ClickDelegate(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (checkPermissions(2)) {
									startVideoRecord();
								}
							}
						}, 300));
					}
				}
			}
		}
	}
	
	private void startVideoRecord(){
		// The recorder starts only on API level 14 or higher; older devices get a warning instead.
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			Intent recordingInte = new Intent(PublishDynamicActivity.this, RecordVideoActivity.class);
			startActivityForResult(recordingInte, 111);
		} else {
			showVersionWarning();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// While a queued state is being edited, the notification is hidden each time the screen
		// resumes.
		if(isEditing){
			hideNotification();
		}
	}

	/**
	 * Re-evaluates the publish button after every text change.
	 */
	private TextWatcher contentWatcher = new TextWatcher(){
		
		private CharSequence beforeText;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			beforeText = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			refreshPublishButton();
		}
		
	};
	
	private OnClickListener clickListener  = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.dynamic_publish_back_ly:
				//点击返回按钮
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
				finish();
				break;
			case R.id.dynamic_publish_sync_rl:
				if(syncEnabled){
					syncEnabled = false;
					updateSyncView(syncEnabled);
				}else{
					syncEnabled = true;
					updateSyncView(syncEnabled);
				}
				break;
			case R.id.dynamic_publish_publish_btn1:

				// Publishing uses the trimmed text, while the button state is based on the raw
				// text.
				String content = trimContent(contentEt.getText().toString());
				
				if (publishMode == 2){
					publishState.setLocalVideoUrl(mediaPath);
					publishState.setRotate(rotateAngle);
					publishState.setCutposition(cutPosition);
									
					// If the edited video path is unchanged, the stored file name and remote URLs
					// are reused; mediaPath is always set in mode 2.
					if (isEditing && mediaPath.equals(editingState.getLocalVideoUrl())) {
						//如果编辑的视频地址没变则使用之前的云存储地址信息
						publishState.setFileName(editingState.getFileName());
						publishState.setImgUrl(editingState.getImgUrl());
						publishState.setImgSmallUrl(editingState.getImgSmallUrl());
						publishState.setVideoUrl(editingState.getVideoUrl());
					}
					
				}else if(publishMode == 1){
					// For each path, a bean from the edited state with the same local path is
					// reused with its stored fields; otherwise a new bean gets the path and the
					// decoded size.
					publishImgs.clear();
					for(int i = 0; i < picPaths.size();i++){
						if (isEditing && editingState.getImgFiles() != null){
							PublishImgFileBean publishImgFileBean = null;
							for (PublishImgFileBean editingPic : editingState.getImgFiles()) {
								if(picPaths.get(i).equals(editingPic.getLocalImgUrl())){
									publishImgFileBean = editingPic;
									break;
								}
							}
							if (publishImgFileBean != null){
								publishImgs.add(publishImgFileBean);
								continue;
							}
						}
						PublishImgFileBean imgFileTemp = new PublishImgFileBean();
						imgFileTemp.setLocalImgUrl(picPaths.get(i));
						// Only the image bounds are decoded. A null result leaves the width and
						// height unset.
						BitmapFactory.Options options = BitmapUtils
								.decodeBounds(picPaths.get(i));
						if(options != null){
							imgFileTemp.setImgWidth(options.outWidth);
							imgFileTemp.setImgHeight(options.outHeight);
						}
						publishImgs.add(imgFileTemp);
					}
					publishState.setImgFiles(publishImgs);
				}else{
					// No media chosen: upload modes refuse according to videoPicType, and any
					// other post needs non-empty text.
					if ((publishType!=null&&publishType.equals("VideoAndPhoto")) || hasPendingMedia) {
						if (videoPicType == 1) {
							showToast2("请选择图片");
							return;
						}
						if (videoPicType == 2) {
							showToast2("请选择视频");
							return;
						}
					}else{
						if(content.equals("") ){ 
							showToast2("请随便说点什么");
							return;
						}
					}
					// A text-only post is sent as mode 0 with a null sync flag.
					publishMode = 0;
					syncFlag = null;
				}
				
				//#号互踢截取标签内容
				String mcontent = content;
				// The return value is discarded: the tags collect into tagList and the content is
				// sent unchanged.
				extractTags(mcontent, "#");
	
				// The collected tag strings are stored through setLocalPaths.
				publishState.setLocalPaths(tagList);
				publishState.setType(publishMode);
				publishState.setContent(content);
				publishState.setSync(syncFlag);
				publishState.setVideoPicType(videoPicType);
				// The edited entry is removed first so that its replacement is not queued beside
				// it.
				if (isEditing) {
					PublishQueue.publishStates.remove(editingState);
				}
				PublishQueue.enqueue(publishState);

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
				finish();
				break;
			}
		}
	};

	/**
	 * 请求相机
	 */
	private void takePhoto() {

		// EXTRA_OUTPUT makes the camera app write the full image to tempPhotoFile.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The file name uses a millisecond timestamp, so an existing file is found only on a
		// collision within the same millisecond.
		tempPhotoFile = new File(MyApplication.IMAGE_CACHE, "tmp_avatar_"
				+ String.valueOf(System.currentTimeMillis()) + ".jpg");
		tempPhotoFile.getParentFile().mkdirs(); // 创建父目录文件夹

		if (tempPhotoFile.exists()) {
			tempPhotoFile.delete();
			try {
				tempPhotoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(tempPhotoFile));

		// If no camera app can handle the intent, the exception is printed and nothing else
		// happens.
		try {
			intent.putExtra("return-data", true);
			PublishDynamicActivity.this.startActivityForResult(intent,
					1);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 选择照片（多选）
	 */
	private void pickPhotos() {

		// The current paths are passed in; the picker's result (request 3) replaces the whole
		// list.
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		intent.putExtra("multiselect", true); // 是否多选

		// 总数量
		intent.putExtra("picMaxNum", maxPicNum);

		// 之前多选的路径集合
		intent.putExtra("pathList", picPaths);

		PublishDynamicActivity.this.startActivityForResult(intent, 3);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled capture leaves the state
		// unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 111:
				publishMode = 2;
				addLayout.setVisibility(View.VISIBLE);
				addImg.setVisibility(View.GONE);
				playImg.setVisibility(View.VISIBLE);
				mediaPath = data.getExtras().getString("path");
				rotateAngle = data.getExtras().getDouble("rotate",-1000);
				cutPosition = data.getExtras().getString("cutposition");
				
				// -1000 is the default when the "rotate" extra is absent; it is turned into null.
				if(rotateAngle == -1000){
					rotateAngle = null;
				}
				
				ThumbnailLoader thumbnailLoader = new ThumbnailLoader(mediaPath, mediaPath);
				thumbnailLoader.display(videoImg, -1);
				// The button is enabled directly because refreshPublishButton counts only text and
				// pictures.
				publishBtnTv.setTextColor(Color.parseColor("#3F454B"));
				publishBtn.setEnabled(true);
				break;
			case 1: // 相机

				if (null != tempPhotoFile) {
					publishMode = 1;
					picPaths.add(tempPhotoFile.getPath());
					refreshPicView();
				}
				break;
			case 3:

				List<String> imgPaths = data
						.getStringArrayListExtra("pathList");

				// An empty or missing list keeps the previous selection.
				if (imgPaths != null && !imgPaths.isEmpty()) {
					publishMode = 1;
					picPaths.clear();
					picPaths.addAll(imgPaths);
					refreshPicView();
				}

				break;
			}

			break;
		default:
			break;
		}
	}
	
	/**
	 * 去掉最后一项，以符合9宫格
	 */
	private void trimPicList() {
		// Removes the last path and recurses while more than 9 remain, so 11 paths become 10 and
		// then 9.
		this.picPaths.removeLast();
		if (this.picPaths.size() > 9) {
			this.trimPicList();
		}
	}
	
	private void refreshPublishButton() {
		// The button is disabled only when both the text and the picture list are empty.
		if(contentEt.getText().toString().length() == 0 && picPaths.size() == 0){
			publishBtnTv.setTextColor(Color.parseColor("#CCCCCC"));
			publishBtn.setEnabled(false);
		}else{
			publishBtnTv.setTextColor(Color.parseColor("#3F454B"));
			publishBtn.setEnabled(true);
		}
	}
	
	/**
	 * 刷新图片显示区域
	 */
	private void refreshPicView() {
		
		refreshPublishButton ();
		
		if (picPaths.size() > 0) {
			
			// Leaving video mode hides the play icon and clears the video thumbnail.
			if(!addImg.isShown() || playImg.isShown()){
				playImg.setVisibility(View.GONE);
				videoImg.setImageBitmap(null);
			}

			picLayout.setVisibility(View.VISIBLE);

			// Rows: fewer than 3 pictures need one row, 3 to 6 need two plus a 12 dp gap, and more
			// than 6 need three plus 24 dp. With 282 px cells and 12 dp as 36 px, 4 pictures give
			// 600 px.
			if (picPaths.size() < 3) {

				picGrid.getLayoutParams().height = itemWidth;

			} else if (picPaths.size() >= 3 && picPaths.size() <= 6) {

				picGrid.getLayoutParams().height = itemWidth * 2 + MyApplication.phoneInfo.dpToPx(12);

			} else if (picPaths.size() > 6) {

				picGrid.getLayoutParams().height = itemWidth * 3 + MyApplication.phoneInfo.dpToPx(24);

				if (picPaths.size() > 9) {
					this.trimPicList();
				}
			}

			if (picAdapter == null) {
				picAdapter = new PublishPicAdapter(this, handler, picPaths, maxPicNum);
				picGrid.setAdapter(picAdapter);
			} else {
				picAdapter.notifyDataSetChanged();
			}

		} else {
			// An empty list returns the post to text mode.
			publishMode = 0;
			picAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 前后去空格，多个回车转成两个
	 * 
	 * @param content
	 * @return
	 */
	protected String trimContent(String content) {
		// For example, "  a\n\n\n\nb " becomes "a\n\nb".
		return content.trim().replaceAll("\n{3,}", "\n\n");
	}

	/**
	 * 截取标签内容
	 * @param content
	 * @return
	 */
	private String extractTags(String content, String tag) {
		// For example, "#x# hi #y#" adds "#x#", leaves " hi #y#" with a "#" in it, recurses to add
		// "#y#", and returns " hi ". An empty or unclosed tag stops the recursion.
		String value = substringBetween(content, tag, tag);
		if (value != null && !value.equals("")) {
			tagList.add(tag + value +tag);
			value = content.replace(tag + value +tag, "");
			if (value.contains(tag)) {
				return extractTags(value, tag);
			}
			return value;
		}
		return content;
	}
	
	/**
	 * Returns the text between the first open marker and the next close marker after it, or ""
	 * when either marker is missing. For example, "a#b#c" with "#" gives start 1, end 3 and the
	 * result "b".
	 */
	private String substringBetween(String str, String open, String close) {
        int openLength = open.length();
        int start = str.indexOf(open);
        if (openLength >= 0 && start >= 0) {
            int end;
            if (close != null && close.length() != 0) {
                end = str.indexOf(close, start + openLength);
            } else {
                end = 0;
            }
            if (end < 0) {
                return "";
            }
            if(openLength > 0){
            	if(end > 0){
            		return str.substring(start + openLength, end);
            	}else{
            		return str.substring(start + openLength);
            	}
            }else{
            	return "";
            }
        }
        return "";
    }
	
	protected boolean checkPermissions(int type){
    	
		// 拍照和录制视频都申请相机与录音权限
		String[] needsPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
		
    	return ensurePermissions(needsPermissions, type);
	}
	
	public boolean ensurePermissions(String[] needsPermissions, int requestCode) { // 检查申请权限
		
		deniedPermissions.clear();
		
        for (String permission : needsPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            	deniedPermissions.add(permission);
            }
        }
        
        // Requests every listed permission, not just the denied ones, and returns false, so the
        // action resumes in onRequestPermissionsResult.
        if (deniedPermissions.size() > 0) {

            ActivityCompat.requestPermissions(this, needsPermissions, requestCode);

            return false;
        } else {
           return true;
        }
    }
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request counts as granted only if the results are non-empty and every one is
		// granted; an empty array, as from a cancelled request, counts as denied.
		boolean allGranted = grantResults.length > 0;

        for (int result : grantResults) {
            allGranted = result == PackageManager.PERMISSION_GRANTED;
            if (!allGranted) {
               break;
            }
        }

        if (allGranted){
			// Request codes 3 and 2 match the checkPermissions calls made for the camera and for
			// the recorder.
			if (requestCode == 3){
				takePhoto();
			}else if (requestCode == 2){
				startVideoRecord();
			}
        }

    }
}
