/*
 * Renders a paged list of HotPlace themed gatherings. Each row shows the sponsor's avatar, name,
 * sex, age and city, a cover image with title and description, and a want-to-go strip. It extends
 * PageAdapter, supplying per-item keys, a cache name taken from the page list title and a fixed
 * section name, and reads rows through getPageItem. The cover height is derived once from the
 * screen width so covers keep a fixed aspect ratio. Taps are not handled here: the want-go strip,
 * the want-go toggle and the whole row each post a distinct message to the given Handler.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.HotPlace;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.PageAdapter;
import frame.base.bean.PageList;

/*
 * 主题聚会的适配器
 */
public class SingleThemeAdapter extends PageAdapter<HotPlace> {

    private PageList<HotPlace> items;
    /**
     * Used only to resolve colour resources while building the want-go label.
     */
    private Context context4;
    // 传递数据用
    private Handler handler;
    private DisplayInfo phoneInfo;
    /**
     * Height in pixels of the cover area, reapplied on every bind so recycled rows match.
     */
    private int itemHeight;

    public SingleThemeAdapter(Context context,
                              PageList<HotPlace> newItems, Handler handler,
                              String cacheKey) {
        super(context, newItems, cacheKey);
        this.context4 = context;
        this.items = newItems;
        this.handler = handler;
        phoneInfo = MyApplication.phoneInfo;
        // Keeps the cover at a width-to-height ratio of 672:312 after 24dp of side spacing. At
        // width 1080 with dpToPx(24) returning 72, the height is 1008 * 312 / 672 = 468.
        // Multiplying before dividing avoids losing precision to integer division.
        itemHeight = (phoneInfo.width - phoneInfo.dpToPx(24)) * 312 / 672;
    }

    @Override
    public String getItemKey(HotPlace item) {
        // Items are identified by their id as text.
        return "" + item.getId();
    }

    @Override
    public String getCacheName() {

        // The page list title must be a base-10 integer. Parsing and re-printing normalises it, so
        // "007" yields "7", and a non-numeric title throws NumberFormatException.
        return "" + Integer.parseInt(this.getPageList().title);
    }

