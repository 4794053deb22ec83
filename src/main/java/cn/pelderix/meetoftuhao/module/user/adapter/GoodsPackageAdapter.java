/*
 * Lays out a paged list of gift goods three to a row. Each list row is one inflated layout whose
 * left, center and right slots show consecutive items of the page list, so row n shows items 3n,
 * 3n+1 and 3n+2. getCount and getView both read the pageList field, and slots past the end of the
 * list are made invisible. Taps are passed outward rather than handled here: an image tap posts
 * message 555 to the supplied Handler. A tap on the sender area opens the current user's own home,
 * the sender's home, or the home screen when nobody is logged in. formatPrice builds the short
 * price label shown under each image.
 */
package cn.pelderix.meetoftuhao.module.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;

import java.text.DecimalFormat;

public class GoodsPackageAdapter extends PageAdapter<Goods> {
    /**
     * Must be an Activity, because getView casts it to read the screen width.
     */
    private Context context;
    /**
     * Kept separately from the superclass; getCount and the center and right bounds checks read
     * this field, so setPageList2 changes what they see.
     */
    private PageList<Goods> pageList;
    /**
     * Receives message 555 on image taps, with the row position in arg2 and the tapped Goods as
     * obj.
     */
    private Handler handler;

    public GoodsPackageAdapter(Context context, PageList<Goods> pl,
                               Handler handler) {
        super(context, pl);
        this.context = context;
        this.pageList = pl;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows of three: 7 items give (7+2)/3 = 3 rows, and the last row holds
        // one item; an empty list gives 0 rows.
        return (pageList.size() + 2) / 3;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position itself, not a Goods.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches one row's views for all three slots, so a recycled row skips the findViewById
     * lookups; it is built once for each inflated view and stored as that view's tag.
     */
    private class PackageViewHolder {
        LinearLayout leftLayout, centerLayout, rightLayout;
        private TextView leftNameView,leftPriceView, centerNameView,centerPriceView ,rightNameView,rightPriceView;
        private SimpleDraweeView leftImage, centerImage,rightImage;
        private LinearLayout leftFromWhoLayout, centerFromWhoLayout,rightFromWhoLayout,leftFromNameLayout,centerFromNameLayout,rightFromNameLayout;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Goods userInfo = pageList.getItem(position);
        PackageViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new PackageViewHolder();
            // Inflated with a null parent, so the layout params of the row's root from XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.yh_user_package_item, null);

            viewHolder.leftLayout = (LinearLayout)convertView.findViewById(R.id.package_item_left_ll);
            viewHolder.centerLayout=(LinearLayout)convertView.findViewById(R.id.package_item_center_ll);
            viewHolder.rightLayout = (LinearLayout)convertView.findViewById(R.id.package_item_right_ll);
            // 礼物名称
            viewHolder.leftNameView = (TextView) convertView.findViewById(R.id.package_item_name_tx);
            // setFlags replaces the paint's whole flag set with the underline flag alone rather
            // than adding the underline to the existing flags.
            viewHolder.leftNameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            // Caps the name at a third of the screen minus 40dp; e.g. a 1080 px screen at density
            // 3 gives 360 - 120 = 240 px.
            viewHolder.leftNameView.setMaxWidth((((Activity)context).getWindowManager().getDefaultDisplay().getWidth()/3)-dpToPx(context,40));
            // 礼物图片
            viewHolder.leftImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.package_item_img);
            // 礼物价值
            viewHolder.leftPriceView = (TextView) convertView.findViewById(R.id.package_item_price_tx);
            //赠送来自
            viewHolder.leftFromWhoLayout = (LinearLayout) convertView.findViewById(R.id.package_item_fromwho_ly);
            viewHolder.leftFromNameLayout = (LinearLayout) convertView.findViewById(R.id.package_item_fromname_ly);

            // 礼物名称
            viewHolder.centerNameView = (TextView) convertView
                    .findViewById(R.id.center_package_item_name_tx);
            viewHolder.centerNameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.centerNameView.setMaxWidth((((Activity)context).getWindowManager().getDefaultDisplay().getWidth()/3)-dpToPx(context,40));
            // 礼物图片
            viewHolder.centerImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.center_package_item_img);
            // 礼物价值
            viewHolder.centerPriceView = (TextView) convertView.findViewById(R.id.center_package_item_price_tx);
            //赠送来自
            viewHolder.centerFromWhoLayout = (LinearLayout) convertView.findViewById(R.id.center_package_item_fromwho_ly);
            viewHolder.centerFromNameLayout = (LinearLayout) convertView.findViewById(R.id.center_package_item_fromname_ly);

