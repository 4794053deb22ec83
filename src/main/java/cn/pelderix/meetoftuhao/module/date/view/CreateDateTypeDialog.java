/*
 * Shows a full-screen set of twelve date-type rows and reports the tapped one as a label and a
 * numeric type id. The constructor inflates the layout and creates one shared TypeClickListener,
 * which initViews attaches to every row. On a click, that listener maps the clicked view's id to a
 * fixed label/id pair, passes the pair to the OnTypeSelectedListener and then dismisses. The
 * callback listener must be set before a row is tapped.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;

/**
 * 创建约会类型选择dialog
 */
public class CreateDateTypeDialog extends Dialog {
	/**
	 * Each layout is one tappable row. All rows share the same click listener, which tells them
	 * apart by view id.
	 */
	private LinearLayout barLayout, ktvLayout, movieLayout, sportLayout,
			diningLayout, showLayout,goplayLayout,goStreetLayout,holidayLayout,cosmetologyLayout,riskLayout,otherLayout;
	// bar ktv movie sport dining show
	private TypeClickListener clickListener;
	private View view;
	private Window window = null;
	/**
	 * Set through setListener; receives the label and the type id.
	 */
	private OnTypeSelectedListener listener;

	public interface OnTypeSelectedListener {
		public void onSelected(String type, Integer typeId);
	}

	public void setListener(OnTypeSelectedListener listener) {
		this.listener = listener;
	}

	public CreateDateTypeDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_date_createdate_type, null);
		setContentView(view);
		window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Created before initViews runs, because initViews attaches this single instance to every
		// row.
		clickListener = new TypeClickListener();
		initViews();
	}

	/**
	 * Every row registered here also needs a case in TypeClickListener, or taps on it fall through
	 * to default and do nothing.
	 */
	void initViews() {
		barLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_bar_ly);
		barLayout.setOnClickListener(clickListener);
		ktvLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_ktv_ly);
		ktvLayout.setOnClickListener(clickListener);
		movieLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_movie_ly);
		movieLayout.setOnClickListener(clickListener);
		sportLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_sport_ly);
		sportLayout.setOnClickListener(clickListener);
		diningLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_dining_ly);
		diningLayout.setOnClickListener(clickListener);
		showLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_show_ly);
		showLayout.setOnClickListener(clickListener);
		goplayLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_goplay_ly);
		goplayLayout.setOnClickListener(clickListener);
		goStreetLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_goStreet_ly);
		goStreetLayout.setOnClickListener(clickListener);
		holidayLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_haliday_ly);
		holidayLayout.setOnClickListener(clickListener);
		cosmetologyLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_cosmetology_ly);
		cosmetologyLayout.setOnClickListener(clickListener);
		riskLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_risk_ly);
		riskLayout.setOnClickListener(clickListener);
		otherLayout = (LinearLayout) view
				.findViewById(R.id.createdate_type_other_ly);
		otherLayout.setOnClickListener(clickListener);
	}

	public class TypeClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Type ids are not in row order and skip values. Dining reports 1, movie 2, ktv 3,
			// sport 4, bar 6, show 9, goStreet 13 and other 0. Callers receive these ids, not row
			// positions.
			switch (view.getId()) {
			case R.id.createdate_type_bar_ly:
				listener.onSelected("泡吧", 6);
				// The callback runs before dismiss here, the reverse of the order in
				// CreateDateTimeDialog.
				dismiss();
				break;
			case R.id.createdate_type_ktv_ly:
				listener.onSelected("唱歌", 3);
				dismiss();
				break;
			case R.id.createdate_type_movie_ly:
				listener.onSelected("电影", 2);
				dismiss();
				break;
			case R.id.createdate_type_sport_ly:
				listener.onSelected("运动", 4);
				dismiss();
				break;
			case R.id.createdate_type_dining_ly:
				listener.onSelected("美食", 1);
				dismiss();
				break;
			case R.id.createdate_type_show_ly:
				listener.onSelected("演出展览", 9);
				dismiss();
				break;
			case R.id.createdate_type_other_ly:
				listener.onSelected("其他", 0);
				dismiss();
				break;
			case R.id.createdate_type_goplay_ly:
				listener.onSelected("游玩", 14);
				dismiss();
				break;
			case R.id.createdate_type_goStreet_ly:
				listener.onSelected("逛街", 13);
				dismiss();
				break;
			case R.id.createdate_type_haliday_ly:
				listener.onSelected("度假", 15);
				dismiss();
				break;
			case R.id.createdate_type_cosmetology_ly:
				listener.onSelected("美容养生", 16);
				dismiss();
				break;
			case R.id.createdate_type_risk_ly:
				listener.onSelected("刺激冒险", 17);
				dismiss();
				break;
			// Any view id without a case is ignored and leaves the dialog open.
			default:
				break;
			}
		};
	}
}
