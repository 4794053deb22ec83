/*
 * Uploads one image of a post and reports the outcome to the owning task's handler as message 201
 * carrying a Boolean. run() sends the compressed copy if its file exists, else the original, with
 * the stored quality and size. On a ret of 0, onResponse writes the server's file name and URLs
 * into the shared PublishImgFileBean, deletes the compressed copy and reports true. Because
 * PublishTask later sends these same beans with the post, a true result means this image's
 * fileName is filled in.
 */
package cn.pelderix.meetoftuhao.module.dynamic.publish;

import android.os.Handler;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishImgFileBean;
import cn.pelderix.meetoftuhao.utils.Logger;

import frame.callback.http.ApiResponse;
import frame.upload.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class ImageUploadTask extends DefaultUploadCallback {

	/**
	 * Upload progress is received but not used.
	 */
	ProgressListener progressListener = new ProgressListener() {

		@Override
		public void onProgress(int progress) {
		}
	};

	private Handler resultHandler;
	private PublishImgFileBean imgBean;
	

	public ImageUploadTask(Handler resultHandler, PublishImgFileBean imgBean) {
		this.resultHandler = resultHandler;
		this.imgBean = imgBean;
	}

	@Override
	public void run() {
		super.run();
		try {
			File file = null;
			if (!TextUtils.isEmpty(imgBean.getCompressedPath())) {
				file = new File(imgBean.getCompressedPath());
			}
			// Request code 201 is what routes the reply to case 201 in onResponse. A quality of 0
			// is sent when the image was not quality-compressed.
			ApiRequest.uploadFile(file != null && file.exists() ? file : new File(
					imgBean.getLocalImgUrl()), 0, null, null, progressListener, imgBean.getQuality(),imgBean.getImgWidth(),imgBean.getImgHeight()).send(
					this, 201, "uploadImg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			notifyResult(false);
		}
	}

	@Override
	public void onResponse(ApiResponse apiResponse, int code) {
		JSONObject json = apiResponse.getJson();
		Logger.d("json", json + "");
		// A reply without JSON counts as a failed upload.
		if (json == null) {
			notifyResult(false);
			return;
		}
		int ret = json.optInt("ret");
		switch (code) {
		case 201:
			switch (ret) {
			case 0:
				JSONObject videoPic = json.optJSONObject("video_pic");
				imgBean.setFileName(videoPic.optString("file_name"));
				imgBean.setImgUrl(videoPic.optString("img_url"));
				imgBean.setImgSmallUrl(videoPic.optString("img_small_url"));
				
				if (!TextUtils.isEmpty(imgBean.getCompressedPath())) {
					File f = new File(imgBean.getCompressedPath());
					if (f.exists()) {
						// Removed only after a successful upload. A failed image keeps its
						// compressed copy, which compressInBackground reuses on the next attempt.
						f.delete();
					}
				}
				notifyResult(true);
				break;
			default:
				notifyResult(false);
				break;
			}
			break;
		default:
			notifyResult(false);
			break;
		}
	};

	private void notifyResult(boolean result) {
		// what 201 matches the result case in PublishTask's handler, and the boolean is boxed into
		// msg.obj.
		resultHandler.obtainMessage(201, result).sendToTarget();
	}

	@Override
	public void onRequestError(int code) {
		notifyResult(false);
	}

}
