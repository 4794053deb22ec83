/*
 * Shows a full-screen menu with two custom action rows and a back row. initViews attaches one
 * shared ItemClickListener to all three rows. The setters let the caller change the first row's
 * text and color, or fill in and reveal the second row. Tapping a custom row calls that row's own
 * listener and then dismisses, while the back row only dismisses. The matching listener must be
 * set before its row is tapped.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class ListDialog extends Dialog {
	/**
	 * The three tappable rows. All of them route clicks through clickListener, which tells them
	 * apart by view id.
	 */
	private LinearLayout customLayout,custom2Layout,backLayout;

	private ItemClickListener clickListener;

	private View view;

	private Window window = null;

	/**
	 * Called for the first row; set with setCustomListener.
	 */
	private OnCustomClickListener customListener;
	/**
	 * Called for the second row; set with setCustom2Listener.
	 */
	private OnCustom2ClickListener custom2Listener;
	
	private TextView customText,custom2Text,stringCustom2Text;

	public interface OnCustomClickListener {
		void onCustomClick();
	}

	public interface OnCustom2ClickListener {
		void onCustom2Click();
	}

	public void setCustomListener(OnCustomClickListener customListener) {
		this.customListener = customListener;
	}

	public void setCustom2Listener(OnCustom2ClickListener custom2Listener) {
		this.custom2Listener = custom2Listener;
	}

	public ListDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_date_listdialog, null);
		setContentView(view);
		window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		clickListener = new ItemClickListener();
		initViews();
	}

	void initViews() {
		customLayout = (LinearLayout) view.findViewById(R.id.date_listdialog_custom_ly);
		customLayout.setOnClickListener(clickListener);
		custom2Layout = (LinearLayout) view.findViewById(R.id.date_listdialog_custom2_ly);
		custom2Layout.setOnClickListener(clickListener);
		customText=(TextView) view.findViewById(R.id.date_listdialog_custom_tx);
		custom2Text=(TextView) view.findViewById(R.id.date_listdialog_custom2_tx);
		// Made visible together with the second row by showCustom2Text.
		stringCustom2Text=(TextView) view.findViewById(R.id.date_listdialog_stringcustom2_tx);
		backLayout = (LinearLayout) view.findViewById(R.id.date_listdialog__back_ly);
		backLayout.setOnClickListener(clickListener);
	}
	
	public void setCustomText(String string){
		customText.setText(string);
	}
	/**
	 * Color.parseColor takes a string such as "#RRGGBB" or a known color name and throws
	 * IllegalArgumentException for anything it cannot parse.
	 */
	public void setCustomTextColor(String string){
		customText.setTextColor(Color.parseColor(string));
	}
	
	/**
	 * Sets the second row's text and makes both that row and its extra label visible. Nothing in
	 * this class hides them again.
	 */
	public void showCustom2Text(String string){
		custom2Text.setText(string);
		custom2Layout.setVisibility(View.VISIBLE);
		stringCustom2Text.setVisibility(View.VISIBLE);
	}


	public class ItemClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.date_listdialog_custom_ly:
				// The listener runs before the dialog is dismissed.
				customListener.onCustomClick();
				dismiss();
				break;
			case R.id.date_listdialog_custom2_ly:
				custom2Listener.onCustom2Click();
				dismiss();
				break;
			// Back closes the dialog without calling either listener.
			case R.id.date_listdialog__back_ly:
				dismiss();
				break;
			}
		}
	}
}
