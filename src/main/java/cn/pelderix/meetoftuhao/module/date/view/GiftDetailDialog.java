/*
 * Centered, wrap-content dialog that shows a gift's picture, name and count. The constructor
 * inflates the layout, sizes the window and looks up the three views. The views are public fields,
 * and the caller fills them before showing the dialog.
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

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 礼物详情dialog
 * 
 *
 */
public class GiftDetailDialog extends Dialog {
	private Window window = null;
	private View contentView;
	public SimpleDraweeView giftImg;
	public TextView giftNameTx;
	public TextView giftNumTx;

	public GiftDetailDialog(Context context, int defStyle) {
		super(context, defStyle);
		// A tap outside the dialog cancels it.
		setCanceledOnTouchOutside(true);
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.yh_date_replylist_gift_dialog, null);
		setContentView(contentView);
		// The window is sized and placed only after setContentView, so these settings apply to the
		// inflated content.
		window = getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);
		initViews();
	}

	void initViews() {
		giftImg = (SimpleDraweeView) contentView
				.findViewById(R.id.yh_date_replylist_gift_detail_img);
		giftNameTx = (TextView) contentView
				.findViewById(R.id.yh_date_replylist_gift_detail_name_tx);
		giftNumTx = (TextView) contentView
				.findViewById(R.id.yh_date_replylist_gift_detail_num_tx);
	}
}
