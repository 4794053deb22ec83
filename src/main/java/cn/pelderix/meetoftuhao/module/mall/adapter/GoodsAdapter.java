/*
 * Binds a paged list of goods to a list view with two goods per row, each row holding a left and a
 * right cell. The constructor works out one square image size from the screen width, and getView
 * maps row position p to items 2p and 2p+1, hiding the right cell when the second index runs past
 * the list. Each cell shows the goods' name, image, gold and silver prices, a sex icon and a
 * status tag. A tap on a cell's image or bottom area posts a message carrying that goods to the
 * handler the caller supplied.
 */
package cn.pelderix.meetoftuhao.module.mall.adapter;

import android.annotation.TargetApi;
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
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.PageAdapter;
import frame.base.bean.PageList;

import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * List adapter over a PageList of Goods that packs two goods into each list row.
 */
@TargetApi(8)
public class GoodsAdapter extends PageAdapter<Goods> {
    private Context context;
    /**
     * Side length in pixels of each cell's square image area, worked out once in the constructor
     * and applied on every bind.
     */
    private int itemSize;
    /**
     * Receives a message for each tap on a goods cell, so the screen that owns this handler
     * decides what a tap does.
     */
    private Handler handler;


    public GoodsAdapter(Context context, PageList<Goods> pageList, Handler handler) {
        super(context, pageList);
        this.context = context;
        this.handler = handler;
        DisplayInfo phoneInfo = MyApplication.phoneInfo;
        int wigth = phoneInfo.width;
        // Half the screen width minus the pixel value of 24dp gives the cell size; for a
        // 1080-pixel-wide screen where dpToPx(24) returns 72, itemSize is 540 - 72 = 468.
        int wight = phoneInfo.dpToPx(12 * 2);
        int hight = (wigth / 2) - wight;
        itemSize = hight;
        Logger.d("", "hight:" + hight);
    }

    // Each row shows two goods
    @Override
    public int getCount() {
        // Rounds up so an odd item count still gets a last row: 5 goods give (5+1)/2 = 3 rows, the
        // third holding one item, while 4 goods give 2 rows.
        return (this.pageList.size() + 1) / 2;

    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(8)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GoodsViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new GoodsViewHolder();
            // The row views are looked up only once, when a new row is inflated, and kept in a
            // holder stored as the view's tag. A recycled convertView reuses that holder, so every
            // field below must be set on each bind.
            view = LayoutInflater.from(context).inflate(R.layout.yh_mall_detail_item, null);
            holder.leftBottomLayout = (LinearLayout) view.findViewById(R.id.detail_item_left_bottom_ll);
            holder.leftLayout = (LinearLayout) view.findViewById(R.id.detail_item_left_ly);
            holder.leftImageLayout = (RelativeLayout) view.findViewById(R.id.detail_item_left_rl);
            holder.leftSexImage = (ImageView) view.findViewById(R.id.detail_item_left_horn_img);
            holder.leftImage = (SimpleDraweeView) view.findViewById(R.id.detail_item_left_img);
            holder.leftTagImage = (ImageView) view.findViewById(R.id.detail_item_left_tag_img);
            holder.leftNameText = (TextView) view.findViewById(R.id.detail_item_left_name_text);
            holder.leftSilverPriceLayout =
                    (LinearLayout) view.findViewById(R.id.detail_item_left_fcoin_ly);
            holder.leftSilverPriceText = (TextView) view.findViewById(R.id.detail_item_left_fcoin_tx);
            holder.leftGoldPriceLayout = (LinearLayout) view.findViewById(R.id.detail_item_left_coin_ly);
            holder.leftGoldPriceText = (TextView) view.findViewById(R.id.detail_item_left_coin_tx);
            holder.rightLayout = (LinearLayout) view.findViewById(R.id.detail_item_right_ly);
            holder.rightBottomLayout = (LinearLayout) view.findViewById(R.id.detail_item_right_bottom_ll);
            holder.rightImageLayout = (RelativeLayout) view.findViewById(R.id.detail_item_right_rl);
            holder.rightSexImage = (ImageView) view.findViewById(R.id.detail_item_right_horn_img);
            holder.rightImage = (SimpleDraweeView) view.findViewById(R.id.detail_item_right_img);
            holder.rightTagImage = (ImageView) view.findViewById(R.id.detail_item_right_tag_img);
            holder.rightNameText = (TextView) view.findViewById(R.id.detail_item_right_name_text);
            holder.rightSilverPriceLayout = (LinearLayout) view.findViewById(R.id.detail_item_right_fcoin_ly);
            holder.rightSilverPriceText = (TextView) view.findViewById(R.id.detail_item_right_fcoin_tx);
            holder.rightGoldPriceLayout = (LinearLayout) view.findViewById(R.id.detail_item_right_coin_ly);
            holder.rightGoldPriceText = (TextView) view.findViewById(R.id.detail_item_right_coin_tx);
            view.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
            view = convertView;
        }
        // Index of the left item for this row; row 2, for example, shows items 4 and 5.
        int i = (position * 2);

