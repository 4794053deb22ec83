package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 确认对话框：一条提示，取消和确定两个按钮。
 * isShowing tells other code (incoming calls, pushed screens) that a confirm dialog is on screen
 * and must not be covered.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	public static boolean isShowing = false;

	private TextView messageText;
	private ConfirmListener listener;

	public interface ConfirmListener {
		void onConfirm();
	}

	public ConfirmDialog(Context context) {
		super(context, R.style.Dialog);
		View contentView = LayoutInflater.from(context).inflate(R.layout.yh_base_confirm_dialog, null);
		setContentView(contentView);
		messageText = (TextView) contentView.findViewById(R.id.yh_confirm_dialog_message_tx);
		Button cancelButton = (Button) contentView.findViewById(R.id.yh_confirm_dialog_cancel_btn);
		Button confirmButton = (Button) contentView.findViewById(R.id.yh_confirm_dialog_confirm_btn);
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void show() {
		super.show();
		isShowing = true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		isShowing = false;
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	public void setListener(ConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first, so a listener that opens another dialog is not covered by it.
		dismiss();
		if (v.getId() == R.id.yh_confirm_dialog_confirm_btn && listener != null) {
			listener.onConfirm();
		}
	}
}
