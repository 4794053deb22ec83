/*
 * Binds a list of local videos to square grid cells, each showing a thumbnail and the video's
 * duration. The thumbnail comes from a ready thumbnail file through Fresco, or is generated from
 * the video file by ThumbnailLoader. Clicks are not handled here but are passed to the owning
 * screen as Handler messages: 555 when the video is 21 seconds or longer, otherwise 444 with the
 * video path as the message obj.
 */
package cn.pelderix.meetoftuhao.module.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.base.activity.ChoiceVideoActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.ThumbnailLoader;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import frame.image.FrescoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * 视频列表适配器
 *
 */
public class ChoiceVideoAdapter extends BaseAdapter {

    private Context context;
    private Handler handler;
    private ArrayList<ChoiceVideoActivity.VideoItem> videos;
    private int itemSize;

    public ChoiceVideoAdapter(Context context, ArrayList<ChoiceVideoActivity.VideoItem> videos, Handler handler) {
        this.context = context;
        this.videos = videos;
        this.handler = handler;
        // Side length in pixels of every square cell: a third of the screen width after 20dp is
        // taken off. With a 1080px screen and 60px for 20dp this gives (1080 - 60) / 3 = 340.
        itemSize = (MyApplication.phoneInfo.width - MyApplication.phoneInfo.dpToPx(20)) / 3;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChoiceVideoViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_base_choice_video_item, null);
            holder = new ChoiceVideoViewHolder();
            holder.container = (RelativeLayout) convertView.findViewById(R.id.video_rl);
            holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.video_img);
            holder.durationText = (TextView) convertView.findViewById(R.id.video_duration);
            // The size is set only when the cell is first inflated. Recycled cells keep it because
            // itemSize never changes after construction.
            holder.container.getLayoutParams().width = itemSize;
            holder.container.getLayoutParams().height = itemSize;
            convertView.setTag(holder);
        } else {
            holder = (ChoiceVideoViewHolder) convertView.getTag();
        }

        final ChoiceVideoActivity.VideoItem video = videos.get(position);
        // Both branches request the image at itemSize by itemSize, so the decoded bitmap matches
        // the cell rather than the source.
        if (!TextUtils.isEmpty(video.getThumbPath())) { //如果已经生成了缩略图则立即显示
            DraweeController controller = FrescoHelper.createResizeController(holder.thumb, Uri.parse("file://" + video.getThumbPath()), itemSize, itemSize);
            holder.thumb.setController(controller);
        } else { //否则从视频地址中获取缩略图并显示再holder的imagview中
            // The loader gets the video path and a second string made of the path with the
            // position appended, and -1 is passed along with the cell size.
            ThumbnailLoader mUtils = new ThumbnailLoader(video.getPath(), video.getPath() + position);
            mUtils.display(holder.thumb, -1, itemSize, itemSize);
        }
        /**
         * 显示视频时长
         */
        holder.durationText.setText(formatDuration(video.getDuration()));

        // The listener is replaced on every bind so a recycled cell reports the video it now
        // shows, not the one it first held.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is 21 * 1000 ms, and a 21000 ms video already takes the 555 branch.
                // Only videos under 21 s send their path.
                if (video.getDuration()>=21*1000){ // 视频时长达到21秒
                    handler.obtainMessage(555).sendToTarget();
                }else{
                    handler.obtainMessage(444, video.getPath()).sendToTarget(); // 发送handler消息,将当前视频的路径通过Handler传出
                }
            }
        });
        return convertView;
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDuration(long duration) {
        String pattern = null;
        if (duration >= 60 * 60 * 1000) {
            pattern = "HH:mm:ss";
        } else {
            pattern = "mm:ss";
        }
        try {
            SimpleDateFormat sdf = new java.text.SimpleDateFormat(pattern);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            return sdf.format(new Date(duration));
        } catch (Exception e) {
            return "00:00";
        }

    }

    /**
     * Caches a cell's three views in the row's tag so findViewById runs only when a cell is
     * inflated.
     */
    class ChoiceVideoViewHolder {
        RelativeLayout container;
        SimpleDraweeView thumb;
        TextView durationText;
    }
}
