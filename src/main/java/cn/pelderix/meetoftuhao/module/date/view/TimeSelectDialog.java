/*
 * Two-wheel dialog for picking a day label and an hour. Confirm passes the chosen day string and
 * the time wheel's current index to the listener, then dismisses. Build it with create or the
 * five-argument constructor, since the two-argument one alone never inflates a layout. Call
 * setSelectListener before the user can confirm, because the confirm handler calls the listener
 * directly.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.view.wheel.ArrayWheelAdapter;
import cn.pelderix.meetoftuhao.view.wheel.WheelView;

public class TimeSelectDialog extends Dialog {
	private Context context;
	private Window window = null;
	public View contentView;
	private Button cancelBtn;
	private Button confirmBtn;
	private WheelView dayWheel;
	private WheelView timeWheel;
	/**
	 * Taken from the day wheel's starting item, then updated only through the wheel's item-click
	 * callback.
	 */
	private String selectedDay = null;
	private String title = null;
	private String[] dayValues;
	private String[] timeValues;
	/**
	 * True while the seven-day option is chosen and the time wheel is empty, so the hour adapter
	 * is restored only when leaving that state.
	 */
	private boolean sevenDayOnly;

	private OnTimeSelectListener selectListener;

	public interface OnTimeSelectListener {
		void onTimeSelected(String day, int hour);
	}

	public TimeSelectDialog(Context context, int defStyle) {
		super(context, defStyle);
	}

	public static TimeSelectDialog create(Context context, int defStyle,
										  String title, String[] days, String[] hours) {
		return new TimeSelectDialog(context, defStyle, title, days, hours);
	}

	private void initDialog() {
		setCanceledOnTouchOutside(true);
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.yh_date_time_selelct_dialog, null);
		setContentView(contentView);
		window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		initViews();
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hour is the wheel index, not a parsed label. With hours {"08:00","09:00"}
				// and the second one shown, 1 is passed.
				selectListener.onTimeSelected(selectedDay,
						timeWheel.getCurrentItem());
				dismiss();
			}
		});
	}

	public TimeSelectDialog(Context context, int defStyle, String title,
							String[] days, String[] hours) {
		// context must be stored before initDialog, which uses it to get the inflater.
		this(context, defStyle);
		if (!TextUtils.isEmpty(title)) {
			this.title = title;
		}
		this.dayValues = days;
		this.timeValues = hours;
		this.context = context;
		initDialog();
	}

	void initViews() {
		// Dialog.findViewById works here because setContentView has already run in initDialog.
		cancelBtn = (Button) findViewById(R.id.yh_date_time_select_cancle_btn);
		confirmBtn = (Button) findViewById(R.id.yh_date_time_select_confirm_btn);
		dayWheel = (WheelView) contentView
				.findViewById(R.id.yh_date_time_select_day_wheel);
		timeWheel = (WheelView) contentView
				.findViewById(R.id.yh_date_time_select_time_wheel);
		dayWheel.setAdapter(new ArrayWheelAdapter(dayValues));
		// The day wheel starts at index 1, and selectedDay is read from it now, so confirming
		// without touching the wheel returns that entry.
		dayWheel.setCurrentItem(1);
		selectedDay = dayWheel.getCurrentItemValue();
		dayWheel.setCyclic(false);
		dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
		dayWheel.setNowitemClickListener(new WheelView.OnNowItemClickListener() {
			@Override
			public void onNowItemClick(String result) {
				selectedDay = result;
				// "valid within seven days" has no time choices
				if (selectedDay.contains("七天内有效")) {
					timeWheel.setAdapter(new ArrayWheelAdapter(
							new String[]{}));
					sevenDayOnly = true;
				} else {
					// The full hour adapter is set back only after the seven-day option had
					// emptied the wheel; otherwise the current adapter is left alone.
					if (sevenDayOnly) {
						timeWheel.setAdapter(new ArrayWheelAdapter(
								timeValues));
					}
					sevenDayOnly = false;
				}
			}
		});
		timeWheel.setAdapter(new ArrayWheelAdapter(timeValues));
		// The time wheel also starts at index 1.
		timeWheel.setCurrentItem(1);
		timeWheel.setCyclic(false);
		timeWheel.setInterpolator(new AnticipateOvershootInterpolator());
	}

	public void setSelectListener(OnTimeSelectListener listener) {
		this.selectListener = listener;
	}
}
