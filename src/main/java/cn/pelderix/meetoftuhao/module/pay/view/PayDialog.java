package cn.pelderix.meetoftuhao.module.pay.view;

import android.content.Context;

import cn.pelderix.meetoftuhao.R;

/**
 * 语音通话的付费提示。type：1 通话将扣除银币，确认后呼叫；2 银币不足，确认后去充值。
 * 按钮只回调，由调用方关闭对话框。
 */
public class PayDialog extends PromptBaseDialog {

	private PayDialogCallback callback;

	public interface PayDialogCallback {
		void onConfirm();

		void onCancel();
	}

	public PayDialog(Context context, int type) {
		super(context, R.style.Dialog);
		if (type == 2) {
			setTexts("您的银币余额不足，充值后才能发起语音通话", "取消", "去充值");
		} else {
			setTexts("语音通话将按时长扣除银币，确定发起通话吗？", "取消", "呼叫");
		}
	}

	public void setCallback(PayDialogCallback callback) {
		this.callback = callback;
	}

	@Override
	void onConfirmClick() {
		if (callback != null) {
			callback.onConfirm();
		} else {
			dismiss();
		}
	}

	@Override
	void onCancelClick() {
		if (callback != null) {
			callback.onCancel();
		} else {
			dismiss();
		}
	}
}
