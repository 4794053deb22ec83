/*
 * Shows date themes as full-width rows whose height keeps a 300:710 ratio to the screen width less
 * 20dp. Each bind loads the theme's background through Fresco from a full URL, shows the number of
 * published dates and toggles the new and hot badges. A click posts message 666 to the Handler
 * with the position in arg2 and the theme as obj. The rows come from the PageList passed in, which
 * is also handed to PageAdapter together with the themelist string.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.PageAdapter;
import frame.base.bean.PageList;

public class DateThemeAdapter extends PageAdapter<DateTheme> {

    private Context context3;
    private Handler handler;
    private PageList<DateTheme> themes;
    private int itemHeight;
    private int topMargin;

    public DateThemeAdapter(Context context, PageList<DateTheme> pageList, Handler handler, String themelist) {
        super(context, pageList, themelist);
        this.context3 = context;
        this.themes = pageList;
        this.handler = handler;
        int margin = dipToPx(context, 20);
        // The context must be an Activity or the cast throws. For example, on a 1080px display at
        // density 2 the margin is 40px and the width 1040px, so itemHeight = 1040 * 300 / 710 =
        // 439 after integer division.
        int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth()-margin;
        itemHeight = (width * 300) / 710;
        topMargin = dipToPx(context, 10);
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, not the theme; themes are read through themes.getItem.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DateThemeViewHolder holder = null;
        if (convertView == null) {
            holder = new DateThemeViewHolder();
            convertView = LayoutInflater.from(context3).inflate(
                    R.layout.yh_date_theme_items, null);
            holder.itemLayout=(RelativeLayout) convertView.findViewById(R.id.date_theme_item_rl);
            holder.backgroundImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.date_theme_bg_img);
            holder.maxText = (TextView) convertView.findViewById(R.id.date_theme_max_tx);
            holder.newImage = (ImageView) convertView.findViewById(R.id.date_theme_new_img);
            holder.hotImage=(ImageView) convertView.findViewById(R.id.date_theme_hot_img);
            holder.dateCountText = (TextView) convertView.findViewById(R.id.date_theme_min_tx);
            convertView.setTag(holder);
        } else {
            holder = (DateThemeViewHolder) convertView.getTag();
        }

        final DateTheme theme=themes.getItem(position);
        // Fresh params are built on every bind, so only row 0 gets the top margin and a recycled
        // view reused at another position loses it.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        if (position==0)
        {
            params.topMargin=topMargin;
        }
        holder.itemLayout.setLayoutParams(params);
        holder.backgroundImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(theme.getBgImage())));

        // The max text is hidden for every theme.
        holder.maxText.setVisibility(View.GONE);
        holder.dateCountText.setText("发布约会人数 " + theme.getDateCount());
        holder.newImage.setVisibility(theme.getIsNew() ? View.VISIBLE : View.GONE);
        holder.hotImage.setVisibility(theme.getIsHot()? View.VISIBLE : View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 666 carries 0 as arg1, the position as arg2 and the theme as obj.
                handler.obtainMessage(666, 0, position, theme).sendToTarget();
            }
        });

        return convertView;
    }

    class DateThemeViewHolder {
        public SimpleDraweeView backgroundImage;
        public TextView maxText;
        public ImageView newImage;
        public ImageView hotImage;
        public TextView dateCountText;
        public RelativeLayout itemLayout;
    }

    @Override
    public String getItemKey(DateTheme item) {
        // The theme id, as a string, is the item key.
        return item.getId()+"";
    }

    @Override
    public String getCacheName() {
        return getPageList().title;
    }

    @Override
    public String getSectionName() {
        // Fixed section name "1" for this adapter.
        return "1";
    }

    /**
     * Scales by display density and rounds to the nearest pixel; for example, 10dp at density 1.75
     * is 17.5 + 0.5 = 18.
     */
    public int dipToPx(Context context, float dip) {
        final float densityDpi = context.getResources().getDisplayMetrics().density;
        return (int)(dip * densityDpi + 0.5f);
    }

}
