/*
 * Shows a bottom-anchored, full-width dialog with three payment choices as text views. A tap on a
 * choice passes its displayed text and a fixed index to the PayTypeListener. The dialog never
 * dismisses itself, so closing it is left to the listener, which must be set before any tap.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class PayTypeDialog extends Dialog implements View.OnClickListener {
	private Window window = null;
	private LayoutInflater inflater;
	private View contentView;
	private TextView aaText;
	private TextView meText;
	private TextView youText;
	public PayTypeListener listener;

	public PayTypeDialog(Context context, int theme) {
		super(context, theme);
		inflater = LayoutInflater.from(context);
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.dialog_createdate_paytype, null);
		setContentView(contentView);
		window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initViews();
	}

	private void initViews() {
		aaText = (TextView) contentView.findViewById(R.id.createdate_paytype_aa_tv);
		meText = (TextView) contentView.findViewById(R.id.createdate_paytype_me_tv);
		youText = (TextView) contentView.findViewById(R.id.createdate_paytype_you_tv);
		aaText.setOnClickListener(this);
		meText.setOnClickListener(this);
		youText.setOnClickListener(this);
	}

	public void setListener(PayTypeListener listener) {
		this.listener = listener;
	}

	public interface PayTypeListener {
		void onPayTypeSelected(String type, int index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createdate_paytype_aa_tv:
			// The indexes are fixed per view and do not follow the order of the views: aa sends 2,
			// me sends 0 and you sends 1.
			listener.onPayTypeSelected(aaText.getText().toString(), 2);
			break;
		case R.id.createdate_paytype_me_tv:
			listener.onPayTypeSelected(meText.getText().toString(), 0);
			break;
		case R.id.createdate_paytype_you_tv:
			listener.onPayTypeSelected(youText.getText().toString(), 1);
			break;
		default:
			break;
		}
	}
}
