package cn.pelderix.meetoftuhao.module.pay.view;

import android.content.Context;

import cn.pelderix.meetoftuhao.R;

/**
 * 离开确认对话框。type：1 离开购买银币、邮票或会员的页面，2 离开未完成支付的订单页，3 观看视频前检查视频组件，4 邮票不足去购买
 */
public class ExitDialog extends PromptBaseDialog {

	private ExitListener listener;

	public interface ExitListener {
		void onConfirm();

		void onCancel();
	}

	public ExitDialog(Context context, int type) {
		super(context, R.style.Dialog);
		switch (type) {
		case 2:
			setTexts("订单还未支付，确定要离开吗？", "继续支付", "确定离开");
			break;
		case 3:
			setTexts("观看视频需要先检查视频组件，是否继续？", "取消", "继续");
			break;
		case 4:
			setTexts("您的邮票不足，购买邮票后才能继续发送消息", "取消", "去购买");
			break;
		default:
			setTexts("确定要放弃本次购买吗？", "继续购买", "残忍离开");
			break;
		}
	}

	public void setExitListener(ExitListener listener) {
		this.listener = listener;
	}

	@Override
	void onConfirmClick() {
		dismiss();
		if (listener != null) {
			listener.onConfirm();
		}
	}

	@Override
	void onCancelClick() {
		dismiss();
		if (listener != null) {
			listener.onCancel();
		}
	}
}
