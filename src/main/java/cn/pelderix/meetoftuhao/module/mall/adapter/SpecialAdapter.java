/*
 * Shows a list of special-topic banners, one image per row, each sized from the screen width with
 * a fixed 4:9 height-to-width ratio. Tapping a banner stores a JumpMall built from that banner's
 * id in MyApplication and then opens MallDetailActivity.
 */
package cn.pelderix.meetoftuhao.module.mall.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.SpecialBean;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SpecialAdapter extends BaseAdapter {
    private Context context;
    private List<SpecialBean> items;
    private int itemWidth;
    private int itemHeight;

    /**
     * For a 1080-pixel-wide screen where dpToPx(18) returns 54, the width is 540 - 54 = 486 and
     * the height is 486 * 4 / 9 = 216. Multiplying before dividing keeps integer precision.
     */
    public SpecialAdapter(Context context, List<SpecialBean> items) {
        this.context = context;
        this.items = items;
        DisplayInfo phoneInfo = MyApplication.phoneInfo;
        int wight = phoneInfo.dpToPx(18);
        int wigth = phoneInfo.width;
        int hight = (wigth / 2) - wight;
        itemHeight = hight * 4 / 9;
        itemWidth = hight;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SpecialViewHolder holder = null;
        if (convertView == null) {
            // A new row is inflated only when no recycled view is given, and its image and layout
            // are kept in a holder tag so later binds skip findViewById.
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_mall_special_item, null);
            holder = new SpecialViewHolder();
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.mall_special_item_img);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.mall_special_item_rl);
            convertView.setTag(holder);
        } else {
            holder = (SpecialViewHolder) convertView.getTag();
        }
        // The size is set again on every bind, so recycled rows always get the computed width and
        // height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
        holder.itemLayout.setLayoutParams(params);
        final SpecialBean item = items.get(position);
        holder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(item.getImageUrl())));
        // The JumpMall with code 3, an empty string and the banner id is stored before the detail
        // screen is opened. The listener is replaced on each bind, so a recycled row opens the
        // banner bound to it now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.setJumpMall(new JumpMall(3, "", Long.valueOf(item.id).longValue()));
                Navigator.open(context, MallDetailActivity.class);

            }
        });
        return convertView;
    }

    private class SpecialViewHolder {
        SimpleDraweeView image;
        RelativeLayout itemLayout;
    }
}