        final Goods goods = getPageItem(i);


        // Both image areas are forced square at itemSize on every bind, whatever size the layout
        // file gives them.
        holder.leftImageLayout.setLayoutParams(new LinearLayout.LayoutParams(this.itemSize, this.itemSize));
        holder.rightImageLayout.setLayoutParams(new LinearLayout.LayoutParams(this.itemSize, this.itemSize));

        holder.leftNameText.setText(goods.getName() + "");
        // Both price blocks are hidden first and shown again only for a non-zero price, so a
        // recycled row never keeps a price from the goods it showed before.
        holder.leftGoldPriceLayout.setVisibility(View.GONE);
        holder.leftSilverPriceLayout.setVisibility(View.GONE);

        holder.leftImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(goods.getImageUrl())));
        // The bottom area and the image each get their own listener, but both send the same
        // message, so a tap on either one acts the same.
        holder.leftBottomLayout.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Posts a message with code 111 and the captured goods as its object to the
                // handler's thread; the goods must be final to be captured by this listener.
                handler.obtainMessage(111, goods).sendToTarget();
            }
        });

        holder.leftImage.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                handler.obtainMessage(111, goods).sendToTarget();
            }
        });


        // Gold and silver are checked separately, so goods with both prices show both blocks and
        // goods with neither show no price.
        if (goods.getGoldPrice() != 0.0) {
            holder.leftGoldPriceLayout.setVisibility(View.VISIBLE);
            holder.leftGoldPriceText.setText(formatAmount(goods.getGoldPrice()) + "金币");
        }

        if (goods.getSilverPrice() != 0.0) {
            holder.leftSilverPriceLayout.setVisibility(View.VISIBLE);
            holder.leftSilverPriceText.setText(formatAmount(goods.getSilverPrice()) + "银币");
        }
        // The sex icon shows only when exactly one of the male and female flags is non-zero. When
        // both are zero the icon is hidden as well, so a recycled row shows no earlier item's icon.
        if (goods.getForMale() == 0 || goods.getForFemale() == 0) {
            if (goods.getForMale() != 0) {
                holder.leftSexImage.setVisibility(View.VISIBLE);
                holder.leftSexImage.setImageResource(R.drawable.icon_sex_mall_man);
            } else if (goods.getForFemale() != 0) {
                holder.leftSexImage.setVisibility(View.VISIBLE);
                holder.leftSexImage.setImageResource(R.drawable.icon_sex_mall_woman);
            } else {
                holder.leftSexImage.setVisibility(View.GONE);
            }
        } else {
            holder.leftSexImage.setVisibility(View.GONE);
        }
        // The status is a boxed value that may be null; the null check comes before the switch
        // because switching on a null box would throw. Status 1 and any value outside 0 to 7 hide
        // the tag, and each other value sets its own drawable.
        if (goods.getStatus() != null) {
            holder.leftTagImage.setVisibility(View.VISIBLE);
            Logger.d("ddddddddddd", "dddddd");
            switch (goods.getStatus()) {
                case 0:
                    Logger.d("下架", "下架");
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_shelves);
                    break;
                case 1:
                    Logger.d("正常", "正常");
                    holder.leftTagImage.setVisibility(View.GONE);
                    break;
                case 2:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_detonation);
                    break;
                case 3:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_hot);
                    break;
                case 4:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_limit);
                    break;
                case 5:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_new);
                    break;
                case 6:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_promotion);
                    break;
                case 7:
                    holder.leftTagImage.setImageResource(R.drawable.goods_icon_out);
                    break;
                default:
                    holder.leftTagImage.setVisibility(View.GONE);
                    break;
            }
            ;
        } else {
            holder.leftTagImage.setVisibility(View.GONE);
        }
        // Moves to the right cell's item, index 2p+1.
        i++;

        // With 5 goods, row 2 has its left item at index 4 and i = 5 here, so the right cell is
        // hidden; it is set back to visible below because the view may be reused for a full row.
        if (i >= pageList.size()) {

            holder.rightLayout.setVisibility(View.GONE);
        } else {
            holder.rightLayout.setVisibility(View.VISIBLE);
            // Right cell applies the same status-tag, price and sex-icon rules as the left cell,
            // each reset on every bind.
            final Goods goods1 = pageList.getItem(i);
            if (goods1.getStatus() != null) {
                holder.rightTagImage.setVisibility(View.VISIBLE);
                switch (goods1.getStatus()) {
                    case 0:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_shelves);
                        break;
                    case 1:
                        holder.rightTagImage.setVisibility(View.GONE);

                        break;
                    case 2:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_detonation);
                        break;
                    case 3:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_hot);
                        break;
                    case 4:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_limit);
                        break;
                    case 5:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_new);
                        break;
                    case 6:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_promotion);
                        break;
                    case 7:
                        holder.rightTagImage.setImageResource(R.drawable.goods_icon_out);
                        break;
                    default:
                        holder.rightTagImage.setVisibility(View.GONE);
                        break;
                }
                ;
            } else {
                holder.rightTagImage.setVisibility(View.GONE);
            }
            holder.rightNameText.setText(goods1.getName() + "");
            holder.rightGoldPriceLayout.setVisibility(View.GONE);
            holder.rightSilverPriceLayout.setVisibility(View.GONE);
            if (goods1.getGoldPrice() != 0.0) {
                holder.rightGoldPriceLayout.setVisibility(View.VISIBLE);
                holder.rightGoldPriceText.setText(formatAmount(goods1.getGoldPrice()) + "金币");
            }

            if (goods1.getSilverPrice() != 0.0) {
                holder.rightSilverPriceLayout.setVisibility(View.VISIBLE);
                holder.rightSilverPriceText.setText(formatAmount(goods1.getSilverPrice()) + "银币");
            }
            // Same sex-icon rule as the left cell: an icon only when exactly one flag is non-zero,
            // hidden otherwise.
            if (goods1.getForMale() == 0 || goods1.getForFemale() == 0) {
                if (goods1.getForMale() != 0) {
                    holder.rightSexImage.setVisibility(View.VISIBLE);
                    holder.rightSexImage.setImageResource(R.drawable.icon_sex_mall_man);
                } else if (goods1.getForFemale() != 0) {
                    holder.rightSexImage.setVisibility(View.VISIBLE);
                    holder.rightSexImage.setImageResource(R.drawable.icon_sex_mall_woman);
                } else {
                    holder.rightSexImage.setVisibility(View.GONE);
                }
            } else {
                holder.rightSexImage.setVisibility(View.GONE);
            }
            // Listeners capture goods1 rather than reading by index later, so a tap reports the
            // goods that was bound at the time.
            holder.rightBottomLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    handler.obtainMessage(111, goods1).sendToTarget();
                }
            });
            holder.rightImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    handler.obtainMessage(111, goods1).sendToTarget();

                }
            });

            holder.rightImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(goods1.getImageUrl())));
        }

        return view;
    }

    /**
     * Holds the looked-up child views for both cells of one row so getView can skip findViewById
     * on recycled rows.
     */
    class GoodsViewHolder {
        LinearLayout leftLayout;
        LinearLayout leftBottomLayout;
        RelativeLayout leftImageLayout;
        ImageView leftSexImage;
        SimpleDraweeView leftImage;
        ImageView leftTagImage;
        TextView leftNameText;
        LinearLayout leftSilverPriceLayout;
        TextView leftSilverPriceText;
        LinearLayout leftGoldPriceLayout;
        TextView leftGoldPriceText;
        LinearLayout rightLayout;
        LinearLayout rightBottomLayout;
        RelativeLayout rightImageLayout;
        ImageView rightSexImage;
        SimpleDraweeView rightImage;
        ImageView rightTagImage;
        TextView rightNameText;
        LinearLayout rightSilverPriceLayout;
        TextView rightSilverPriceText;
        LinearLayout rightGoldPriceLayout;
        TextView rightGoldPriceText;

    }

    /**
     * Clears the selected flag on every loaded item. clearSelectionAndNotify runs this before redrawing, so no
     * item stays marked selected after a refresh.
     */
    public void clearSelection() {
        for (Iterator<Goods> it = this.pageList.getItems().iterator(); it.hasNext(); ) {
            (it.next()).selected = false;
        }
        return;
    }

    /**
     * Clears flags first, then notifyDataSetChanged makes the list bind its visible rows again
     * with the cleared state.
     */
    public void clearSelectionAndNotify() {
        clearSelection();
        notifyDataSetChanged();
    }

    /**
     * Amounts below 10000 use the "#" pattern, which prints no decimals and rounds half to even,
     * so 12.5 becomes "12" and 13.5 becomes "14". From 10000 up, the amount is divided by 10000
     * and the double is joined to 万 as Java prints it, so 25000 gives "2.5万" and 10000 gives
     * "1.0万".
     */
    public String formatAmount(double money) {
        DecimalFormat df = new DecimalFormat("#");
        DecimalFormat df2 = new DecimalFormat("#");
        if (money >= 10000) {
            money = money / 10000;
            return money + "万";
        } else {
            return df.format(money);
        }
    }

    @Override
    public String getCacheName() {
        return getPageList().title;
    }

    @Override
    public String getItemKey(Goods item) {
        // Keys each item by its id as text, so two goods with the same id share one key.
        return "" + item.getId();
    }

    @Override
    public String getSectionName() {
        return "1";
    }
}