    @Override
    public String getSectionName() {
        // Every item is placed in the same fixed section.
        return "1";
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleThemeViewHolder holder = null;
        final HotPlace hotPlace;
        if (convertView == null) {
            // The inflater comes from the parent view's context, not the stored one.
            LayoutInflater itemlater = LayoutInflater.from(parent.getContext());
            convertView = itemlater.inflate(R.layout.yh_date_single_theme_item,
                    null);
            holder = new SingleThemeViewHolder();
            holder.headImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.yh_single_theme_item_head_img); // 头像
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.yh_single_theme_item_name_tx); // 姓名
            holder.sexLayout = (RelativeLayout) convertView
                    .findViewById(R.id.yh_single_theme_item_sex_rl); // 性别Layout
            holder.sexImage = (ImageView) convertView
                    .findViewById(R.id.yh_single_theme_item_sex_img); // 性别
            holder.ageText = (TextView) convertView
                    .findViewById(R.id.yh_single_theme_item_age_tx); // 年龄
            holder.cityText = (TextView) convertView
                    .findViewById(R.id.yh_single_theme_item_city_tx);
            holder.titleImageLayout = (RelativeLayout) convertView
                    .findViewById(R.id.yh_single_theme_item_title_img_rl);
            holder.titleImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.yh_single_theme_item_title_img); // 主题图
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.yh_single_theme_item_title_tx); // 主题
            holder.titleDescText = (TextView) convertView
                    .findViewById(R.id.yh_single_theme_item_title_desc_tx); // 主题说明
            holder.bottomLayout = (RelativeLayout) convertView
                    .findViewById(R.id.yh_single_theme_item_bottom_rl);
            holder.togoLayout = (LinearLayout) convertView
                    .findViewById(R.id.yh_single_theme_item_togo_main_ly);
            holder.togoFirstImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.yh_single_theme_item_togo_first_img);
            holder.togoSecondImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.yh_single_theme_item_togo_second_img);
            holder.togoThirdImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.yh_single_theme_item_togo_three_img);
            holder.togoNumText = (TextView) convertView
                    .findViewById(R.id.yh_single_theme_item_togo_num_tx);
            holder.togoLayoutInner = (LinearLayout) convertView
                    .findViewById(R.id.yh_single_theme_item_togo_ly);
            holder.togoImage = (ImageView) convertView
                    .findViewById(R.id.yh_single_theme_item_togo_img);

            convertView.setTag(holder);// 与view绑定起来，意思就是像变量一样，你知道变量，就能取到对象
        } else {
            holder = (SingleThemeViewHolder) convertView.getTag();
        }
        // Rows are read from the paged list held by PageAdapter.
        hotPlace = getPageItem(position);
        final User user = hotPlace.getSponsor();// 拿到发起人的信息

        holder.titleImageLayout.getLayoutParams().height = itemHeight;
        // Avatar and cover paths are expanded to full URLs by ImageUrlUtils before being handed to
        // the drawee views.
        holder.headImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(user.getHeadUrl())));
        holder.titleImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotPlace.getPicture())));
        holder.nameText.setText(user.getName());
        // Any value other than 0 selects the male background and icon.
        if (user.getSex() == 0) {// 0是女的，1是男的
            holder.sexLayout
                    .setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
            holder.sexImage.setImageResource(R.drawable.icon_sex_woman);
        } else {
            holder.sexLayout
                    .setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
            holder.sexImage.setImageResource(R.drawable.icon_sex_man);
        }
        holder.ageText.setText(user.getAge() + "");
        holder.cityText.setText(hotPlace.getCity());
        holder.titleText.setText(hotPlace.getTitle());
        holder.titleDescText.setText(hotPlace.getDescription());
        // The avatar strip counts entries in the want-go users list, while the label text uses
        // getWantGoCount, so the two numbers come from different fields.
        int sizeNum = hotPlace.getWantGoUsers().size();// 拿到想去的人的数量判断显示几个头像
        if (sizeNum > 0) {

            // Three or more users show the first three avatars; with one or two, the unused slots
            // are hidden. Visibility is reset in each branch because rows are recycled.
            if (3 <= sizeNum) {
                holder.togoFirstImage.setVisibility(View.VISIBLE);
                holder.togoSecondImage.setVisibility(View.VISIBLE);
                holder.togoThirdImage.setVisibility(View.VISIBLE);
                holder.togoFirstImage
                        .setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotPlace
                                .getWantGoUsers().get(0).getHeadUrl())));
                holder.togoSecondImage
                        .setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotPlace
                                .getWantGoUsers().get(1).getHeadUrl())));
                holder.togoThirdImage
                        .setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotPlace
                                .getWantGoUsers().get(2).getHeadUrl())));
            } else {
                if (1 == sizeNum) {
                    holder.togoFirstImage
                            .setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotPlace
                                    .getWantGoUsers().get(0).getHeadUrl())));
                    holder.togoFirstImage.setVisibility(View.VISIBLE);
                    holder.togoSecondImage.setVisibility(View.GONE);
                    holder.togoThirdImage.setVisibility(View.GONE);
                } else if (2 == sizeNum) {
                    holder.togoFirstImage
                            .setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotPlace
                                    .getWantGoUsers().get(0).getHeadUrl())));
                    holder.togoSecondImage
                            .setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotPlace
                                    .getWantGoUsers().get(1).getHeadUrl())));
                    holder.togoFirstImage.setVisibility(View.VISIBLE);
                    holder.togoSecondImage.setVisibility(View.VISIBLE);
                    holder.togoThirdImage.setVisibility(View.GONE);
                }
            }

            // For a count of 12 the text is "等12人想去", six characters long. The first character is
            // grey, indexes 1 to 3 hold the number in black, and the last three characters are
            // grey again. The middle span assumes the count fills everything between the first
            // character and the last three.
            SpannableString ss = new SpannableString("等" + hotPlace.getWantGoCount() + "人想去");
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#a7a6a8")), 0,
                    1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(context4.getResources().getColor(
                    R.color.font_black)), 1, ss.length() - 3,
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#a7a6a8")),
                    ss.length() - 3, ss.length(),
                    SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.togoNumText.setText(ss);
            // The strip is shown only when at least one user is listed; tapping it posts message
            // 13 with the HotPlace.
            holder.togoLayout.setVisibility(View.VISIBLE);
            holder.togoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(13, hotPlace).sendToTarget();
                }
            });
        } else {
            holder.togoLayout.setVisibility(View.GONE);
        }
        // The toggle icon follows isWantGo on every bind, whether or not the strip is visible.
        if (hotPlace.isWantGo()) {
            holder.togoImage.setImageResource(R.drawable.icon_want_go_selct);
        } else {
            holder.togoImage.setImageResource(R.drawable.icon_want_go_unselct);
        }
        // A tap on the toggle posts message 14 with the row position in arg1 and the HotPlace.
        holder.togoLayoutInner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("xxx", "ccvvbbnnmm");
                handler.obtainMessage(14, position, 0, hotPlace)
                        .sendToTarget();
            }
        });
        // A tap elsewhere on the row posts message 11 with the position in arg1 and the id as a
        // String.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.d("onClick", "" + hotPlace.getId());
                handler.obtainMessage(11, position, 0, "" + hotPlace.getId())
                        .sendToTarget();
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views so lookup runs once per inflated row and recycled rows reuse them
     * through the tag.
     */
    class SingleThemeViewHolder {
        SimpleDraweeView headImage; // 头像
        TextView nameText; // 发起人名字
        RelativeLayout sexLayout; // 性别布局
        ImageView sexImage; // 性别
        TextView ageText; // 年龄
        TextView cityText; // 城市
        RelativeLayout titleImageLayout; // 主题图的布局
        SimpleDraweeView titleImage; // 主题图
        TextView titleText; // 主题
        TextView titleDescText; // 主题说明
        RelativeLayout bottomLayout; // 底部Layout
        LinearLayout togoLayout; // 底部想去的头像
        SimpleDraweeView togoFirstImage; // 想去的头像1
        SimpleDraweeView togoSecondImage; // 想去的头像2
        SimpleDraweeView togoThirdImage; // 想去的头像3
        TextView togoNumText; // 等X人去
        LinearLayout togoLayoutInner;
        ImageView togoImage; // 想去的图标
    }

}
