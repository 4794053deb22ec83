/*
 * Feeds a list with WantGo entries, each row showing an image, a title and an area label at a
 * fixed height. The constructor computes the row height and first-row margin once from
 * MyApplication.phoneInfo. getView reuses rows through a ViewHolder kept in the view tag. A tap on
 * a row goes to the caller's handler as message 111 carrying the row position, and setData
 * replaces the whole list.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.WantGo;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Vector;

public class WantGoAdapter extends BaseAdapter {

    private Context context;
    private Vector<WantGo> goList;
    private Handler clickHandler;
    private int itemHeight;
    private int itemMargin;
    private DisplayInfo phoneInfo;

    public WantGoAdapter(Context context, Vector<WantGo> goList, Handler handler) {

        // A null list becomes an empty vector, so getCount starts at 0.
        if (goList == null) {
            goList = new Vector<WantGo>();
        }
        this.context = context;
        this.goList = goList;
        this.clickHandler = handler;
        phoneInfo = MyApplication.phoneInfo;

        // Gives images a 710:300 ratio over the screen width less 20dp. If width is 1080 and
        // dpToPx(20) returns 60, the height is 1020 * 300 / 710 = 430 after integer division.
        // Multiplying before dividing avoids losing the fraction early.
        itemHeight = (phoneInfo.width - phoneInfo.dpToPx(20)) * 300 / 710;
        itemMargin = phoneInfo.dpToPx(10);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.want_go_item, null);

            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.wantgo_item_rl);
            holder.image = (SimpleDraweeView) convertView.findViewById(R.id.wantgo_bg_img);
            holder.maxText = (TextView) convertView.findViewById(R.id.wantgo_max_tx);
            holder.minText = (TextView) convertView.findViewById(R.id.wantgo_min_tx);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        WantGo goAddress = new WantGo();     //获取实例
        goAddress = goList.get(position);    //获取外边数据

        // New params are made on every call, so a recycled first row does not carry its top margin
        // to other positions.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                itemHeight);
        if (position == 0) {
            p.topMargin = itemMargin;
        }
        holder.itemLayout.setLayoutParams(p);
        holder.image.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(goAddress.getImageUrl())));
        holder.maxText.setText(goAddress.getTitle());

        String minTxt;
        // Both "附近" and "全国" are shown as "附近"; any other area is shown as it is.
        if (TextUtils.equals(goAddress.getArea(), "附近") || TextUtils.equals(goAddress.getArea(), "全国")) {
            minTxt = "附近";
        } else {
            minTxt = goAddress.getArea();
        }
        holder.minText.setText(minTxt);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position goes in arg2, with arg1 fixed at 0. The listener is set again on
                // every bind, so a recycled view reports its current position.
                clickHandler.obtainMessage(111, 0, position).sendToTarget();
            }
        });

        return convertView;
    }

    private class ViewHolder {
        public RelativeLayout itemLayout;
        public SimpleDraweeView image;
        public TextView maxText;
        public TextView minText;
    }

    @Override
    public int getCount() {

        return goList.size();
    }

    @Override
    public Object getItem(int position) {
        return goList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setData(Vector<WantGo> vec) {

        // The given vector is stored as it is, with no null check, and the list is redrawn.
        goList = vec;
        notifyDataSetChanged();
    }


}
