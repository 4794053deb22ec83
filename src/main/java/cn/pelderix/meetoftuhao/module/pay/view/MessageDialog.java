package cn.pelderix.meetoftuhao.module.pay.view;

import android.content.Context;
import android.view.View;

import cn.pelderix.meetoftuhao.R;

/**
 * 只有一个“知道了”按钮的信息对话框，用于显示服务端返回的下单提示
 */
public class MessageDialog extends PromptBaseDialog {

	public MessageDialog(Context context) {
		super(context, R.style.Dialog);
		cancelButton.setVisibility(View.GONE);
		confirmButton.setText("知道了");
	}

	@Override
	void onConfirmClick() {
		dismiss();
	}

	@Override
	void onCancelClick() {
		dismiss();
	}
}
