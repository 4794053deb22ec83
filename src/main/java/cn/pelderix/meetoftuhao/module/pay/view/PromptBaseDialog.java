package cn.pelderix.meetoftuhao.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 支付模块对话框的共同部分：一条提示，取消和确定两个按钮
 */
abstract class PromptBaseDialog extends Dialog implements View.OnClickListener {

	protected final TextView messageText;
	protected final Button cancelButton;
	protected final Button confirmButton;

	PromptBaseDialog(Context context, int theme) {
		super(context, theme);
		View contentView = LayoutInflater.from(context).inflate(R.layout.yh_pay_prompt_dialog, null);
		setContentView(contentView);
		messageText = (TextView) contentView.findViewById(R.id.yh_pay_prompt_message_tx);
		cancelButton = (Button) contentView.findViewById(R.id.yh_pay_prompt_cancel_btn);
		confirmButton = (Button) contentView.findViewById(R.id.yh_pay_prompt_confirm_btn);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	void setTexts(String message, String cancel, String confirm) {
		messageText.setText(message);
		cancelButton.setText(cancel);
		confirmButton.setText(confirm);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	@Override
	public void onClick(View v) {
		if (v == confirmButton) {
			onConfirmClick();
		} else {
			onCancelClick();
		}
	}

	abstract void onConfirmClick();

	abstract void onCancelClick();
}
