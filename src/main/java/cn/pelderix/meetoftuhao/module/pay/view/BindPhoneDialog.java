package cn.pelderix.meetoftuhao.module.pay.view;

import android.content.Context;

/**
 * 支付成功后提示绑定手机号：放弃绑定或去绑定，二选一，不能点外部取消
 */
public class BindPhoneDialog extends PromptBaseDialog {

	private BindPhoneListener listener;

	public interface BindPhoneListener {
		void onSkip();

		void onBind();
	}

	public BindPhoneDialog(Context context, int theme) {
		super(context, theme);
		setTexts("", "放弃绑定", "立即绑定");
		setCancelable(false);
	}

	public void setListener(BindPhoneListener listener) {
		this.listener = listener;
	}

	@Override
	void onConfirmClick() {
		dismiss();
		if (listener != null) {
			listener.onBind();
		}
	}

	@Override
	void onCancelClick() {
		dismiss();
		if (listener != null) {
			listener.onSkip();
		}
	}
}