            // 礼物名称
            viewHolder.rightNameView = (TextView) convertView
                    .findViewById(R.id.right_package_item_name_tx);
            viewHolder.rightNameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            viewHolder.rightNameView.setMaxWidth((((Activity)context).getWindowManager().getDefaultDisplay().getWidth()/3)-dpToPx(context,40));
            // 礼物图片
            viewHolder.rightImage = (SimpleDraweeView) convertView
                    .findViewById(R.id.right_package_item_img);
            // 礼物价值
            viewHolder.rightPriceView = (TextView) convertView.findViewById(R.id.right_package_item_price_tx);
            //赠送来自
            viewHolder.rightFromWhoLayout = (LinearLayout) convertView.findViewById(R.id.right_package_item_fromwho_ly);
            viewHolder.rightFromNameLayout = (LinearLayout) convertView.findViewById(R.id.right_package_item_fromname_ly);

            // Stored as the tag so the else branch can get the holder back when Android hands in a
            // recycled row.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (PackageViewHolder) convertView.getTag();
        }

        /*** left */
        final Goods left = getPageItem(position * 3);

        // The left slot needs no bounds check, because getCount's rounding creates row n only when
        // item 3n exists. Only goods that have a sender show the sender name and get a clickable
        // sender area.
        if (left.getFromUser() != null) {
            viewHolder.leftFromNameLayout.setVisibility(View.VISIBLE);
            viewHolder.leftNameView.setText(left.getFromUser().getNickname());
            // A new listener is made on every bind and captures this row's left goods, so a
            // recycled view never opens a stale sender.
            viewHolder.leftFromWhoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent =new Intent();
                    // With no logged-in user, the tap only opens the home screen.
                    if(MyApplication.user==null){
                        Navigator.open(context, HomeActivity.class);
                        return;
                    }
                    // Compares unboxed longs, because == on two Long objects would compare
                    // references; a match opens the current user's own home.
                    if(left.getFromUser().getUserId().longValue()==MyApplication.user.getUserId().longValue()){
                        intent.setClass(context, MeHomeActivity.class);
                        context.startActivity(intent);
                    }else if(left.getFromUser().getUserId()>10000){
                        // Reached only for senders whose id is above 10000; for lower ids the tap
                        // does nothing. The id is saved under othersHome_userId before the start,
                        // because the intent carries no extras.
                        SharedPrefsUtil.saveAppLong("othersHome_userId", left.getFromUser().getUserId().longValue());
                        intent.setClass(context, OthersHomeActivity.class);
                        context.startActivity(intent);
                    }
                }
            });
        }else{
            // With no sender, the name area is hidden and the listener is cleared, because a
            // recycled row may still hold the previous goods' listener.
            viewHolder.leftFromNameLayout.setVisibility(View.GONE);
            viewHolder.leftFromWhoLayout.setOnClickListener(null);
        }

        // Coin type 1 labels the price in 金币; every other value, including unknown ones, falls
        // back to 银币.
        if(left.getCoinType()==1){
            viewHolder.leftPriceView.setText("价值 : " + formatPrice(left.getPrice())
                    + "金币");
        }else
            viewHolder.leftPriceView.setText("价值 : " + formatPrice(left.getPrice())
                    + "银币");

        // ImageUrlUtils expands the stored image path to a full URL before Fresco loads it.
        viewHolder.leftImage.setImageURI(Uri
                .parse(ImageUrlUtils.getFullUrl(left.getImagePath())));

        viewHolder.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // arg1 is always 0, and arg2 is the row position, not the item's index in the
                // list; the tapped goods itself travels in obj.
                handler.obtainMessage(555, 0, position, left).sendToTarget();
            }
        });
        /***center*/
        if (position * 3 +1 >= pageList.size()) {
            // Hidden with INVISIBLE rather than GONE, so the empty slot still takes its share of
            // the row; e.g. with 4 items, row 1 holds item 3 and 3*1+1 = 4 is past the end.
            viewHolder.centerLayout.setVisibility(View.INVISIBLE);
        } else {
            // Made visible again because a recycled row may have had this slot hidden.
            viewHolder.centerLayout.setVisibility(View.VISIBLE);
            final Goods center = getPageItem(position * 3 + 1);
            // Same sender handling as the left slot, bound to the center goods.
            if (center.getFromUser() != null) {
                viewHolder.centerFromNameLayout.setVisibility(View.VISIBLE);
                viewHolder.centerNameView.setText(center.getFromUser().getNickname());
                viewHolder.centerFromWhoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent();
                        if(MyApplication.user==null){
                            Navigator.open(context, HomeActivity.class);
                            return;
                        }
                        if(center.getFromUser().getUserId().longValue()==MyApplication.user.getUserId().longValue()){
                            intent.setClass(context, MeHomeActivity.class);
                            context.startActivity(intent);
                        }else if(center.getFromUser().getUserId()>10000){
                            SharedPrefsUtil.saveAppLong("othersHome_userId", center.getFromUser().getUserId().longValue());
                            intent.setClass(context, OthersHomeActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
            }else{
                viewHolder.centerFromNameLayout.setVisibility(View.GONE);
                viewHolder.centerFromWhoLayout.setOnClickListener(null);
            }

            if(center.getCoinType()==1){
                viewHolder.centerPriceView.setText("价值 : " + formatPrice(center.getPrice())
                        + "金币");
            }else
                viewHolder.centerPriceView.setText("价值 : " + formatPrice(center.getPrice())
                        + "银币");

            viewHolder.centerImage.setImageURI(Uri
                    .parse(ImageUrlUtils.getFullUrl(center.getImagePath())));

            viewHolder.centerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Center and right taps also carry the row position, so all three slots of a
                    // row send the same arg2.
                    handler.obtainMessage(555, 0, position, center).sendToTarget();
                }
            });
        }
        /***right*/
        if (position * 3 + 2 >= pageList.size()) {
            // Same rule as the center slot: with 5 items, row 1 holds items 3 and 4, and 3*1+2 = 5
            // hides the right slot.
            viewHolder.rightLayout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.rightLayout.setVisibility(View.VISIBLE);
            final Goods right = getPageItem(position * 3 + 2);
            // Same sender handling as the left slot, bound to the right goods.
            if (right.getFromUser() != null) {
                viewHolder.rightFromNameLayout.setVisibility(View.VISIBLE);
                viewHolder.rightNameView.setText(right.getFromUser().getNickname());
                viewHolder.rightFromWhoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent =new Intent();
                        if(MyApplication.user==null){
                            Navigator.open(context, HomeActivity.class);
                            return;
                        }
                        if(right.getFromUser().getUserId().longValue()==MyApplication.user.getUserId().longValue()){
                            intent.setClass(context, MeHomeActivity.class);
                            context.startActivity(intent);
                        }else if(right.getFromUser().getUserId()>10000){
                            SharedPrefsUtil.saveAppLong("othersHome_userId", right.getFromUser().getUserId().longValue());
                            intent.setClass(context, OthersHomeActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
            }else{
                viewHolder.rightFromNameLayout.setVisibility(View.GONE);
                viewHolder.rightFromWhoLayout.setOnClickListener(null);
            }
            if(right.getCoinType()==1){
                viewHolder.rightPriceView.setText("价值 : " + formatPrice(right.getPrice())
                        + "金币");
            }else
                viewHolder.rightPriceView.setText("价值 : " + formatPrice(right.getPrice())
                        + "银币");

            viewHolder.rightImage.setImageURI(Uri
                    .parse(ImageUrlUtils.getFullUrl(right.getImagePath())));

            viewHolder.rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.obtainMessage(555, 0, position, right).sendToTarget();
                }
            });
        }

        return convertView;
    }

    /**
     * Swaps the list that this adapter counts and bounds-checks against, then asks the list view
     * to rebind every visible row.
     */
    public void setPageList2(PageList<Goods> pageList) {
        this.pageList = pageList;
        notifyDataSetChanged();
    }

    /**
     * Prices of 10000 and up are shown in units of 万 through plain double-to-string, so 25000
     * gives "2.5万" and 20000 gives "2.0万". Below that, the pattern "#" rounds to a whole number
     * with no grouping, e.g. 1234.6 gives "1235".
     */
    public String formatPrice(double value) {
        DecimalFormat df = new DecimalFormat("#");
        DecimalFormat df1 = new DecimalFormat("#");
        String price = "";
        double d = 1.0D;
        if (value >= (10000 * d)) {
            price = value / (10000 * d) + "万";

        } else {
            price = df.format(value);

        }

        return price;
    }

    /**
     * Scales by display density and adds 0.5 so the int cast rounds to the nearest pixel: 15 dp at
     * density 1.5 is 22.5, plus 0.5 gives 23.
     */
    public int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public String getCacheName() {
        // Names the cache after the title of the page list held by the superclass.
        return getPageList().title;
    }

    @Override
    public String getItemKey(Goods goods) {
        // Keys each goods item by its id as a string, so two goods with equal ids get the same
        // key.
        return "" + goods.getId();
    }

    @Override
    public String getSectionName() {
        // Always reports the fixed section name "1".
        return "1";
    }
}
