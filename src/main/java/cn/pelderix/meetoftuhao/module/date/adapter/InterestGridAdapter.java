/*
 * Lays out a flat list of Interest entries as list rows of three cells, each cell showing a user's
 * avatar, a VIP badge and one of two buttons. getCount turns the item count into a row count.
 * getView binds the cells at indexes 3*position, 3*position+1 and 3*position+2, hiding the center
 * or right cell when it falls past the end, and bindRow fills a single cell. Taps on the avatar or
 * the first button post messages to the Handler. The second button stores appointment details in
 * shared preferences and then starts the detail screen. Cell size comes from the screen width in
 * MyApplication.phoneInfo.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Interest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.cache.SharedPrefsUtil;
import frame.image.FrescoHelper;

import java.util.ArrayList;
import java.util.List;

/*
 * 兴趣列表的gridview
 */
public class InterestGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * Never null after construction, since a null constructor argument is replaced with an empty
     * list; setInterests assigns whatever it is given.
     */
    private List<Interest> interests = new ArrayList<Interest>();
    private Handler handler;
    /**
     * Width in pixels of one cell. It is also used as the square avatar height and as the Fresco
     * target size.
     */
    private int itemWidth;

    public InterestGridAdapter(Context context, List<Interest> interests,
                               Handler handler) {
        this.context = context;
        this.handler = handler;
        if (interests != null) {
            this.interests = interests;
        } else {
            this.interests = new ArrayList<Interest>();
        }
        DisplayInfo phoneInfo = MyApplication.phoneInfo;
        // Screen width minus 36dp of spacing, split three ways. At width 1080 with dpToPx(36)
        // returning 108, each cell is 972 / 3 = 324 pixels.
        itemWidth = (phoneInfo.width - phoneInfo.dpToPx(36)) / 3;
    }

    @Override
    public int getCount() {
        int sizeNum = 0;
        sizeNum = interests.size();
        // Rounds up so a partly filled last row still counts: 7 interests give (7 + 2) / 3 = 3
        // rows, 6 give 2, and 0 give 0.
        sizeNum = (sizeNum + 2) / 3;
        return sizeNum;
    }

    @Override
    public Object getItem(int position) {
        return interests.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InterestViewHolder hodler;
        if (convertView == null) {
            hodler = new InterestViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.yh_date_theme_interest_item, null);
            hodler.leftLayout = (LinearLayout) convertView
                    .findViewById(R.id.yh_interest_gird_leftLy);
            hodler.leftImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.yh_interest_gird_left_Img);
            hodler.leftButton1 = (Button) convertView
                    .findViewById(R.id.yh_interest_gird_left_btn1);
            hodler.leftButton2 = (Button) convertView
                    .findViewById(R.id.yh_interest_gird_left_btn2);
            hodler.leftVip = (ImageView) convertView
                    .findViewById(R.id.yh_interest_vip_left_Img);
            hodler.centerLayout = (LinearLayout) convertView
                    .findViewById(R.id.yh_interest_gird_centerLy);
            hodler.centerImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.yh_interest_gird_center_Img);
            hodler.centerButton1 = (Button) convertView
                    .findViewById(R.id.yh_interest_gird_center_btn1);
            hodler.centerButton2 = (Button) convertView
                    .findViewById(R.id.yh_interest_gird_center_btn2);
            hodler.centerVip = (ImageView) convertView
                    .findViewById(R.id.yh_interest_vip_center_Img);
            hodler.rightLayout = (LinearLayout) convertView
                    .findViewById(R.id.yh_interest_gird_rightLy);
            hodler.rightImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.yh_interest_gird_right_Img);
            hodler.rightButton1 = (Button) convertView
                    .findViewById(R.id.yh_interest_gird_right_btn1);
            hodler.rightButton2 = (Button) convertView
                    .findViewById(R.id.yh_interest_gird_right_btn2);
            hodler.rightVip = (ImageView) convertView
                    .findViewById(R.id.yh_interest_vip_right_Img);

            // Sizes are applied only when a row is first inflated; recycled rows keep them because
            // itemWidth never changes after construction.
            hodler.leftLayout.getLayoutParams().width = itemWidth;
            hodler.centerLayout.getLayoutParams().width = itemWidth;
            hodler.rightLayout.getLayoutParams().width = itemWidth;

            hodler.leftImage.getLayoutParams().height = itemWidth;
            hodler.centerImage.getLayoutParams().height = itemWidth;
            hodler.rightImage.getLayoutParams().height = itemWidth;

            convertView.setTag(hodler);
        } else {
            hodler = (InterestViewHolder) convertView.getTag();
        }
        // The left cell is bound unconditionally because every row counted by getCount holds at
        // least one interest.
        int index = 3 * position;
        bindRow(index, hodler.leftImage, hodler.leftButton1,
                hodler.leftButton2, hodler.leftVip);
        index++;
        // With 7 interests, row 2 starts at index 6, and indexes 7 and 8 are past the end, so the
        // center and right cells are hidden. Visibility is set both ways because a recycled row
        // may still have a cell hidden.
        if (index >= interests.size()) {
            hodler.centerLayout.setVisibility(View.GONE);
        } else {
            hodler.centerLayout.setVisibility(View.VISIBLE);
            bindRow(index, hodler.centerImage, hodler.centerButton1,
                    hodler.centerButton2, hodler.centerVip);
        }
        index++;
        if (index >= interests.size()) {
            hodler.rightLayout.setVisibility(View.GONE);
        } else {
            hodler.rightLayout.setVisibility(View.VISIBLE);
            bindRow(index, hodler.rightImage, hodler.rightButton1,
                    hodler.rightButton2, hodler.rightVip);
        }
        return convertView;
    }

    public static class InterestViewHolder {
        public LinearLayout leftLayout;
        public SimpleDraweeView leftImage;
        private Button leftButton1, leftButton2;
        private ImageView leftVip;

        public LinearLayout centerLayout;
        public SimpleDraweeView centerImage;
        private Button centerButton1, centerButton2;
        private ImageView centerVip;

        public LinearLayout rightLayout;
        public SimpleDraweeView rightImage;
        private Button rightButton1, rightButton2;
        private ImageView rightVip;
    }

    /**
     * Fills one cell from the interest at index; callers only pass indexes below interests.size().
     */
    private void bindRow(int index, SimpleDraweeView image, Button button1,
                         Button button2, ImageView vip) {
        final User user = interests.get(index).getUser();
        Uri uri = Uri.parse(ImageUrlUtils.getFullUrl(user.getHeadUrl()));
        image.setController(FrescoHelper.buildController(image, uri, itemWidth,
                itemWidth));

        // A tap on the avatar posts message 11 with the cell's user.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                handler.obtainMessage(11, user).sendToTarget();
            }
        });
        // The badge shows only for a non-null VIP level above zero.
        Integer vips = user.getVip();
        if (vips != null && vips > 0) {
            vip.setVisibility(View.VISIBLE);
            vip.setBackgroundResource(R.drawable.vip_label_vip);
        } else {
            vip.setVisibility(View.GONE);
        }

        // A positive appointment id shows the second button, which opens the detail screen;
        // otherwise the first button posts message 12 with the user. Both visibilities are set
        // each time because cells are reused.
        if (interests.get(index).getAppointmentId() > 0) {
            button1.setVisibility(View.GONE);
            button2.setVisibility(View.VISIBLE);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent();
                    intent.setClass(context, DetailTestActivitiy.class);
                    // The detail screen gets its appointment id, issuer id and page tag from
                    // shared preferences, so these writes come before startActivity.
                    SharedPrefsUtil.saveAppLong("appointmentID", interests
                            .get(index).getAppointmentId());
                    SharedPrefsUtil.saveAppLong("issueID", user.getUserId());
                    SharedPrefsUtil.saveAppString("pageTag", "InterestList");
                    context.startActivity(intent);
                }
            });
        } else {
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.GONE);
            button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    handler.obtainMessage(12, user).sendToTarget();
                }
            });
        }
    }

    /**
     * Replaces the list and redraws; getCount then recomputes the row count from the new size.
     */
    public void setInterests(List<Interest> interests) {
        this.interests = interests;
        notifyDataSetChanged();
    }

}
