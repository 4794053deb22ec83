/*
 * Shows a full-screen confirm/cancel prompt whose top text the caller sets. Cancel only dismisses.
 * Confirm calls the OnConfirmListener, and it also dismisses unless the confirm button's tag is
 * the string "123", in which case the dialog stays open. The cion layout and its edit text are
 * looked up in initViews, and the edit text is exposed through a public field.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class PromptDialog extends Dialog {
	private View view;
	private Window window = null;
	private ButtonClickListener clickListener;
	private TextView topPromptText;
	private OnConfirmListener listener;
	private LinearLayout cionLayout;
	/**
	 * Public; nothing in this class reads from it.
	 */
	public EditText cionEditText;
	public Button cancelButton, confirmButton;

	public interface OnConfirmListener {
		public void onConfirm();
	}

	public void setListener(OnConfirmListener listener) {
		this.listener = listener;
	}

	public PromptDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_date_promptdialog, null);
		setContentView(view);
		window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		clickListener = new ButtonClickListener();
		initViews();
	}

	void initViews() {
		topPromptText = (TextView) view.findViewById(R.id.date_top_prompt_tx);

		cancelButton = (Button) view.findViewById(R.id.date_prompt_cancel_btn);
		cancelButton.setOnClickListener(clickListener);
		confirmButton = (Button) view.findViewById(R.id.date_prompt_confirm_btn);
		confirmButton.setOnClickListener(clickListener);

		cionLayout = (LinearLayout) view.findViewById(R.id.date_prompt_cion_ly);
		cionEditText = (EditText) view.findViewById(R.id.date_prompt_cion_et);
	}

	/**
	 * initViews has already bound topPromptText in the constructor, so this can be called any time
	 * after construction.
	 */
	public void setTopPrompt(String prompt) {
		topPromptText.setText(prompt);
	}

	public class ButtonClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.date_prompt_cancel_btn:
				dismiss();
				break;
			case R.id.date_prompt_confirm_btn:
				// equals is called on the literal, so a null tag simply fails the match and the
				// dialog closes.
				if (!"123".equals(confirmButton.getTag())) {
					dismiss();
				}
				// Runs on both branches of the tag check, after any dismiss.
				listener.onConfirm();
				break;
			}
		}
	}
}
