package cn.pelderix.meetoftuhao.utils;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.view.TextureVideoView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 列表里的视频：先下载到缓存（显示进度），下载完在 TextureVideoView 里播放。
 * 同一时间只播一个，正在播放的是 currentPlayer。
 */
public class VideoPlayer {

    /** 正在播放的视频控件，没有时为 null */
    public static TextureVideoView currentPlayer;

    /** 控件当前绑定的视频；控件被复用到别的视频后，旧的下载结果不再使用 */
    private static final Map<View, String> boundKeys = new WeakHashMap<>();

    private final String url;
    private final String key;

    public VideoPlayer(String url, String key) {
        this.url = url;
        this.key = key;
    }

    public void bindViews(final TextView progressText, final TextureVideoView videoView, final ProgressBar progressBar) {
        if (currentPlayer != null && currentPlayer != videoView) {
            currentPlayer.stop();
        }
        boundKeys.put(videoView, key);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText("0%");
        progressBar.setVisibility(View.VISIBLE);
        Handler progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 124 && key.equals(boundKeys.get(videoView))) {
                    progressText.setText(msg.obj + "%");
                }
            }
        };
        new VideoDownloader(progressHandler).loadVideo(url, new VideoDownloader.VideoCallback() {
            @Override
            public void onDownloaded(String localPath) {
                if (!key.equals(boundKeys.get(videoView))) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                if (localPath == null || localPath.length() == 0) {
                    progressText.setText("视频加载失败");
                    return;
                }
                progressText.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                if (currentPlayer != null && currentPlayer != videoView) {
                    currentPlayer.stop();
                }
                videoView.setDataSource(localPath);
                videoView.start();
                currentPlayer = videoView;
            }
        });
    }
}
