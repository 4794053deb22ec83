/*
 * Lets the user pick a local video and returns its path to the caller. onCreate shows a loading
 * dialog, then a worker thread fills videoList from the media store and posts message 102. On the
 * main thread, 102 either reveals the empty view or binds the list to the grid through
 * ChoiceVideoAdapter. The same handler is passed to the adapter. Message 444 returns msg.obj as
 * the "path" extra with RESULT_OK and finishes, and 555 only shows a toast. videoList is written
 * by the worker and read only after 102 arrives.
 */
package cn.pelderix.meetoftuhao.module.base.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.base.adapter.ChoiceVideoAdapter;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;

import java.util.ArrayList;

public class ChoiceVideoActivity extends BaseActivity {
    private ArrayList<VideoItem> videoList;
    private ChoiceVideoAdapter adapter;
    private TextView emptyView;
    private GridView videoGrid;
    /**
     * Built during construction on the main thread, so handleMessage runs there; this is how
     * results from the loader thread reach the views.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted once by the loader thread after loadVideos returns, including its early
                // return on a null query; in that case the list is empty and the empty view is
                // shown.
                case 102:
                    dismissDialog();
                    if (videoList.isEmpty()) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // The adapter is created only when there is at least one video, so with no
                        // videos the grid never gets an adapter.
                        adapter = new ChoiceVideoAdapter(ChoiceVideoActivity.this, videoList, handler);
                        videoGrid.setAdapter(adapter);
                    }
                    break;
                case 444:
                    Intent intent = new Intent();
                    // The sender must put the chosen path in obj; its toString becomes the result
                    // extra read by the caller.
                    intent.putExtra("path", msg.obj.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case 555:
                    showToast2("\u8bf7\u9009\u62e920\u79d2(\u542b)\u4ee5\u5185\u7684\u89c6\u9891");
                    break;
            }
        }
    };

    /**
     * Non-static inner class, so each item keeps a reference to the activity. duration comes from
     * the DURATION column, which the media store keeps in milliseconds. thumbPath stays null when
     * no thumbnail row exists.
     */
    public class VideoItem {
        private String path;
        private String thumbPath;
        private int duration;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getThumbPath() {
            return thumbPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.yh_base_choice_video);
        videoGrid = (GridView) findViewById(R.id.base_video_girdview);
        emptyView = (TextView) findViewById(R.id.nullTx);

        TitleBar bar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
        bar.setBackAndTitle(R.drawable.x_yh_top_back, "\u672c\u5730\u89c6\u9891");
        // Finishing here without setResult hands the caller RESULT_CANCELED.
        bar.backView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        showLoading("\u52a0\u8f7d\u4e2d");

        // The media store queries run off the main thread; the list is created inside the thread,
        // just before loading, so message 102 always sees the list that was just filled.
        new Thread(new Runnable() {
            public void run() {
                videoList = new ArrayList<VideoItem>();
                loadVideos();
                handler.obtainMessage(102).sendToTarget();
            }
        }).start();
    }

    // Reads all local videos (newest first) together with their thumbnails
    private void loadVideos() {

        String[] thumbColumns = {
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID
        };

        String[] mediaColumns = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION
        };

        ContentResolver cr = getContentResolver();
        // A null selection returns every video row under the external content URI.
        Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, mediaColumns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
        if (null == c)
            return;

        if (c.moveToFirst()) {
            do {
                VideoItem bean = new VideoItem();
                bean.setPath(c.getString(c.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));

                bean.setDuration(c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)));

                int id = c.getInt(c.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                // One extra query per video: the selection binds this video's _ID as VIDEO_ID, and
                // only the first matching thumbnail row is used.
                Cursor thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=?", new String[]{id + ""}, null);
                if (thumbCursor.moveToFirst()) {
                    bean.setThumbPath(thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Video.Thumbnails.DATA)));
                }
                // Closed on every iteration so that one cursor per video does not stay open until
                // the loop ends.
                closeCursor(thumbCursor);

                videoList.add(bean);

            } while (c.moveToNext());
        }

        closeCursor(c);
    }

    /**
     * Tolerates null and already closed cursors, so it can be called on any cursor without checks.
     */
    private void closeCursor(Cursor c) {
        if (c != null && !c.isClosed())
            c.close();
    }
}
