/*
 * Drives the publishing of one post held in a PublishStateBean. By type it publishes text at once,
 * or compresses the images on a background thread and then uploads each missing one, or uploads a
 * video first. Every path ends in publish(), and the publish reply (code 333) builds a local
 * Dynamic stored in MyApplication.dynamic. The outcome goes into the bean's state and is broadcast
 * as "refreshState", and success also removes the bean from PublishQueue. handler, created on the
 * constructing thread, receives compression-done (114) and per-image results (201), and
 * uploadedCount counts finished images between them.
 */
package cn.pelderix.meetoftuhao.module.dynamic.publish;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.DynamicComment;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.image.BitmapUtils;
import frame.upload.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishTask extends DefaultUploadCallback {

	/**
	 * Reset and first set by compressImages, then incremented only on handler's thread.
	 */
	private int uploadedCount = 0;
	private PublishStateBean publishBean;
	
	private Context context;
	
	public PublishTask(PublishStateBean publishBean) {
		this.publishBean = publishBean;
		// Toasts and broadcasts use the application context, not an activity.
		context=MyApplication.getInstance();
	}

	/**
	 * The no-argument Handler binds to the constructing thread's Looper, so the task must be built
	 * on a Looper thread. Messages from the compression thread and the upload callbacks are then
	 * handled there, one at a time.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 114:
				Logger.d("compress", "over");
				compressImages();
				break;
			case 201:
				Boolean b = (Boolean) msg.obj;
				if (b != null && b == true) {
					// For 3 images with 1 uploaded earlier, compressImages starts the count at 1,
					// and the two new successes take it to 2 and then 3, which publishes.
					uploadedCount++;
					// Images uploaded by an earlier attempt were counted in compressImages, so the
					// post is published once the last missing image is up.
					if (uploadedCount >= publishBean.getImgFiles().size()) {
						publish();
					}
				} else {
					// One failed image fails the whole post. The other uploads still run, but the
					// count can no longer reach the total in this run.
					markFailed();
				}
				break;
			}
		}

	};

	
	
	@Override
	public void run() {
		 Logger.d("psBean",publishBean.toString());
		switch (publishBean.getType()) {
		case 0:
			publish();
			break;
		case 1:
			compressInBackground();
			break;
		case 2:
			uploadVideo();
			break;
		default:
			markFailed();
			break;
		}
		Logger.d("end","end");
	}

	private void publish() {
		// Request code 333 routes the reply to the publish case of onResponse. The eighth argument
		// is passed as null.
		ApiRequest.publishDynamic(publishBean.getContent(),
				publishBean.getType(), publishBean.getFileName(),
				publishBean.getSync(), publishBean.getLocalPaths(),
				publishBean.getLatitude(), publishBean.getLongitude(),
				null,publishBean.getImgFiles()).send(this, 333, "publish");
	}

	ProgressListener progressListener = new ProgressListener() {

		@Override
		public void onProgress(int progress) {

		}

	};

	private void uploadVideo() {
		// A non-empty fileName means the video was uploaded by an earlier attempt, so only the
		// post itself is sent.
		if (!TextUtils.isEmpty(publishBean.getFileName())) {
			publish();
		} else {
			try {
				// 1 marks a video upload, with the rotation and cut position passed along. Request
				// code 202 routes the reply to the video case of onResponse.
				ApiRequest
						.uploadFile(new File(publishBean.getLocalVideoUrl()),
								1, publishBean.getRotate(),
								publishBean.getCutposition(), progressListener,0,0,0)
						.send(this, 202, "uploadImg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				markFailed();
			}
		}
	}

	private void compressImages() {
		// Images that already have a file name (uploaded by a failed earlier attempt) count as done.
		uploadedCount = 0;
		for (PublishImgFileBean item : publishBean.getImgFiles()) {
			if (!TextUtils.isEmpty(item.getFileName())) {
				uploadedCount++;
			}
		}
		// An empty image list also lands here, since 0 >= 0, and publishes at once.
		if (uploadedCount >= publishBean.getImgFiles().size()) {
			publish();
			return;
		}
		for (PublishImgFileBean item : publishBean.getImgFiles()) {
			if (!TextUtils.isEmpty(item.getFileName())) {
				// 跳过
				continue;
			}
			ImageUploadTask uploadTask = new ImageUploadTask(handler, item);
			// Each ImageUploadTask sends its request from this loop. Results come back through
			// handler as 201 messages.
			uploadTask.run();
		}
	}

	private void compressInBackground() {
		// Compression runs off the handler's thread because decoding and encoding images is slow.
		// Message 114 then returns control to compressImages on the handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (PublishImgFileBean item : publishBean.getImgFiles()) {
					if (!TextUtils.isEmpty(item.getFileName())) {
						continue;
					}
					// A compressed copy left by an earlier failed attempt is reused instead of
					// being made again.
					if (!TextUtils.isEmpty(item.getCompressedPath())
							&& new File(item.getCompressedPath()).exists()) {
						continue;
					}
					String compressedPath = compressImage(item);
					// null keeps the original file for upload.
					if (compressedPath != null) {
						item.setCompressedPath(compressedPath);
					}
				}
				handler.obtainMessage(114).sendToTarget();
			}
		}).start();
	}

	/**
	 * Returns the path of a smaller JPEG copy or null to keep the original, and may update the
	 * item's quality or size. Sizes are KB rounded up: images under 100 KB are left alone, 100–199
	 * KB get quality 80, 200–399 KB get 50, and 400 KB or more get 30. If quality compression
	 * gives no file or a larger one, a copy downscaled to fit 720x1280 at quality 80 is tried.
	 */
	private String compressImage(PublishImgFileBean item) {
		String path = null;
		Bitmap bm = null;
		try {
			Logger.d("doCompress()", item.getLocalImgUrl() + "");
			File image = new File(item.getLocalImgUrl());
			// For example, 307200 bytes gives 307199/1024 + 1 = 300 KB, so quality 50 is chosen.
			int bmpSize = (int) ((image.length() - 1) / 1024 + 1);
			Logger.d("before compress", bmpSize + "kb");
			// 100k以下不压缩
			if (bmpSize < 100) {
				return null;
			}
			// 大于400k，降至30%；小于400大于200，降至50%；小于200大于100，降至80%；
			int quality = 30;
			if (bmpSize < 200) {
				quality = 80;
			} else if (bmpSize < 400) {
				quality = 50;
			}
			File temp = null;
			String cachePath = null;
			try {
				// 第一轮压缩，质量压缩
				cachePath = MyApplication.IMAGE_CACHE;
				temp = new File(cachePath, "tmp_avatar_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg");
				if (!temp.exists()) {
					temp.getParentFile().mkdirs();
					temp.createNewFile();
				}
				// Reset so that a failed decode leaves 0 and falls through to downscaling.
				bmpSize = 0;
				bm = BitmapUtils.decodeFile(image, 0);
				if (bm != null) {
					Logger.d("quality", quality + "");
					bm.compress(Bitmap.CompressFormat.JPEG, quality, new FileOutputStream(
							temp));
					bmpSize = (int) (((temp.length() - 1) / 1024) + 1);
					Logger.d("after quality compress", bmpSize + "kb");
				}
				// 压缩后或新图片为0或大于原图片，使用分辨率压缩
				if (bmpSize == 0 || bmpSize > (image.length() - 1) / 1024 + 1) {
					Logger.d("quality compress fail", "use dimen compress");
					// 第二轮压缩：质量压缩效果不明显时，进行分辨率压缩
					// 通过压缩到一个指定的大小来得到一张合适的位图
					bm = BitmapUtils.decodeScaled(item.getLocalImgUrl(), 720, 1280);
					if (temp.exists()) {
						temp.delete();
					}
					temp.createNewFile();
					bm.compress(Bitmap.CompressFormat.JPEG, 80, new FileOutputStream(temp));
					bmpSize = (int) ((temp.length() - 1) / 1024 + 1);
					Logger.d("after dimen compress", bmpSize + "kb");
					Logger.d("ow", item.getImgWidth() + "");
					Logger.d("oh", item.getImgHeight() + "");
					Logger.d("nw", bm.getWidth() + "");
					Logger.d("nh", bm.getHeight() + "");
					if (bmpSize != 0 && bmpSize <= (image.length() - 1) / 1024 + 1) {
						// The new pixel size replaces the original one, and quality is not set on
						// this path.
						item.setImgWidth(bm.getWidth());
						item.setImgHeight(bm.getHeight());
						return temp.getPath();
					}
					Logger.d("compress fail", "use original");
				} else {
					// The quality path keeps the image's original width and height.
					item.setQuality(quality);
					return temp.getPath();
				}
			} catch (Exception e) {
				Logger.d("", "图片解析失败");
			}

			// path is never assigned, so every failure path returns null.
			return path;
		} finally {
			// Recycles whichever bitmap bm refers to last.
			recycleBitmap(bm);
		}

	}

	private void recycleBitmap(Bitmap bm) {
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
		}
	}

	@Override
	public void onResponse(ApiResponse apiResponse, int code) {
		JSONObject json = apiResponse.getJson();
		Logger.d("json", json + "");
		if (json == null) {
			markFailed();
			return;
		}
		int ret = json.optInt("ret");
		// Handles 202, the video upload, and 333, the publish; any other code fails the post.
		switch (code) {
		case 202:
			if (ret == 0) {
				JSONObject videoPic = json.optJSONObject("video_pic");
				publishBean.setFileName(videoPic.optString("file_name"));
				publishBean.setImgUrl(videoPic.optString("img_url"));
				publishBean.setImgSmallUrl(videoPic.optString("img_small_url"));
				// Once the video URLs are stored, publishing continues with the file name the
				// server gave.
				publishBean.setVideoUrl(videoPic.optString("url"));
				publish();
				break;
			} else {
				markFailed();
				break;
			}
		case 333:
			// Saved for any reply to a post with local paths, before ret is checked.
			if(publishBean.getLocalPaths()!=null&&!publishBean.getLocalPaths().isEmpty()){
				SharedPrefsUtil.saveAppBoolean("LocalLoadingJudgment", true);
			}
			// ret 0 and 3 go on to build the Dynamic, with 3 also showing the server's message; 1,
			// 2 and other values fail the post.
			switch (ret) {
			// 添加动态成功
			case 0:
				break;
			case 1:
				Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
				markFailed();
				return;
			case 2:
				Toast.makeText(context, "视频数量已达到上限，不如去删除一些再来上传吧",Toast.LENGTH_SHORT).show();
				markFailed();
				return;
			case 3:
				Toast.makeText(context, json.optString("msg"), Toast.LENGTH_SHORT).show();
				break;
			default:
				markFailed();
				return;
			}
			// Only when the server config enables audit, the toast names video (2), photo (1) or a
			// general post.
			if(MyApplication.dataConfig!=null&&MyApplication.dataConfig.isAuditEnabled()){
				if(publishBean.getVideoPicType()==2){
					Toast.makeText(context, "视频审核中，请耐心等待", Toast.LENGTH_SHORT).show();
				}else if(publishBean.getVideoPicType()==1){
					Toast.makeText(context, "照片审核中，请耐心等待", Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, "动态审核中，请耐心等待", Toast.LENGTH_SHORT).show();
				}
				
			}
			// The post's data goes into Dynamic through these setters as they stand: content as
			// nickname, linked_id as createTime, image URLs as cover and city, video URL as
			// address.
			Dynamic dynamic = new Dynamic();
			dynamic.setNickname(publishBean.getContent());
			dynamic.setCreateTime(json.optLong("linked_id"));
			if(publishBean.getImgSmallUrl()!=null){
				dynamic.setCoverUrl(publishBean.getImgUrl());
				dynamic.setCity(publishBean.getImgSmallUrl());
			}
			if(publishBean.getVideoUrl()!=null){
				dynamic.setAddress(publishBean.getVideoUrl());
			}
			// 构建多图list
			if (publishBean.getImgFiles() != null && !publishBean.getImgFiles().isEmpty()) {
				// Matched to images by index; images past the end of this array get no linkedId.
				JSONArray dynimicIds = json.optJSONArray("linked_id_list");

				ArrayList<MultiPictureBean> multiPictures = new ArrayList<MultiPictureBean>();
				for (int i = 0; i < publishBean.getImgFiles().size(); i++) {

					MultiPictureBean tmpMulPicBean = new MultiPictureBean();

					PublishImgFileBean tmpImgFile = publishBean.getImgFiles().get(i);

					if (dynimicIds != null && dynimicIds.length() > i) {
						tmpMulPicBean.setLinkedId(dynimicIds.optLong(i));
					}
					tmpMulPicBean.setImgUrl(tmpImgFile.getImgUrl());
					tmpMulPicBean.setImgSmallUrl(tmpImgFile.getImgSmallUrl());
					tmpMulPicBean.setImgWidth(tmpImgFile.getImgWidth());
					tmpMulPicBean.setImgHeight(tmpImgFile.getImgHeight());
					tmpMulPicBean.setIndex(i);
					multiPictures.add(tmpMulPicBean);
				}

				dynamic.setPictures(multiPictures);

			}
			
			// type 0 gives 2, 1 gives 1, 2 gives 0 and any other value gives -1.
			int sex=1;
			switch(publishBean.getType()){
			case 0:
				sex=2;
				break;
			case 1:
				sex=1;
				break;
			case 2:
				sex=0;
				break;
			default:
				sex=-1;
				break;
			}
			dynamic.setSex(sex);
			dynamic.setDynamicId(json.optLong("dynamic_id"));
			dynamic.setUser(MyApplication.user);
			// This sets city and province on the shared MyApplication.user object itself.
			dynamic.getUser().setCity(MyApplication.getCity());
			dynamic.getUser().setProvince(MyApplication.getProvince());
			dynamic.setVideoUrl("刚刚");
			dynamic.setLikeCount(0);
			dynamic.setComments(new ArrayList<DynamicComment>());
			ArrayList<Topics> topicslist = new ArrayList<Topics>();
			JSONArray topic_content = json.optJSONArray("topic_content");
			JSONArray topic_id = json.optJSONArray("topic_id");
			if (topic_content != null && topic_id != null) {
				// Topics are paired up to the shorter array, so 3 contents and 2 ids give 2
				// topics.
				int length = 0;
				if (topic_content.length() <= topic_id.length()) {
					length = topic_content.length();
				} else {
					length = topic_id.length();
				}
				for (int j = 0; j < length; j++) {
					Topics topic = new Topics();
					topic.setContent(topic_content.optString(j));
					topic.setTopicId(topic_id.optLong(j));
					topicslist.add(topic);
				}
			}
			dynamic.setTopicsList(topicslist);
			dynamic.setFollowed(false);
			dynamic.setCommentCount(0);
			dynamic.setLikeUsers(new ArrayList<User>());
			// The finished post is left in MyApplication.dynamic for other code to read.
			MyApplication.dynamic = dynamic;
			markSucceeded();
			break;
		default:
			markFailed();
			break;
		}
	}

	@Override
	public void onRequestError(int code) {
		markFailed();
	}
	
	/**
	 * A failed bean stays in PublishQueue.publishStates with any file names already uploaded.
	 */
	private void markFailed() {
		publishBean.setState(2);
		broadcastState(2);
	}
	
	private void markSucceeded() {
		publishBean.setState(1);
		// PublishStateBean does not override equals, so this removes this exact instance.
		PublishQueue.publishStates.remove(publishBean);
		broadcastState(1);
	}
	
	private void broadcastState(int state) {
		Intent intent = new Intent();
		intent.setAction("refreshState");
		intent.putExtra("dynamic_state_tag", state);
		// Receivers of "refreshState" read the state, 1 or 2, from the dynamic_state_tag extra.
		context.sendBroadcast(intent);
	}
}
