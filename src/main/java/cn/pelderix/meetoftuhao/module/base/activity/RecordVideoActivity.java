package cn.pelderix.meetoftuhao.module.base.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.utils.Logger;

import java.io.File;

/**
 * 录一段视频：系统相机预览，点一下开始录，再点一下（或到最长时间）停止，
 * 把文件路径（"path"）和旋转角度（"rotate"）交回给打开它的页面。
 */
public class RecordVideoActivity extends BaseActivity implements SurfaceHolder.Callback {
	/** 最长录制时间，毫秒 */
	private static final int MAX_DURATION = 15000;
	private static final int ROTATION = 90;

	private SurfaceHolder holder;
	private Camera camera;
	private MediaRecorder recorder;
	private File output;
	private TextView recordButton;
	private TextView timeText;
	private long startTime;
	private final Handler timerHandler = new Handler();
	private final Runnable timer = new Runnable() {
		@Override
		public void run() {
			timeText.setText((System.currentTimeMillis() - startTime) / 1000 + "\"");
			timerHandler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_base_record_video);
		SurfaceView surface = (SurfaceView) findViewById(R.id.record_video_surface);
		holder = surface.getHolder();
		holder.addCallback(this);
		timeText = (TextView) findViewById(R.id.record_video_time_tx);
		recordButton = (TextView) findViewById(R.id.record_video_btn);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorder == null) {
					startRecording();
				} else {
					stopRecording(true);
				}
			}
		});
		findViewById(R.id.record_video_back_ly).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRecording(false);
		releaseCamera();
	}

	private void openCamera() {
		if (camera != null) return;
		try {
			camera = Camera.open();
			camera.setDisplayOrientation(ROTATION);
			if (holder.getSurface() != null && holder.getSurface().isValid()) {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			}
		} catch (Exception e) {
			Logger.d("RecordVideo", "camera: " + e);
			camera = null;
			showToast2("无法打开相机");
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startRecording() {
		if (camera == null) {
			openCamera();
			if (camera == null) return;
		}
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		output = new File(dir, "record_" + System.currentTimeMillis() + ".mp4");
		try {
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(output.getPath());
			recorder.setOrientationHint(ROTATION);
			recorder.setMaxDuration(MAX_DURATION);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						stopRecording(true);
					}
				}
			});
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			Logger.d("RecordVideo", "record: " + e);
			releaseRecorder();
			showToast2("录制失败");
			return;
		}
		startTime = System.currentTimeMillis();
		timerHandler.post(timer);
		recordButton.setText("停止");
	}

	/** 停止录制；done 时把录好的文件交回 */
	private void stopRecording(boolean done) {
		if (recorder == null) return;
		timerHandler.removeCallbacks(timer);
		boolean ok = true;
		try {
			recorder.stop();
		} catch (RuntimeException e) {
			// 刚开始就停止时没有数据
			ok = false;
		}
		releaseRecorder();
		recordButton.setText("录制");
		if (done && ok) {
			Intent data = new Intent();
			data.putExtra("path", output.getPath());
			data.putExtra("rotate", (double) ROTATION);
			setResult(RESULT_OK, data);
			finish();
		} else if (done) {
			showToast2("录制时间太短");
		}
	}

	private void releaseRecorder() {
		if (recorder != null) {
			recorder.reset();
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			try {
				camera.lock();
			} catch (RuntimeException ignored) {
				// 相机已被释放
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (Exception e) {
				Logger.d("RecordVideo", "preview: " + e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) camera.stopPreview();
	}
}
