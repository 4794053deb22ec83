/*
 * Shows three wheels for picking a birth date, bounded by the date passed as initialDate: the year
 * wheel covers the 82 years from 99 to 18 years before that date's year. The constructor parses
 * initialDate into birthYear, birthMonth and birthDay, builds the year list and the month and day
 * label tables, then places the wheels at currentDate. Turning the year or month wheel runs
 * wheelChangedListener, which swaps the month or day adapter to fit the month, leap years and, in
 * the last year, the cut-off from initialDate. Confirm sends the three shown labels, joined by
 * hyphens, to the BirthdayListener.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.view.wheel.ArrayWheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.OnWheelChangedListener;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * @see 生日选择对话框
 * 
 */
public class BirthdayDialog extends Dialog {

	private View rootView;
	private Button cancelButton;// 取消
	private Button confirmButton;// 确认

	private WheelView yearWheel;
	private WheelView monthWheel;
	private WheelView dayWheel;
	private Calendar calendar;
	private SimpleDateFormat dateFormat;

	/**
	 * Labels the wheels show now: initDateItems leaves monthItems at 12 entries and dayItems at
	 * 31, and onChanged replaces them with shorter lists from the maps.
	 */
	private String[] yearItems = null;
	private String[] monthItems = null;
	private String[] dayItems = null;
	/**
	 * Lengths 1 to 31; initDateItems builds one zero-padded label list for each length.
	 */
	private Integer[] days = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14,15, 16, 17,
			18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31 };
	/**
	 * Keyed by list length, not by month: get(30) gives "01" to "30".
	 */
	private Map<Integer, String[]> dayItemsByMonth=new HashMap<Integer, String[]>();
	private Integer[] months = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 };
	/**
	 * Keyed by length like dayItemsByMonth: get(5) gives "01" to "05".
	 */
	private Map<Integer, String[]> monthItemsByMonth=new HashMap<Integer, String[]>();

	private String initialDate;// 初始日期

	private String currentDate;// 当前日期

	private int selectedYear;// 选中的年份

	private int selectedMonth;// 选中的月份

	private int selectedDay;// 选中的日

	private BirthdayListener listener;
	
	/**
	 * Year, zero-based month (Calendar.MONTH) and day of initialDate; the month stays zero-based
	 * so it can be compared directly with the month wheel's item index.
	 */
	private int birthYear,birthMonth,birthDay;

	/**
	 * 生日选择监听接口
	 * 
	 */
	public interface BirthdayListener {

		/**
		 * 当生日被选中时调用
		 * 
		 * @param birthday
		 *            生日字符串
		 */
		public void onBirthdaySelected(StringBuffer birthday);
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setBirthdayListener(BirthdayListener listener) {
		this.listener = listener;
	}

	/**
	 * 构造
	 * 
	 * @param context
	 * @param themeResId
	 * @param initialDate
	 *            初始化日期
	 * @param currentDate
	 *            年月日当前滚动日期
	 */
	public BirthdayDialog(Context context, int themeResId, String initialDate,
			String currentDate) {
		super(context, themeResId);
		this.initialDate = initialDate;
		this.currentDate = currentDate;
		// 设置点击dialog之外的地方取消dialog
		this.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.yh_user_personaldetail_birthdaydialog, null);
		// 设定对话框的内容视图
		setContentView(rootView);
		// 设置大小,总是适应屏幕
		this.getWindow().setLayout(-1, -2);
		// Each part parses the string again; an unparseable initialDate gives 0 for all three.
		birthYear = parseDatePart("year", initialDate);
		birthMonth = parseDatePart("month", initialDate);
		birthDay = parseDatePart("day", initialDate);
		Logger.d("KKKKKKKKKKKKKK", birthYear+"-------"+birthMonth+"---------"+birthDay);
		initDateItems();
		initViews();
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				BirthdayDialog.this.dismiss();
			}
		});
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Joins the labels shown, giving a string such as "1990-03-05" with a two-digit
				// month and day. The listener must be set before confirm is pressed.
				StringBuffer birthStr = new StringBuffer()
						.append(yearWheel.getCurrentItemValue()).append("-")
						.append(monthWheel.getCurrentItemValue())
						.append("-")
						.append(dayWheel.getCurrentItemValue());
				listener.onBirthdaySelected(birthStr);
				BirthdayDialog.this.dismiss();
			}
		});
	}
	
	/**
	 * Fills yearItems and both label maps; it must run before initViews, which hands these arrays
	 * to the wheel adapters.
	 */
	private void initDateItems() {
		int start;
		// Example: birthYear 2024 gives start 1925, so yearItems runs from "1925" to "2006", and
		// index 81 is the last year, which onChanged treats specially.
		start=birthYear-99;
		// 82 个年份，最后一个为 birthYear-18
		yearItems=new String[82];
		for (int i = 0; i < 82; i++) {
			yearItems[i]=String.valueOf(i+start);
		}
		for (int i = 0; i < months.length; i++) {
			monthItems=new String[months[i]];
			for (int j = 0; j < months[i]; j++) {
				// Indexes 0 to 8 are months 1 to 9 and get a leading zero, so every label has two
				// digits.
				if (j < 9) {
					monthItems[j] = "0" + (j + 1);
				} else {
					monthItems[j] = String.valueOf(j + 1);
				}
			}
			monthItemsByMonth.put(months[i], monthItems);
		}
		for (int i = 0; i < days.length; i++) {
			dayItems = new String[days[i]];
			for (int j = 0; j < days[i]; j++) {
				if (j < 9) {
					dayItems[j] = "0" + (j + 1);
				} else {
					dayItems[j] = String.valueOf(j + 1);
				}
			}
			dayItemsByMonth.put(days[i], dayItems);
		}
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		cancelButton = (Button) findViewById(R.id.personaldetail_birthdaydialog_cancel_btn);
		confirmButton = (Button) findViewById(R.id.personaldetail_birthdaydialog_true_btn);
		yearWheel = (WheelView) rootView.findViewById(R.id.yearwheel);
		monthWheel = (WheelView) rootView.findViewById(R.id.monthwheel);
		dayWheel = (WheelView) rootView.findViewById(R.id.daywheel);

		selectedYear = parseDatePart("year", currentDate);
		yearWheel.setAdapter(new ArrayWheelAdapter(yearItems));
		// Works out to selectedYear - start, since 82 - birthYear + selectedYear + 17 =
		// selectedYear - (birthYear - 99). Example: birthYear 2024 and selectedYear 1990 give 65,
		// and yearItems[65] is "1990".
		yearWheel.setCurrentItem(yearItems.length-birthYear+selectedYear+17);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		yearWheel.addChangingListener(wheelChangedListener);

		selectedMonth = parseDatePart("month", currentDate);
		monthWheel.setAdapter(new ArrayWheelAdapter(monthItems));
		// Calendar.MONTH is zero-based, so it is already the index: March gives 2, label "03".
		monthWheel.setCurrentItem(selectedMonth);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		monthWheel.addChangingListener(wheelChangedListener);

		int selectedDate = parseDatePart("day", currentDate);
		// dayItems still has 31 entries here, so the day of any parsed date fits; the else branch
		// clamps to the last entry.
		if (selectedDate <= dayItems.length) {
			selectedDay = parseDatePart("day", currentDate);
		} else {
			selectedDay = dayItems.length;
		}
		dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
		// Labels start at "01", so day 15 is index 14.
		dayWheel.setCurrentItem(selectedDay - 1);
		dayWheel.setCyclic(true);
		dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	/**
	 * 解析日期,返回年或月或日
	 * 
	 * @param part
	 *            取出日期的那一部分，以字符串表示
	 * @param date
	 *            需要解析的日期字符串
	 * @return 从字符串中得到的年,或月，或日的部分，以int表示
	 */
	private int parseDatePart(String part, String date) {
		// A new Calendar and formatter on each call; the fields are only read inside this method.
		calendar = Calendar.getInstance();
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		// Stays 0 when the date does not parse or part is not "year", "month" or "day".
		int result = 0;
		try {
			calendar.setTime(dateFormat.parse(date)); // 设置当前日期
			if (part.equals("year")) {
				result = calendar.get(Calendar.YEAR);
			} else if (part.equals("month")) {
				result = calendar.get(Calendar.MONTH);
			} else if (part.equals("day")) {
				result = calendar.get(Calendar.DATE);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 滚轮改变监听器
	 */
	private OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
		@Override
		public void onChanging(WheelView wheel) {

		}

		@Override
		public void onChanged(WheelView wheel) {
			// Read before any adapter is swapped, so these are the positions the user left, turned
			// into 1-based numbers.
			int nowYear = Integer.parseInt(yearItems[yearWheel.getCurrentItem()]);
			int nowMonth = monthWheel.getCurrentItem() + 1;
			int nowDay = dayWheel.getCurrentItem() + 1;
			// Only the year and month wheels register this listener; the day wheel is only
			// reshaped.
			switch (wheel.getId()) {
			case R.id.monthwheel:
				// Last year and initialDate's month: the days are cut to birthDay-1 entries.
				// Example: initialDate 2024-05-10 gives last year 2006, month index 4 ("05") and
				// days "01" to "09"; a day past 9 moves to index 8.
				if (yearWheel.getCurrentItem() == 81 && monthWheel.getCurrentItem() == birthMonth) {
					dayItems = dayItemsByMonth.get(birthDay-1);
					dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
					if (nowDay>birthDay-1) {
						dayWheel.setCurrentItem(birthDay-2);
					}
				}else if ((nowMonth == 4) || (nowMonth == 6)
						|| (nowMonth == 9) || (nowMonth == 11)) {
					// The adapter is swapped only when the length differs, so an unchanged list
					// keeps its position.
					if (dayWheel.getAdapter().getItemsCount() != 30) {
						dayItems = dayItemsByMonth.get(30);
						dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
						if (nowDay > 30) {
							dayWheel.setCurrentItem(29);
						}
					}
				} else if (nowMonth == 2) {
					// Gregorian leap rule: 2000 and 2004 give 29 days, 1900 and 2003 give 28.
					if ((nowYear % 4 == 0 && nowYear % 100 != 0)
							|| nowYear % 400 == 0) {
						if (dayWheel.getAdapter().getItemsCount() != 29) {
							dayItems = dayItemsByMonth.get(29);
							dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
							if (nowDay > 29) {
								dayWheel.setCurrentItem(28);
							}
						}
					} else {
						if (dayWheel.getAdapter().getItemsCount() != 28) {
							dayItems = dayItemsByMonth.get(28);
							dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
							if (nowDay > 28) {
								dayWheel.setCurrentItem(27);
							}
						}
					}
				} else {
					// No clamp is needed, since every day index fits a 31-entry list.
					if (dayWheel.getAdapter().getItemsCount() != 31) {
						dayItems = dayItemsByMonth.get(31);
						dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
					}
				}
				break;
			case R.id.yearwheel:
				if (yearWheel.getCurrentItem() == 81) {
					// On the last year, months are limited to birthMonth entries when the day is
					// the 1st, else birthMonth+1 with days of birthMonth cut to birthDay-1.
					if (birthDay==1) {
						// Example: initialDate 2024-05-01 gives birthMonth 4, so the months are
						// "01" to "04" and the latest date falls in April; Math.max keeps one
						// month when birthMonth is 0.
						monthItems = monthItemsByMonth.get(Math.max(birthMonth, 1));
						monthWheel.setAdapter(new ArrayWheelAdapter(monthItems));
						if (nowMonth>monthItems.length) {
							monthWheel.setCurrentItem(monthItems.length-1);
						}
					}else {
						// birthMonth + 1 entries make birthMonth the last index, e.g. five months
						// for birthMonth 4, so a later month is moved onto it.
						monthItems = monthItemsByMonth.get(birthMonth+1);
						monthWheel.setAdapter(new ArrayWheelAdapter(monthItems));
						if (nowMonth>birthMonth+1) {
							monthWheel.setCurrentItem(birthMonth);
						}
						if (monthWheel.getCurrentItem() == birthMonth) {
							dayItems = dayItemsByMonth.get(birthDay-1);
							dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
							if (nowDay>birthDay-1) {
								dayWheel.setCurrentItem(birthDay-2);
							}
						}
					}
				}else {
					// Any other year shows all 12 months, then the day list is fitted to nowMonth
					// and nowYear in the same way as the month case.
					monthItems = monthItemsByMonth.get(12);
					monthWheel.setAdapter(new ArrayWheelAdapter(monthItems));
					if ((nowMonth == 4) || (nowMonth == 6)
							|| (nowMonth == 9) || (nowMonth == 11)) {
						if (dayWheel.getAdapter().getItemsCount() != 30) {
							dayItems = dayItemsByMonth.get(30);
							dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
							if (nowDay > 30) {
								dayWheel.setCurrentItem(29);
							}
						}
					} else if (nowMonth == 2) {
						if ((nowYear % 4 == 0 && nowYear % 100 != 0)
								|| nowYear % 400 == 0) {
							if (dayWheel.getAdapter().getItemsCount() != 29) {
								dayItems = dayItemsByMonth.get(29);
								dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
								if (nowDay > 29) {
									dayWheel.setCurrentItem(28);
								}
							}
						} else {
							if (dayWheel.getAdapter().getItemsCount() != 28) {
								dayItems = dayItemsByMonth.get(28);
								dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
								if (nowDay > 28) {
									dayWheel.setCurrentItem(27);
								}
							}
						}
					} else {
						if (dayWheel.getAdapter().getItemsCount() != 31) {
							dayItems = dayItemsByMonth.get(31);
							dayWheel.setAdapter(new ArrayWheelAdapter(dayItems));
						}
					}
				}
				break;
			}
		}
	};
}
