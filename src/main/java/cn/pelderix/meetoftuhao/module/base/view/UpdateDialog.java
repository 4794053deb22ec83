package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 版本更新对话框。标题、内容和两个按钮由调用方设置，按钮的点击也由调用方处理。
 */
public class UpdateDialog extends Dialog {

	public TextView titleText;
	public TextView contentText;
	public Button cancelButton;
	public Button confirmButton;

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
		// A forced update must be answered with a button, so tapping outside does nothing.
		setCanceledOnTouchOutside(false);
		View contentView = LayoutInflater.from(context).inflate(R.layout.yh_base_update_dialog, null);
		setContentView(contentView);
		titleText = (TextView) contentView.findViewById(R.id.yh_update_dialog_title_tx);
		contentText = (TextView) contentView.findViewById(R.id.yh_update_dialog_content_tx);
		cancelButton = (Button) contentView.findViewById(R.id.yh_update_dialog_cancel_btn);
		confirmButton = (Button) contentView.findViewById(R.id.yh_update_dialog_confirm_btn);
	}
}
