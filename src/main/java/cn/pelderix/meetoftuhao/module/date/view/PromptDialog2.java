/*
 * Full-width, wrap-height prompt dialog with a message and cancel and confirm buttons. The
 * constructor inflates and sizes it, and the views are public fields. The caller sets the text and
 * the click listeners.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class PromptDialog2 extends Dialog {
	private Window window = null;
	private View contentView;
	public TextView promptTx;
	public Button cancelBtn;
	public Button confirmBtn;
	public PromptDialog2(Context context, int defStyle) {
		super(context, defStyle);
		setCanceledOnTouchOutside(true);
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.yh_main_promptdialog, null);
		setContentView(contentView);
		window = getWindow();
		// MATCH_PARENT width stretches the dialog across the screen, unlike the wrap-content
		// dialogs nearby.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initViews();
	}
	void initViews() {
		promptTx = (TextView) contentView
				.findViewById(R.id.jm_main_prompt_tx);
		cancelBtn = (Button) contentView
				.findViewById(R.id.jm_main_prompt_cancle_btn);
		confirmBtn = (Button) contentView
				.findViewById(R.id.jm_main_prompt_confirm_btn);
	}
	

}
