/*
 * Feeds a ListView from a list of AppointmentMessage objects and picks one of three row layouts
 * from each item's hobby field: "400" gives a paged carousel of themes, "444" gives an ad row, and
 * any other value gives a detailed appointment row. getView first inflates a row or reuses a
 * recycled one, keeping its child views in a holder stored as the view's tag, and then binds the
 * item's fields to those views. Row clicks are not handled here; each is posted as a Message with
 * its own what code to the Handler given to the constructor. setAppointments swaps the backing
 * list and redraws.
 */
package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Ad;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.DateFormatUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import frame.cache.SharedPrefsUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list, inflater and Handler for its whole lifetime; the owner's Handler must be ready
 * to receive what codes 35, 36, 10, 1 and 37 from the rows.
 */
public class DateListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Never null after construction, because the constructor substitutes an empty list and
	 * setAppointments ignores null; getCount and getItem therefore index it without checks.
	 */
	private List<AppointmentMessage> appointments;
	private LayoutInflater inflater;

	/**
	 * Screen width in pixels, used to work out how much of the theme text fits on each line.
	 */
	private int screenWidth;
	private int offset;

	private int itemWidth;

	/**
	 * These fields are scratch values that each bind of an appointment row overwrites, so they
	 * only ever hold the values of the last row bound.
	 */
	private String avatarUrl;
	private int secondLineWidth;
	private float textWidth;
	/**
	 * Every listener calls obtainMessage on this without a null check, so it must be non-null.
	 */
	private Handler handler;

	private int itemHeight;

	/**
	 * getItemViewType returns only the first three of these, which matches the count of 3 from
	 * getViewTypeCount; ListView requires each returned type to be below that count.
	 */
	private final int VIEW_TYPE_ITEM = 0;
	private final int VIEW_TYPE_THEME = 1;
	private final int VIEW_TYPE_AD = 2;
	private final int VIEW_TYPE_EXTRA = 3;

	public DateListAdapter(Context context, List<AppointmentMessage> mAppointments, Handler mHandler) {
		this.handler = mHandler;
		// A null list is replaced with an empty one, so the adapter shows zero rows instead of
		// failing in getCount.
		appointments = mAppointments == null ? new ArrayList<AppointmentMessage>() : mAppointments;
		this.context = context;
		inflater = LayoutInflater.from(context);

		screenWidth = MyApplication.phoneInfo.width;
		itemWidth = MyApplication.phoneInfo.height * (MyApplication.phoneInfo.dpToPx(90) / 288);
		offset = screenWidth * 0;

	}

	@Override
	public int getViewTypeCount() {
		// ListView keeps a separate recycle pool for each type, so any convertView passed to
		// getView comes from a row of the same type.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The literal is compared first, so a null hobby falls through to the appointment type
		// instead of throwing. Example: hobby "444" gives 2 and hobby "电影" gives 0.
		if ("400".equals(appointments.get(position).getHobby())) { // 话题
			return VIEW_TYPE_THEME;
		} else if ("444".equals(appointments.get(position).getHobby())) { // 广告
			return VIEW_TYPE_AD;
		} else { // 约会
			return VIEW_TYPE_ITEM;
		}
	}

	@Override
	public int getCount() {
		return appointments.size();
	}

	@Override
	public Object getItem(int arg0) {
		return appointments.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position itself serves as the id, so ids shift whenever items are inserted or
		// removed.
		return arg0;
	}

	@Override
	public View getView(final int position, final View convertView, ViewGroup arg2) {
		View view = convertView;
		ViewHolder holderView = null;
		ThemeHolder themeHolder = null;
		AdHolder adHolder = null;

		int itemViewType = getItemViewType(position);
		if (convertView == null) {
			switch (itemViewType) {
			case VIEW_TYPE_ITEM:
				// Inflating with a null parent means the XML root's layout_width and layout_height
				// are not turned into list params; the ad branch instead passes the parent with
				// attach set to false.
				view = inflater.inflate(R.layout.meet_date_list_item, null);
				holderView = new ViewHolder();

				holderView.msgLayout = (LinearLayout) view.findViewById(R.id.dateList_item_msg_ll);
				holderView.tagText = (TextView) view.findViewById(R.id.dateList_item_tag);
				holderView.outLayout = (LinearLayout) view.findViewById(R.id.dateList_item_out_ll);
				holderView.headImg = (SimpleDraweeView) view.findViewById(R.id.dateList_item_head_img);
				holderView.nickNameText = (TextView) view.findViewById(R.id.dateList_item_nickName_tx);
				holderView.auditText = (TextView) view.findViewById(R.id.dateList_item_audit_tv);
				holderView.themeOneText = (TextView) view.findViewById(R.id.dateList_item_theme_one_tx);
				holderView.themeTwoText = (TextView) view.findViewById(R.id.dateList_item_theme_two_tx);
				holderView.timeText = (TextView) view.findViewById(R.id.dateList_item_time_tx);
				holderView.addressText = (TextView) view.findViewById(R.id.dateList_item_adress_tx);
				holderView.doWhatText = (TextView) view.findViewById(R.id.dateList_item_doWhat_tx);
				holderView.goldNumText = (TextView) view.findViewById(R.id.dateList_item_goldNum_tx);
				holderView.replyNumText = (TextView) view.findViewById(R.id.dateList_item_replyNum_tx);
				holderView.sexImg = (ImageView) view.findViewById(R.id.dateList_item_sex_img);
				holderView.ageText = (TextView) view.findViewById(R.id.dateList_item_age_tx);
				holderView.vipLevelImg = (ImageView) view.findViewById(R.id.dateList_item_vipLevel_img);
				holderView.distanceText = (TextView) view.findViewById(R.id.dateList_item_distance_tx);
				holderView.carImg = (ImageView) view.findViewById(R.id.dateList_item_car_img);
				holderView.browseNumText = (TextView) view.findViewById(R.id.dateList_item_browseNum);
				holderView.commentsNumText = (TextView) view.findViewById(R.id.dateList_item_commentsNum);
				holderView.ratingBar = (RatingBar) view.findViewById(R.id.dateList_item_rb);
				holderView.lowRatingBar = (RatingBar) view.findViewById(R.id.dateList_item_low_rb);
				holderView.sketchBgLayout = (LinearLayout) view.findViewById(R.id.dateList_item_sketch_bg_fbg);
				holderView.goldNumBgLayout = (LinearLayout) view.findViewById(R.id.dateList_item_goldNum_bg_ll);
				holderView.hasVideoLayout = (LinearLayout) view.findViewById(R.id.dateList_item_hasvideo_ly);

				holderView.dateImgLayout = (RelativeLayout) view.findViewById(R.id.dateList_item_dateImg_rl);
				holderView.dateImg = (SimpleDraweeView) view.findViewById(R.id.dateList_item_date_img);
				holderView.contentText = (TextView) view.findViewById(R.id.dateList_item_content_tx);
				holderView.contentLayout = (LinearLayout) view.findViewById(R.id.dateList_item_content_ll);
				holderView.outRelativeLayout = (RelativeLayout) view.findViewById(R.id.dateList_item_out_rl);
				holderView.bottomLayout = (RelativeLayout) view.findViewById(R.id.dateList_item_bottom_rl);
				holderView.themeThreeText = (TextView) view.findViewById(R.id.dateList_item_theme_three_tx);
				holderView.carThreeImg = (ImageView) view.findViewById(R.id.dateList_item_car_three_img);
				holderView.themeThreeGlobalLayout = (LinearLayout) view.findViewById(R.id.date_Theme_three_global_ll);

				holderView.dateBtn = (LinearLayout) view.findViewById(R.id.dateList_item_date_btn_new);
				holderView.dateBtnText = (TextView) view.findViewById(R.id.dateList_item_date_text_new);
				holderView.itemIcon = (ImageView) view.findViewById(R.id.dateList_item_iv);
				holderView.doWhatIcon = (ImageView) view.findViewById(R.id.dateList_item_doWhat_iv);
				new RelativeLayout.LayoutParams(itemWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
				// Storing the holder as the tag lets a recycled view skip all of the findViewById
				// lookups above.
				view.setTag(holderView);
				break;
			case VIEW_TYPE_THEME:
				view = inflater.inflate(R.layout.yh_date_list_theme_push_viewpager, null);
				themeHolder = new ThemeHolder();
				themeHolder.themeLayout = (RelativeLayout) view.findViewById(R.id.dateList_item_theme_rl);
				themeHolder.themePager = (ViewPager) view.findViewById(R.id.dateList_item_theme_viewpager);
				themeHolder.dotLayout = (LinearLayout) view.findViewById(R.id.dateList_item_themes_dot_ly);
				view.setTag(themeHolder);
				break;
			case VIEW_TYPE_AD:
				// Passing the parent without attaching keeps the root layout attributes of the ad
				// layout.
				view = inflater.inflate(R.layout.yh_date_list_ad_push_item, arg2, false);
				adHolder = new AdHolder();
				adHolder.headImg = (SimpleDraweeView) view.findViewById(R.id.yh_date_ads_head_img);
				adHolder.nameText = (TextView) view.findViewById(R.id.yh_date_ads_name_tv);
				adHolder.descriptionText = (TextView) view.findViewById(R.id.yh_date_ads_description_tv);
				view.setTag(adHolder);
				break;

			default:
				break;
			}
		} else {
			switch (itemViewType) {
			case VIEW_TYPE_ITEM:
				view = convertView;
				// This cast is valid because ListView returns only views of the same type, which
				// holds since getViewTypeCount covers each type used.
				holderView = (ViewHolder) view.getTag();
				break;

			case VIEW_TYPE_THEME:
				view = convertView;
				themeHolder = (ThemeHolder) view.getTag();
				break;
			case VIEW_TYPE_AD:
				view = convertView;
				adHolder = (AdHolder) view.getTag();
				break;
			default:
				break;
			}
		}

		// Declared final so the listeners below capture it; each rebind attaches fresh listeners
		// that hold the current item.
		final AppointmentMessage appointment = appointments.get(position);

		switch (itemViewType) {
		case VIEW_TYPE_ITEM:
			// A click anywhere on the row posts what 35 with the appointment object as obj.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Message msg = handler.obtainMessage(35, appointment);
					msg.sendToTarget();
				}
			});

			// Visibility is reset first because a recycled row may have been hidden by the
			// null-status branch for an earlier item.
			holderView.dateBtn.setVisibility(View.VISIBLE);
			// A rank of 1 overrides status and shows the row as already met. Otherwise status 0
			// shows the active button, statuses 1 to 6 show the inactive style with their labels,
			// and a null status hides the button. Any other status leaves the label and background
			// as the previous item set them.
			if (appointment.getRank() != null && appointment.getRank().intValue() == 1) {
				holderView.dateBtnText.setText("已相遇");
				holderView.dateBtn.setBackgroundResource(R.drawable.meet_btn_cancle_shape);
			} else {
				if (appointment.getStatus() != null) {
					switch (appointment.getStatus()) {
					case 0:
						holderView.dateBtnText.setText("我要相遇");
						holderView.dateBtn.setBackgroundResource(R.drawable.meet_btn_tomeet);
						break;
					case 1:
						holderView.dateBtnText.setText("主人已相遇");
						holderView.dateBtn.setBackgroundResource(R.drawable.meet_btn_cancle_shape);
						break;
					case 2:
						holderView.dateBtnText.setText("已完成");
						holderView.dateBtn.setBackgroundResource(R.drawable.meet_btn_cancle_shape);
						break;
					case 3:
						holderView.dateBtnText.setText("已过期");
						holderView.dateBtn.setBackgroundResource(R.drawable.meet_btn_cancle_shape);
						break;
					case 4:
					case 5:
					case 6:
						holderView.dateBtnText.setText("已取消");
						holderView.dateBtn.setBackgroundResource(R.drawable.meet_btn_cancle_shape);
						break;
					}
				} else {
					holderView.dateBtn.setVisibility(View.GONE);
				}
			}

			holderView.dateBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Logger.d("=======CityDateAdapter=======", "holderView.myDateBtn.setOnClickListener");
					// Posts what 36 with the position boxed as obj rather than the appointment, so
					// the receiver looks the item up in its current list.
					Message msg = handler.obtainMessage(36, position);
					msg.sendToTarget();
				}
			});
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// A long click posts what 10 with the position in arg1 and the appointment in
					// obj; returning true consumes the event.
					Message msg = handler.obtainMessage(10, position,0, appointment);
					msg.sendToTarget();
					return true;
				}
			});

			// A maxPeople of exactly 1 shows the video marker. The value is unboxed here, so it
			// must not be null.
			if (appointment.getMaxPeople().intValue() == 1) {
				holderView.hasVideoLayout.setVisibility(View.VISIBLE);
			} else {
				holderView.hasVideoLayout.setVisibility(View.GONE);
			}

			// The note field holds a relative thumbnail path. When it is absent, the whole image
			// block is hidden so a recycled row does not keep the previous picture.
			String thumbImgUrl = appointment.getNote();
			if (thumbImgUrl != null) {
				holderView.dateImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(thumbImgUrl)));
				holderView.dateImgLayout.setVisibility(View.VISIBLE);
			} else {
				holderView.dateImgLayout.setVisibility(View.GONE);
			}
			// For a hobby not listed in setDateTypeIcon, the icon view keeps whatever image it
			// already had.
			setDateTypeIcon(appointment.getHobby(), holderView.doWhatIcon);
			holderView.doWhatText.setText(appointment.getHobby());

			// 计算主题文字在前两行的断行位置
			textWidth = measureTextWidth(holderView.doWhatText, holderView.doWhatText.getText().toString());
			// Space left for the first text line is the screen width minus the measured hobby
			// label minus 174dp of fixed insets. Example: at a width of 1080px with a 120px label,
			// where dpToPx(174) returns 522, the result is 1080 − 120 − 522 = 438px.
			int firstLineWidth = (int) (screenWidth - textWidth - MyApplication.phoneInfo.dpToPx(96 + 39 + 39));
			// The second line uses a fixed 166dp inset that does not depend on the label.
			int secondWidth = screenWidth - MyApplication.phoneInfo.dpToPx(166);
			itemHeight = MyApplication.phoneInfo.dpToPx(164);
			// Every appointment row is forced to 164dp tall by changing its existing layout params
			// in place.
			holderView.outRelativeLayout.getLayoutParams().height = itemHeight;
			String content = appointment.getContent();
			// A null theme becomes an empty string, so the concatenation cannot produce the text
			// null. Content is appended after a tab only when it is non-empty.
			String theme = appointment.getTheme() == null ? "" : appointment.getTheme();
			if (!TextUtils.isEmpty(content)) {
				theme += "\t" + content;
			}

			Paint tvPaint = holderView.themeOneText.getPaint();
			// breakText counts how many characters fit in the first line, and the rest of the
			// string is then fitted to the second width.
			int charCount = tvPaint.breakText(theme, true, firstLineWidth, null);
			// breakText never returns more than the string length, so both substrings stay in
			// bounds; with an empty theme both pieces are empty.
			String firstLine = theme.substring(0, charCount);

			String sub = theme.substring(charCount, theme.length());
			// Despite its name, this stores a character count: how many of the remaining
			// characters fit within secondWidth pixels.
			secondLineWidth = tvPaint.breakText(sub, true, secondWidth, null);

			holderView.themeOneText.setText(appointment.getTheme());

			// The partner and its sex, vipLevel, carLevel and age are dereferenced or unboxed
			// without checks, so every appointment row needs a fully populated partner.
			holderView.nickNameText.setText(appointment.getPartner().getNickName());
			// A totalCount of exactly 1 shows the audit label.
			holderView.auditText.setVisibility(appointment.getTotalCount() == 1 ? View.VISIBLE : View.GONE);

			int age = appointment.getPartner().getAge();
			holderView.ageText.setText(String.valueOf(age));
			// Sex 0 selects the female icon; any other value selects the male icon.
			if (appointment.getPartner().getSex().intValue() == 0) {
				holderView.sexImg.setImageResource(R.drawable.meet_icon_woman);
			} else {
				holderView.sexImg.setImageResource(R.drawable.icon_sex_man);
			}

			if (appointment.getPartner().getVipLevel().intValue() > 0) {
				holderView.vipLevelImg.setVisibility(View.VISIBLE);
				holderView.vipLevelImg.setBackgroundResource(R.drawable.vip_label_vip);
			} else {
				holderView.vipLevelImg.setVisibility(View.GONE);
			}
			if (appointment.getPartner().getTemperament() != null) {
				// The temperament code indexes directly into the shared MyApplication.temperament
				// array, so it must fall within that array's bounds.
				String temperament = MyApplication.temperament[appointment.getPartner().getTemperament().intValue()];
				holderView.tagText.setText(temperament);
				holderView.tagText.setVisibility(View.VISIBLE);
			} else {
				holderView.tagText.setVisibility(View.GONE);
			}

			// Only the day part is formatted here; sortOrder then picks a suffix. Example:
			// sortOrder 3 appends " 上午" to the formatted day, and sortOrder 0 reformats with an
			// HH:mm time instead. Any other sortOrder leaves the time text that the previous item
			// set.
			String date = DateFormatUtils.format(appointment.getDateTime(), "MM月dd日", null);
			String startTime = null;

			if (appointment.getSortOrder() == 1) {
				startTime = date + " 时间随意";
				holderView.timeText.setText(startTime);
			} else if (appointment.getSortOrder() == 2) {
				startTime = date + "前有效";
				holderView.timeText.setText(startTime);
			} else if (appointment.getSortOrder() == 3) {
				startTime = date + " 上午";
				holderView.timeText.setText(startTime);
			} else if (appointment.getSortOrder() == 4) {
				startTime = date + " 下午";
				holderView.timeText.setText(startTime);
			} else if (appointment.getSortOrder() == 5) {
				startTime = date + " 晚上";
				holderView.timeText.setText(startTime);
			} else if (appointment.getSortOrder() == 0) {
				startTime = DateFormatUtils.format(appointment.getDateTime(), "MM月dd日", "HH:mm");
				holderView.timeText.setText(startTime);
			}

			if (appointment.getTimestamp() != 0) {
				holderView.addressText.setTextColor(Color.parseColor("#606972"));
				new ThemeDetailClickListener(appointment.getTimestamp());
			} else {
				holderView.addressText.setTextColor(Color.parseColor("#606972"));
			}

			holderView.addressText.setText(appointment.getAddress());
			holderView.doWhatText.setText(appointment.getHobby());

			// A zero price hides the gold amount and uses the plain background. A nonzero price
			// shows the amount truncated by longValue, so 99.9 displays as 99, inside the
			// date_goldNum format string.
			if (appointment.getPrice().doubleValue() == 0) {
				holderView.goldNumBgLayout.setVisibility(View.GONE);
				holderView.bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.meet_tag_bg));
			} else {
				holderView.goldNumBgLayout.setVisibility(View.VISIBLE);
				String moneyUnit = "" + appointment.getPrice().longValue();
				moneyUnit = String.format(context.getResources().getString(R.string.date_goldNum), moneyUnit);
				holderView.goldNumText.setText(moneyUnit);
				holderView.bottomLayout.setBackgroundColor(context.getResources().getColor(R.color.vifrification));
			}
			String distance;
			Double distanceDouble = appointment.getPartner().getDistance();
			// Distance arrives in metres and is divided by 1000 before formatting, so 2350.0 is
			// passed as 2.35. A null or NaN distance falls back to 0.0 in the same format string.
			if (distanceDouble != null && !distanceDouble.isNaN()) {
				distance = String.format(context.getResources().getString(R.string.sponor_distance),
						ImageUrlUtils.formatAmount(distanceDouble / 1000));
			} else {
				distance = String.format(context.getResources().getString(R.string.sponor_distance), Double.valueOf(0.0));
			}
			holderView.distanceText.setText(distance);
			int carLevel = appointment.getPartner().getCarLevel();
			// Only car level 5 shows the item icon.
			if (carLevel == 5) {
				holderView.itemIcon.setVisibility(View.VISIBLE);
			} else {
				holderView.itemIcon.setVisibility(View.GONE);
			}
			// The browse and comment counts come from the minAge and maxAge fields. The reply
			// count comes from weight and is capped as the text "10+" above 10; exactly 10 still
			// prints 10.
			holderView.browseNumText.setText("" + appointment.getMinAge());
			if (appointment.getWeight() > 10) {
				holderView.replyNumText.setText("10+");
			} else {
				holderView.replyNumText.setText("" + appointment.getWeight());
			}
			holderView.commentsNumText.setText("" + appointment.getMaxAge());

			// The partner's head path is expanded to a full URL before loading.
			avatarUrl = appointment.getPartner().getHeadUrl();
			avatarUrl = ImageUrlUtils.getFullUrl(avatarUrl);
			holderView.headImg.setImageURI(Uri.parse(avatarUrl));

			holderView.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				    // The user id reaches OthersHomeActivity through app-wide shared preferences
				    // rather than the Intent, so it has to be saved before startActivity.
				    SharedPrefsUtil.saveAppLong("othersHome_userId", appointment.getPartner().getUserId().longValue());
					Intent intent = new Intent(context, OthersHomeActivity.class);
					context.startActivity(intent);
				}
			});

			// 首次启动时通知 handler
			if (SharedPrefsUtil.loadAppBooleanOr("datelist_isFirstLaunch", true)) {
				if (position == 0) {
					handler.obtainMessage(1).sendToTarget();
				}
			}

			break;
		case VIEW_TYPE_THEME:
			// A theme row with no themes is hidden rather than removed, so it still occupies its
			// position in the list.
			List<DateTheme> themes = appointment.getDateThemes();
			if (themes != null && themes.size() > 0) {
				view.setVisibility(View.VISIBLE);
				// The height follows a 312:672 ratio of the width minus 20dp of side margins.
				// Example: a width of 1080px with margins of 60px gives 1020 × 312 / 672 = 473px
				// after integer division.
				themeHolder.themeLayout.getLayoutParams().height = (MyApplication.phoneInfo.width - MyApplication.phoneInfo.dpToPx(10 + 10)) * 312 / 672; // 20dp
				// A new pager adapter is built on every bind, so a recycled row always shows the
				// current themes and starts again at page 0.
				ThemePagerAdapter themePagerAdapter = new ThemePagerAdapter(context, handler, themes);
				themeHolder.themePager.setAdapter(themePagerAdapter);
				themeHolder.themePager.setCurrentItem(0);
				int curSize = themes.size();
				if (curSize > 1) {
					themeHolder.dotLayout.setVisibility(View.VISIBLE);
					// The dots are rebuilt and the listener replaced together, so the listener's
					// list always matches the dots now in dotLayout. A single theme hides the dots
					// entirely.
					themeHolder.themePager.setOnPageChangeListener(new DotPageListener(curSize, addDotIndicators(curSize, themeHolder.dotLayout)));
				} else {
					themeHolder.dotLayout.setVisibility(View.GONE);
				}
			} else {
				view.setVisibility(View.GONE);
			}
			break;
		case VIEW_TYPE_AD:
			// An ad row without an Ad object is hidden. Image, name and description are set only
			// when non-empty; otherwise the view keeps its current content.
			final Ad ad = appointment.getAd();
			if (ad != null) {
				view.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(ad.getImgUrl())) {
					adHolder.headImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(ad.getImgUrl())));
				}
				if (!TextUtils.isEmpty(ad.getAppName())) {
					adHolder.nameText.setText(ad.getAppName());
				}
				if (!TextUtils.isEmpty(ad.getAppDescription())) {
					adHolder.descriptionText.setText(ad.getAppDescription());
				}

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clicking an ad posts what 37 with the Ad as obj.
						handler.obtainMessage(37, ad).sendToTarget();
					}
				});
			} else {
				view.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

		return view;
	}

	/**
	 * Opens the theme detail screen, passing the theme id through Navigator as a string extra
	 * under the key theme_id.
	 */
	class ThemeDetailClickListener implements View.OnClickListener {
		long themeId = 0;

		public ThemeDetailClickListener(long themeId) {
			this.themeId = themeId;
		}

		@Override
		public void onClick(View v) {
			Navigator.open(context, DateThemeDetailActivity.class, "theme_id", "" + themeId);
		}
	}

	/**
	 * Clears the dot container, then adds one 6dp square dot per page and highlights the first. It
	 * returns the dots in page order so DotPageListener can index them by page number.
	 */
	private List<ImageView> addDotIndicators(int size, LinearLayout dotLayout) {
		List<ImageView> dots = new ArrayList<ImageView>();
		dotLayout.removeAllViews();
		LinearLayout.LayoutParams params;
		int dpWidth = MyApplication.phoneInfo.dpToPx(6);
		for (int i = 0; i < size; ++i) {
			ImageView dot = new ImageView(this.context);
			if (i == 0) {// 第一个高亮
				dot.setImageResource(R.drawable.home_dot_focused);
			} else {
				dot.setImageResource(R.drawable.home_dot_normal);
			}
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// These margins are raw pixels, unlike the dp-based dot size below.
			params.setMargins(8, 0, 8, 0);
			params.width = dpWidth;
			params.height = dpWidth;
			dot.setLayoutParams(params);
			dotLayout.addView(dot);
			dots.add(dot);
		}

		return dots;
	}

	/**
	 * Keeps the dots in step with the pager so that only the selected page's dot shows as focused.
	 */
	class DotPageListener implements ViewPager.OnPageChangeListener {
		int pageCount;
		List<ImageView> dots;

		public DotPageListener(int pageCount, List<ImageView> dots) {
			super();
			this.pageCount = pageCount;
			this.dots = dots;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Highlights the selected dot, then resets every other one. pageCount must equal the
			// number of dots for the loop to stay in bounds; this holds because both come from the
			// same themes size.
			dots.get(arg0).setImageResource(R.drawable.home_dot_focused);
			for (int i = 0; i < pageCount; ++i) {
				if (i != arg0) {
					dots.get(i).setImageResource(R.drawable.home_dot_normal);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * Returns the pixel width of the text as the view's own paint would draw it, so the result
	 * reflects that view's font size.
	 */
	public float measureTextWidth(TextView textView, String textContent) {
		float textWidth = textView.getPaint().measureText(textContent);
		return textWidth;
	}

	/**
	 * 
	 * 刷新相关方法
	 */

	public void setAppointments(List<AppointmentMessage> newList) {
		if (newList != null) {
			appointments = newList;
		}
		notifyDataSetChanged();
	}

	/**
	 * Redraws only when position indexes an existing item. With 5 items, positions 0 to 4 redraw
	 * and position 5 does not.
	 */
	public void notifyIfInRange(int position) {
		if (appointments != null && appointments.size() >= position + 1) {
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the child views of an appointment row; they are assigned once when the row is inflated
	 * and read on each later bind.
	 */
	public static class ViewHolder {
		private RatingBar ratingBar;
		private RatingBar lowRatingBar;
		private LinearLayout sketchBgLayout;
		private LinearLayout goldNumBgLayout;
		private LinearLayout hasVideoLayout;
		private LinearLayout msgLayout;
		private SimpleDraweeView dateImg;
		private RelativeLayout dateImgLayout;
		private LinearLayout dateBtn;
		private TextView dateBtnText;
		private ImageView itemIcon;
		private ImageView doWhatIcon;
		public LinearLayout themeThreeGlobalLayout;
		public ImageView carThreeImg;
		public TextView themeThreeText;
		public LinearLayout outLayout;
		public RelativeLayout bottomLayout;
		public RelativeLayout outRelativeLayout;
		public SimpleDraweeView headImg;
		public TextView nickNameText;
		public TextView themeOneText;
		public TextView themeTwoText;
		public TextView timeText;
		public TextView addressText;
		public TextView doWhatText;
		public TextView goldNumText;
		public TextView replyNumText;
		public TextView tagText;
		public TextView contentText;
		public LinearLayout contentLayout;
		private TextView auditText;
		private TextView ageText;
		private ImageView sexImg;
		private ImageView vipLevelImg;
		private TextView distanceText;
		private ImageView carImg;
		private TextView browseNumText;
		private TextView commentsNumText;
	}

	/**
	 * Holds the views of a theme carousel row: the sized container, the pager and the dot strip.
	 */
	class ThemeHolder {
		private RelativeLayout themeLayout;
		private ViewPager themePager;
		private LinearLayout dotLayout;
	}

	/**
	 * Holds the views of an ad row: the image, the app name and the description.
	 */
	class AdHolder {
		private SimpleDraweeView headImg;
		private TextView nameText;
		private TextView descriptionText;
	}

	/**
	 * Maps an activity name to its icon by exact string match. The argument must be non-null,
	 * because a switch on a null String throws NullPointerException.
	 */
	private void setDateTypeIcon(String date, ImageView imgView) {
		switch (date) {
		case "全部":
			imgView.setImageResource(R.drawable.icon_site);
			break;
		case "电影":
			imgView.setImageResource(R.drawable.meet_date_icon_movie);
			break;
		case "泡吧":
			imgView.setImageResource(R.drawable.meet_date_icon_bar);
			break;
		case "运动":
			imgView.setImageResource(R.drawable.meet_date_icon_movement);
			break;
		case "唱歌":
			imgView.setImageResource(R.drawable.meet_date_icon_sing);
			break;
		case "演出展览":
			imgView.setImageResource(R.drawable.meet_date_icon_show);
			break;
		case "美容养生":
			imgView.setImageResource(R.drawable.meet_date_icon_beauty);
			break;
		case "刺激冒险":
			imgView.setImageResource(R.drawable.meet_date_icon_adventure);
			break;
		case "逛街":
			imgView.setImageResource(R.drawable.meet_date_icon_shopping);
			break;
		case "美食":
			imgView.setImageResource(R.drawable.meet_date_icon_food);
			break;
		case "度假":
			imgView.setImageResource(R.drawable.meet_date_icon_holiday);
			break;
		case "游玩":
			imgView.setImageResource(R.drawable.meet_date_icon_play);
			break;
		case "其他":
			imgView.setImageResource(R.drawable.meet_date_icon_other);
			break;
		default:
			break;
		}
	}

}
