/*
 * Dialog with public fields for a notice, icon, title, subtitle, content text and action button;
 * no code here assigns them.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class InfoDialog extends Dialog {

	public TextView noticeTx;
	public ImageView iconImg;
	public TextView titleTx;
	public TextView subTitleTx;
	public TextView contentTx;
	public Button actionBtn;

	protected InfoDialog() {
		super(null);
	}

}
