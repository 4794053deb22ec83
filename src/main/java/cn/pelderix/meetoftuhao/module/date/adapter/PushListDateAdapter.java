/*
 * Binds paged AppointmentMessage items into list rows, reusing each row's views through a
 * ViewHolder tag. getView sets the date button from rank and status and splits the theme text over
 * up to three TextViews by measured pixel width. It also shows the partner's profile, price,
 * distance and star rating. A row tap stores ids in shared preferences and opens the detail
 * screen, and a date-button tap sends message 36 to the Handler when one was given. When the
 * timestamp is nonzero, a tap on the message area opens the theme detail. textWidth, breakIndex
 * and avatarUrl are fields overwritten by every getView call, so they hold only the last row's
 * values.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.utils.DateFormatUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.FrameActivity;
import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;

import java.io.Serializable;

public class PushListDateAdapter extends PageAdapter<AppointmentMessage> implements Serializable
{
	/**
	 * Null when built with the three-argument constructor, in which case date-button taps do
	 * nothing.
	 */
	private Handler messageHandler;
	private LayoutInflater inflater = LayoutInflater.from(context);

	private int screenWidth,itemWidth,itemHeight;
	private int breakIndex;
	private float textWidth;
	/**
	 * Set to 0 in both constructors, so adding it to smWidth1 leaves that width unchanged.
	 */
	private int textOffset;
	private String avatarUrl;
	private FrameActivity activity;

	public PushListDateAdapter(Activity activity, PageList<AppointmentMessage> pageList,
							   String cacheName)
	{
		super(activity, pageList, cacheName);

		// The Activity is cast to FrameActivity, so any other Activity type throws
		// ClassCastException here.
		this.activity = (FrameActivity)activity;

		screenWidth = MyApplication.phoneInfo.width;

		itemWidth = MyApplication.phoneInfo.height * (MyApplication.phoneInfo.dpToPx(90) / 288);



		textOffset = (int)(screenWidth * 0);
	}

	/**
	 * Same setup as the first constructor, plus the Handler that receives date-button messages.
	 */
	public PushListDateAdapter(Activity activity, PageList<AppointmentMessage> pageList,
							   String cacheName, Handler messageHandler)
	{
		super(activity, pageList, cacheName);

		this.activity = (FrameActivity)activity;

		screenWidth = MyApplication.phoneInfo.width;

		itemWidth = MyApplication.phoneInfo.height * (MyApplication.phoneInfo.dpToPx(90) / 288);

		textOffset = (int)(screenWidth * 0);

		this.messageHandler = messageHandler;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent)
	{
		ViewHolder holderView;

		if (view == null)
		{
			view = inflater.inflate(R.layout.yh_date_list_item, null);

			holderView = new ViewHolder();
			holderView.msgItemLayout = (LinearLayout) view.findViewById(R.id.dateList_item_msg_ll);
			holderView.tagText = (TextView)view.findViewById(R.id.dateList_item_tag);
			holderView.outLayout = (LinearLayout) view.findViewById(R.id.dateList_item_out_ll);
			holderView.headImg = (SimpleDraweeView)view.findViewById(R.id.dateList_item_head_img);
			holderView.nickNameText = (TextView)view.findViewById(R.id.dateList_item_nickName_tx);
			holderView.auditText = (TextView)view.findViewById(R.id.dateList_item_audit_tv);
			holderView.themeOneText = (TextView)view.findViewById(R.id.dateList_item_theme_one_tx);
			holderView.themeTwoText = (TextView)view.findViewById(R.id.dateList_item_theme_two_tx);
			holderView.timeText = (TextView)view.findViewById(R.id.dateList_item_time_tx);
			holderView.addressText = (TextView)view.findViewById(R.id.dateList_item_adress_tx);
			holderView.doWhatText = (TextView)view.findViewById(R.id.dateList_item_doWhat_tx);
			holderView.goldNumText = (TextView)view.findViewById(R.id.dateList_item_goldNum_tx);
			holderView.replyNumText = (TextView)view.findViewById(R.id.dateList_item_replyNum_tx);
			holderView.sexImg = (ImageView)view.findViewById(R.id.dateList_item_sex_img);
			holderView.ageText = (TextView)view.findViewById(R.id.dateList_item_age_tx);
			holderView.vipImg = (ImageView)view.findViewById(R.id.dateList_item_vipLevel_img);
			holderView.distanceText = (TextView)view.findViewById(R.id.dateList_item_distance_tx);
			holderView.carImg = (ImageView)view.findViewById(R.id.dateList_item_car_img);
			holderView.browseNumText = (TextView)view.findViewById(R.id.dateList_item_browseNum);
			holderView.commentsNumText = (TextView)view.findViewById(R.id.dateList_item_commentsNum);
			holderView.ratingBar = (RatingBar)view.findViewById(R.id.dateList_item_rb);
			holderView.lowRatingBar = (RatingBar)view.findViewById(R.id.dateList_item_low_rb);
			holderView.sketchBgLayout = (LinearLayout)view.findViewById(R.id.dateList_item_sketch_bg_fbg);
			holderView.goldNumBgLayout = (LinearLayout)view.findViewById(R.id.dateList_item_goldNum_bg_ll);
			holderView.videoLayout = (LinearLayout)view.findViewById(R.id.dateList_item_hasvideo_ly);
			holderView.dateImgLayout = (RelativeLayout)view.findViewById(R.id.dateList_item_dateImg_rl);
			holderView.dateImg = (SimpleDraweeView)view.findViewById(R.id.dateList_item_date_img);
			holderView.contentText = (TextView)view.findViewById(R.id.dateList_item_content_tx);
			holderView.contentLayout = (LinearLayout)view.findViewById(R.id.dateList_item_content_ll);
			holderView.outRelative = (RelativeLayout)view.findViewById(R.id.dateList_item_out_rl);
			holderView.bottomLayout = (RelativeLayout)view.findViewById(R.id.dateList_item_bottom_rl);
			holderView.themeThreeText = (TextView)view.findViewById(R.id.dateList_item_theme_three_tx);
			holderView.carThreeImg = (ImageView)view.findViewById(R.id.dateList_item_car_three_img);
			holderView.dateBtnLayout = (LinearLayout) view.findViewById(R.id.dateList_item_date_btn_new);
			holderView.dateBtnText = (TextView) view.findViewById(R.id.dateList_item_date_text_new);
			holderView.msgLayout = (LinearLayout)view.findViewById(R.id.date_Theme_three_global_ll);

			RelativeLayout.LayoutParams myLayoutParams = new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);


			view.setTag(holderView);
		} else
		{
			holderView = (ViewHolder) view.getTag();
		}
		// The listeners below capture this message and position, so each bind must attach fresh
		// ones.
		final AppointmentMessage message = getPageItem(position);
		// Hides the date button on the signed-in user's own posting; MyApplication.user and the
		// partner's user id must be non-null here.
		if (message.getPartner().getUserId().longValue() == MyApplication.user.getUserId().longValue()) {
			holderView.dateBtnLayout.setVisibility(View.GONE);
		} else {
			holderView.dateBtnLayout.setVisibility(View.VISIBLE);
		}

		// Rank 1 takes priority over status. Otherwise status 0 to 6 picks the label and
		// background, and an unlisted status keeps the recycled row's label and background. A null
		// status hides the button even if the check above just showed it.
		if (message.getRank() != null && message.getRank().intValue() == 1) {
			holderView.dateBtnText.setText("已应约");
			holderView.dateBtnLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
		} else if (message.getStatus() != null) {
			switch (message.getStatus().intValue()) {
				case 0:
					holderView.dateBtnText.setText("我要应约");
					holderView.dateBtnLayout.setBackgroundResource(R.drawable.x_yh_date_listitem_btn);
					break;
				case 1:
					holderView.dateBtnText.setText("主人已应约");
					holderView.dateBtnLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
					break;
				case 2:
					holderView.dateBtnText.setText("已完成");
					holderView.dateBtnLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
					break;
				case 3:
					holderView.dateBtnText.setText("已到期");
					holderView.dateBtnLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
					break;
				case 4:
				case 5:
				case 6:
					holderView.dateBtnText.setText("已取消");
					holderView.dateBtnLayout.setBackgroundResource(R.drawable.conversation_gift_accept_cancle_shape);
					break;
				default:
					break;
			}
		} else {
			holderView.dateBtnLayout.setVisibility(View.GONE);
		}
		holderView.dateBtnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Logger.d("=======CityDateAdapter=======", "holderView.myDateBtn.setOnClickListener");
				if (messageHandler != null) {
					// obtainMessage(what, obj) puts the position in obj as an Integer, not in
					// arg1.
					messageHandler.obtainMessage(36, position).sendToTarget();
				}
			}
		});

		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The detail screen gets its ids only through preferences saved before the start:
				// the message's getUserId() as appointmentID and the partner's id as issueID.
				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setClass(context,
                        DetailTestActivitiy.class);
				SharedPrefsUtil.saveAppLong("appointmentID", message.getUserId());
				SharedPrefsUtil.saveAppLong("issueID", message.getPartner().getUserId());
				SharedPrefsUtil.saveAppString("pageTag", "MeetList");

				context.startActivity(intent);
			}
		});

		// Only a maxPeople of exactly 1 shows the video marker.
		if(message.getMaxPeople() == 1) {
			holderView.videoLayout.setVisibility(View.VISIBLE);
		} else {
			holderView.videoLayout.setVisibility(View.GONE);
		}

		String url = message.getNote();
		// The note is used as the image path and expanded by ImageUrlUtils; null hides the whole
		// image block.
		if(url != null){
			holderView.dateImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(url)));
			holderView.dateImgLayout.setVisibility(View.VISIBLE);
		} else {
			holderView.dateImgLayout.setVisibility(View.GONE);
		}







		message.getIncome();
		holderView.doWhatText.setText(message.getHobby());

		// Measured with the hobby view's own Paint so the width matches how that text is drawn.
		textWidth = measureTextWidth(holderView.doWhatText, message.getHobby());

		// The first theme line gets the screen width minus the hobby text and 174dp, and later
		// lines get the screen width minus 166dp. Example at 1080px and 3x density with a 120px
		// hobby: 1080 - 120 - 522 = 438px, and 1080 - 498 = 582px.
		int smWidth = (int)(screenWidth - textWidth - MyApplication.phoneInfo.dpToPx(174));


		int smWidth1 = screenWidth - MyApplication.phoneInfo.dpToPx(166);

		// Forces the row's inner layout to 164dp, e.g. 492px at 3x density, by writing into its
		// existing LayoutParams.
		itemHeight = dpToPx(context,164);
		holderView.outRelative.getLayoutParams().height = itemHeight;

		String content = message.getContent();
		String theme = message.getTheme();
		// Non-empty content is appended after a tab so it flows on from the theme across the same
		// lines.
		if(!TextUtils.isEmpty(content)) {
			theme = theme + "\t" + content;
		}
		// Split the theme text over up to three lines by measured width
		Paint ptxt = holderView.themeOneText.getPaint();
		// breakText counts how many leading characters fit in the width; the first line takes that
		// many and the remainder goes to the later lines.
		int num = ptxt.breakText(theme, true, smWidth, null);

		String themeStr1 = theme.substring(0, num);
		String themeStr2 = theme.substring(num, theme.length());
		breakIndex = ptxt.breakText(themeStr2, true, smWidth1 + textOffset, null);
		// If the remainder fits on one line, the third line's container is hidden. Otherwise the
		// container is shown and the third line takes everything left, with no further break,
		// bounded only by its max width.
		if (breakIndex == themeStr2.length()) {
			holderView.msgLayout.setVisibility(View.GONE);
			themeStr2 = themeStr2.substring(0, breakIndex);
			holderView.themeTwoText.setMaxWidth(smWidth1);
			holderView.themeOneText.setMaxWidth(smWidth);
			holderView.themeOneText.setText(themeStr1);
			holderView.themeTwoText.setText(themeStr2);
		} else if (breakIndex < themeStr2.length()) {
			holderView.msgLayout.setVisibility(View.VISIBLE);
			breakIndex = ptxt.breakText(themeStr2, true, smWidth1 + textOffset, null);
			String themeStr3 = themeStr2.substring(breakIndex, themeStr2.length());
			themeStr2 = themeStr2.substring(0, breakIndex);
			holderView.themeTwoText.setMaxWidth(smWidth1 + textOffset);
			holderView.themeOneText.setMaxWidth(smWidth);
			holderView.themeThreeText.setMaxWidth(smWidth1 + textOffset);

			holderView.themeOneText.setText(themeStr1);
			holderView.themeTwoText.setText(themeStr2);
			holderView.themeThreeText.setText(themeStr3);

		}



		holderView.nickNameText.setText(message.getPartner().getNickName());

		// The audit marker shows only when getTotalCount() is 1.
		holderView.auditText.setVisibility(message.getTotalCount() == 1 ? View.VISIBLE : View.GONE);

		int age = message.getPartner().getAge();
		holderView.ageText.setText(String.valueOf(age));

		// Sex 0 selects the woman drawables; any other value selects the man drawables.
		if(message.getPartner().getSex() == 0){
			holderView.sketchBgLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
			holderView.sexImg.setImageResource(R.drawable.icon_sex_woman);
		} else {
			holderView.sketchBgLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
			holderView.sexImg.setImageResource(R.drawable.icon_sex_man);
		}

		if (message.getPartner().getVipLevel() > 0)
		{
			holderView.vipImg.setVisibility(View.VISIBLE);
			holderView.vipImg.setBackgroundResource(R.drawable.vip_label_vip);
		} else {
			holderView.vipImg.setVisibility(View.GONE);
		}

		if (message.getPartner().getTemperament() != null)
		{
			int temperator = message.getPartner().getTemperament();
			// The temperament value indexes MyApplication.temperament directly, so it must be a
			// valid index into that array.
			String tag = MyApplication.temperament[temperator];
			holderView.tagText.setText(tag);
			holderView.tagText.setVisibility(View.VISIBLE);
		} else {
			holderView.tagText.setVisibility(View.GONE);
		}

		String dateTime = DateFormatUtils.format(message.getDateTime(), "MM月dd日", null);
		// The time type picks the time suffix, for codes 0 through 5, and 0 shows the full date
		// and clock time. Any other code leaves the time text from the recycled row.
		if(message.getTimeType()==1){
			holderView.timeText.setText(dateTime + " 时间随意");
		} else if(message.getTimeType() == 2){
			holderView.timeText.setText(dateTime + "前有效");
		} else if(message.getTimeType()==3){
			holderView.timeText.setText(dateTime + " 上午");
		} else if(message.getTimeType()==4){
			holderView.timeText.setText(dateTime + " 下午");
		} else if(message.getTimeType()==5){
			holderView.timeText.setText(dateTime + " 晚上");
		} else if(message.getTimeType()==0){
			holderView.timeText.setText(DateFormatUtils.format(message.getDateTime(), "MM月dd日", "HH:mm"));
		}

		Logger.d("xxx", "nihaoniaho   " + message.getTimestamp());

		// A nonzero timestamp serves as the theme id for the tap handler. The else branch must
		// clear the listener and styling, or a recycled row would keep the previous row's link.
		if(message.getTimestamp() != 0) {
			holderView.addressText.setBackgroundResource(R.drawable.yh_datelist_item_adress_bg);
			holderView.addressText.setTextColor(Color.parseColor("#ffffff"));
			ThemeClickListener themeClickListener = new ThemeClickListener(message.getTimestamp());
			holderView.msgItemLayout.setOnClickListener(themeClickListener);
		} else {
			holderView.addressText.setBackgroundResource(0);
			holderView.addressText.setTextColor(Color.parseColor("#a7a6a8"));
			holderView.msgItemLayout.setOnClickListener(null);
		}
		holderView.addressText.setText(message.getAddress());


		// getPrice() must be non-null. A nonzero price is shown through longValue(), which drops
		// any fraction, e.g. 12.9 shows as 12.
		if(message.getPrice().doubleValue() == 0){
			holderView.goldNumBgLayout.setVisibility(View.GONE);
			holderView.bottomLayout.setBackgroundColor(activity.getResources().getColor(R.color.meet_tag_bg));
			holderView.outLayout.setBackgroundResource(R.drawable.appointment_top_bg);
		} else {
			String goldNum = String.format(activity.getResources().getString(R.string.date_goldNum), "" + message.getPrice().longValue());
			holderView.goldNumText.setText(goldNum);
			holderView.goldNumBgLayout.setVisibility(View.VISIBLE);
			holderView.bottomLayout.setBackgroundColor(activity.getResources().getColor(R.color.vifrification));
			holderView.outLayout.setBackgroundResource(R.drawable.appointment_top_gold_bg);
		}

		// The partner's distance must be non-null, because formatDistance unboxes it.
		String distanceText = String.format(activity.getResources().getString(R.string.sponor_distance), formatDistance(message.getPartner().getDistance()));
		holderView.distanceText.setText(distanceText);

		// A star level of 0 is shown as one star. Non-negative levels use the five-star bar;
		// negative ones use the low bar with as many stars as the magnitude, all filled, e.g. -2
		// shows two filled low stars.
		int star = message.getPartner().getStarLevel();
		if(star == 0){
			star = 1;
		}
		if(star >= 0){
			holderView.ratingBar.setVisibility(View.VISIBLE);
			holderView.lowRatingBar.setVisibility(View.GONE);
			holderView.ratingBar.setNumStars(5);
			holderView.ratingBar.setRating(star);
		} else {
			holderView.ratingBar.setVisibility(View.GONE);
			holderView.lowRatingBar.setVisibility(View.VISIBLE);
			holderView.lowRatingBar.setNumStars(Math.abs(star));
			holderView.lowRatingBar.setRating(Math.abs(star));
		}

		int sizeLike = message.getMinAge();
		holderView.browseNumText.setText(sizeLike+"");

		// Values above 10 collapse to "10+": 11 shows "10+", and 10 shows "10".
		if (message.getWeight() > 10){
			holderView.replyNumText.setText("10+");
		} else {
			holderView.replyNumText.setText(message.getWeight() + "");
		}

		holderView.commentsNumText.setText(message.getMaxAge()+"");

		avatarUrl = ImageUrlUtils.getFullUrl(message.getPartner().getAvatar());
		holderView.headImg.setImageURI(Uri.parse(avatarUrl));



		return view;
	}

	/**
	 * Holds one row's theme id so each tap opens that row's theme; the id is passed as the string
	 * extra "theme_id".
	 */
	class ThemeClickListener implements View.OnClickListener{
		long themeId = 0;
		public ThemeClickListener(long themeId) {
			this.themeId = themeId;
		}

		@Override
		public void onClick(View v) {
			Navigator.open(context, DateThemeDetailActivity.class, "theme_id", themeId + "");
		}
	}

	/**
	 * Static, so it holds no reference to the adapter; its private fields are still reachable from
	 * the enclosing class.
	 */
	public static class ViewHolder
	{
		private LinearLayout msgItemLayout;
		private LinearLayout outLayout;
		public TextView tagText;
		public SimpleDraweeView headImg;
		public TextView nickNameText;
		private TextView auditText;
		public TextView themeOneText;
		public TextView themeTwoText;
		public TextView timeText;
		public TextView addressText;
		public TextView doWhatText;
		public TextView goldNumText;
		public TextView replyNumText;
		private ImageView sexImg;
		private TextView ageText;
		private ImageView vipImg;
		private TextView distanceText;
		private ImageView carImg;
		private TextView browseNumText;
		private TextView commentsNumText;
		private RatingBar ratingBar;
		private RatingBar lowRatingBar;
		private LinearLayout sketchBgLayout;
		private LinearLayout goldNumBgLayout;
		private LinearLayout videoLayout;
		private RelativeLayout dateImgLayout;
		private SimpleDraweeView dateImg;
		public TextView contentText;
		public LinearLayout contentLayout;
		public RelativeLayout outRelative;
		private RelativeLayout bottomLayout;
		public TextView themeThreeText;
		public ImageView carThreeImg;
		private LinearLayout dateBtnLayout;
		private TextView dateBtnText;
		public LinearLayout msgLayout;
	}

	/**
	 * Converts dp to pixels with the display density, rounding to nearest by adding 0.5 before
	 * truncation: 164dp at 2.75 gives 451.5, stored as 451.
	 */
	public int dpToPx(Context context, float id) {
		return(int)(id * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Items are keyed by the message's getUserId() as a decimal string.
	 */
	@Override
	public String getItemKey(AppointmentMessage message)
	{
		return "" + (message.getUserId());
	}

	@Override
	public String getSectionName()
	{
		return "0";
	}

	/**
	 * The cache name is read from the page list's title on each call.
	 */
	@Override
	public String getCacheName()
	{
		return getPageList().title;
	}

	/**
	 * Divides by 1000 and rounds to two decimals: 1234.5 becomes 1.2345, times 100 is 123.45,
	 * rounded to 123, then 1.23. A null distance throws on unboxing.
	 */
	private String formatDistance(Double distance){
		double coy = (double) Math.round(distance/1000 * 100);
		double finalDistance = coy/100;
		return String.valueOf(finalDistance);
	}

	/**
	 * Measures with the TextView's own Paint so size and typeface match what the view draws; the
	 * view's padding is not included.
	 */
	public float measureTextWidth(TextView textview, String text){
		Paint ptxt =textview.getPaint();
		float textWidth=ptxt.measureText(text);
		return textWidth;
	}
}
