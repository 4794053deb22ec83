/*
 * Binds each date the user has created to a list row whose look and actions depend on the item's
 * status. Status 0 is shown as running or under review, 2 as completed and 3 as expired. A row's
 * child views are looked up once per inflated view through a view holder, then rebound in full on
 * every getView call, so each branch must reset whatever an earlier binding left on a recycled
 * row. Rows never act on taps themselves: they post a Message carrying the item (and for message
 * 52 also the position) to the Handler given to the constructor, whose owner decides what each
 * code means. The screen width is read once at construction and caps the theme text width.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.CreateDateInfo;
import cn.pelderix.meetoftuhao.utils.DateFormatUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.PageAdapter;
import frame.base.bean.PageList;

/**
 * Pages CreateDateInfo items through PageAdapter, and getPageItem(position) supplies the item for
 * each row.
 */
public class CreateDateListAdapter extends PageAdapter<CreateDateInfo> {

    /**
     * Receives every click and long-click message posted from the rows, so it must be non-null
     * before any row is tapped.
     */
    private Handler handler;
    private Context context2;
    private LayoutInflater inflater;

    /**
     * Display width in pixels, set only in the constructor, so a later change of display size does
     * not update it.
     */
    int screenWidth;

    public CreateDateListAdapter(Handler handler, Context context,
                                 PageList<CreateDateInfo> pageList) {
        super(context, pageList);
        this.handler = handler;
        this.context2 = context;
        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = wm.getDefaultDisplay().getWidth();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final CreateDateViewHolder viewHolder;
        // A null convertView means there is no row to recycle, so the layout is inflated and every
        // child view is cached in a holder stored as the tag; recycled views reuse that holder and
        // skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.yh_date_createdatelist_item, null);
            viewHolder = new CreateDateViewHolder();
            viewHolder.outerLayout = (RelativeLayout) convertView.findViewById(R.id.createDateList_item_outer_rl);
            viewHolder.statusLayout = (LinearLayout) convertView.findViewById(R.id.yh_createDateList_item_date_status_Ly);
            viewHolder.statusImage = (ImageView) convertView.findViewById(R.id.yh_createDateList_item_date_status_img);
            viewHolder.statusText = (TextView) convertView.findViewById(R.id.yh_createDateList_item_date_status_tx);
            viewHolder.themeText = (TextView) convertView.findViewById(R.id.createDateList_item_theme_tx);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.createDateList_item_time_tx);
            viewHolder.addressText = (TextView) convertView.findViewById(R.id.createDateList_item_address_tx);
            viewHolder.buttonText = (TextView) convertView.findViewById(R.id.createDateList_item_btn_Tx);
            viewHolder.buttonLayout = (RelativeLayout) convertView.findViewById(R.id.createDateList_item_btn_rl);
            viewHolder.messageText = (TextView) convertView.findViewById(R.id.createDateList_item_msg_Tx);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CreateDateViewHolder) convertView.getTag();
        }

        // The status colour is reset first because a recycled row may still carry the yellow or
        // gray set by an under-review or expired binding; only those cases set it again.
        viewHolder.statusText.setTextColor(context2.getResources().getColor(R.color.subject_color));

        // Status 0 is a running date, and its status block sits 20dp from the top, while completed
        // rows push it to 34dp and expired rows to 48dp.
        if (getPageItem(position).getStatus() == 0) {
            viewHolder.outerLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(MyApplication.phoneInfo.dpToPx(13), MyApplication.phoneInfo.dpToPx(20), 0, 0);
            viewHolder.statusLayout.setLayoutParams(lp);

            // The icon comes from the running-icon map keyed by date type; a type absent from the
            // map yields a null Integer, which throws when unboxed for setImageResource.
            viewHolder.statusImage.setImageResource(MyApplication.dateTypeRunningMap.get(getPageItem(position).getDate().getDateType()));

            // Review status 1 shows the "under review" label in yellow; any other value shows "in
            // progress" in the subject colour.
            if (getPageItem(position).getDate().getReviewStatus() == 1) {
                viewHolder.statusText.setText("审核中");
                viewHolder.statusText.setTextColor(context2.getResources().getColor(R.color.default_yellow));
            } else {
                viewHolder.statusText.setText("进行中");
            }

            // The count is hidden up front so it only appears when the branch below turns it on.
            viewHolder.messageText.setVisibility(View.GONE);
            // A positive reply count (kept in pageIndex) is shown next to the respondents button;
            // at zero or below both the count and the button are hidden.
            if (getPageItem(position).getPageIndex() > 0) {
                viewHolder.messageText.setVisibility(View.VISIBLE);
                viewHolder.messageText.setText("" + getPageItem(position).getPageIndex());

                viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                viewHolder.buttonText.setText("应约者");
                viewHolder.buttonText.setTextColor(Color.parseColor("#ffffff"));

                viewHolder.buttonText.setBackgroundResource(R.drawable.initiate_list_button_sure);
                // The click reads getPageItem(position) at click time, so message 33 carries
                // whatever item sits at that position then.
                viewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handler.obtainMessage(33, getPageItem(position))
                                .sendToTarget();
                    }
                });
            } else {
                viewHolder.buttonLayout.setVisibility(View.GONE);
                viewHolder.messageText.setVisibility(View.GONE);
            }

            viewHolder.outerLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View arg0) {
                    handler.obtainMessage(37, getPageItem(position)).sendToTarget();
                    return true;
                }
            });


        } else if (getPageItem(position).getStatus() == 2) {
            // Status 2 is a completed date, with a white background, the finished-icon map and the
            // "completed" label.
            viewHolder.outerLayout.setBackgroundColor(Color.parseColor("#ffffff"));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(MyApplication.phoneInfo.dpToPx(13), MyApplication.phoneInfo.dpToPx(34), 0, 0);
            viewHolder.statusLayout.setLayoutParams(lp);

            viewHolder.statusImage.setImageResource(MyApplication.dateTypefinishMap.get(getPageItem(position).getDate().getDateType()));
            viewHolder.statusText.setText("已完成");

            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            viewHolder.messageText.setVisibility(View.GONE);
            // A total of 1 hides the rating button; any other total shows it, and a click posts
            // message 51 with the item.
            if (getPageItem(position).getTotal() == 1) {
                viewHolder.buttonLayout.setVisibility(View.GONE);
            } else {
                viewHolder.buttonLayout.setVisibility(View.VISIBLE);
                viewHolder.buttonText.setText("评价TA");
                viewHolder.buttonText.setBackgroundResource(R.drawable.initiate_list_button_right);
                viewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handler.obtainMessage(51, getPageItem(position))
                                .sendToTarget();
                    }
                });
            }

        } else if (getPageItem(position).getStatus() == 3) {
            // Status 3 is an expired date, with a gray background, gray status text and a "publish
            // again" button in the subject colour.
            viewHolder.outerLayout.setBackgroundColor(Color.parseColor("#f0f0f0"));

            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(MyApplication.phoneInfo.dpToPx(13), MyApplication.phoneInfo.dpToPx(48), 0, 0);
            viewHolder.statusLayout.setLayoutParams(lp);

            viewHolder.statusImage.setImageResource(MyApplication.dateTypefinishMap.get(getPageItem(position).getDate().getDateType()));
            viewHolder.statusText.setTextColor(Color.parseColor("#a7a6a8"));
            viewHolder.statusText.setText("已到期");

            viewHolder.buttonLayout.setVisibility(View.VISIBLE);
            viewHolder.buttonText.setText("再次发布");
            viewHolder.buttonText.setTextColor(context2.getResources().getColor(R.color.subject_color));

            viewHolder.buttonText.setBackgroundResource(R.drawable.initiate_list_button_right);
            viewHolder.buttonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("xxx", "52");
                    // Message 52 also carries the row position as arg1, with 0 as arg2.
                    handler.obtainMessage(52, position, 0, getPageItem(position))
                            .sendToTarget();

                }
            });

            viewHolder.messageText.setVisibility(View.GONE);
        }

        // This month-and-day label is shared by time types 1 to 5, which append "any time", "valid
        // before", morning, afternoon or evening; type 0 instead formats the date together with
        // hour and minute.
        String s = DateFormatUtils.format(getPageItem(position).getDate().getDateTime(), "MM月dd日", null);
        if (getPageItem(position).getDate().getTimeType() == 1) {
            viewHolder.timeText.setText(s + " 时间随意");
        } else if (getPageItem(position).getDate().getTimeType() == 2) {
            viewHolder.timeText.setText(s + "前有效");
        } else if (getPageItem(position).getDate().getTimeType() == 3) {
            viewHolder.timeText.setText(s + " 上午");
        } else if (getPageItem(position).getDate().getTimeType() == 4) {
            viewHolder.timeText.setText(s + " 下午");
        } else if (getPageItem(position).getDate().getTimeType() == 5) {
            viewHolder.timeText.setText(s + " 晚上");
        } else if (getPageItem(position).getDate().getTimeType() == 0) {

            viewHolder.timeText.setText(DateFormatUtils.format(getPageItem(position).getDate().getDateTime(), "MM月dd日", "HH:mm"));
        }
        // A nonzero place id gets the highlighted address background with white text; 0 clears the
        // background and uses gray text.
        if (getPageItem(position).getDate().getPlaceId() != 0L) {
            viewHolder.addressText.setBackgroundResource(R.drawable.yh_datelist_item_adress_bg);
            viewHolder.addressText.setTextColor(Color.parseColor("#ffffff"));
        } else {
            viewHolder.addressText.setBackgroundResource(0);
            viewHolder.addressText.setTextColor(Color.parseColor("#a7a6a8"));
        }
        viewHolder.addressText.setText(getPageItem(position).getDate().getAddress());
        viewHolder.themeText.setText(getPageItem(position).getDate().getThemeName());
        // Caps the theme name at the screen width minus 195dp; for example, on a 1080px screen
        // where 195dp converts to 585px, 495px are left for the name.
        viewHolder.themeText.setMaxWidth(screenWidth - MyApplication.phoneInfo.dpToPx(195));

        // Every status posts message 36 with the item on a plain click.
        viewHolder.outerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.obtainMessage(36, getPageItem(position)).sendToTarget();
            }
        });

        // A view keeps only one long-click listener, so this one replaces the listener set earlier
        // in the method; only statuses 0 and 3 post message 50.
        viewHolder.outerLayout.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (getPageItem(position).getStatus() == 0
                        || getPageItem(position).getStatus() == 3) {
                    handler.obtainMessage(50, getPageItem(position)).sendToTarget();
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        return convertView;
    }

    @Override
    public String getItemKey(CreateDateInfo item) {
        return null;
    }

    @Override
    public String getCacheName() {
        // The page list's title serves as the cache name.
        return getPageList().title;
    }

    @Override
    public String getSectionName() {
        // Fixed section name "0" for this adapter.
        return "0";
    }

    /**
     * Holds the child views of one inflated row so that rebinding avoids repeated findViewById
     * calls.
     */
    public class CreateDateViewHolder {
        RelativeLayout outerLayout;
        LinearLayout statusLayout;
        ImageView statusImage;
        TextView statusText;
        TextView themeText;
        TextView timeText;
        TextView addressText;
        RelativeLayout buttonLayout;
        TextView buttonText;
        TextView messageText;

    }

}
