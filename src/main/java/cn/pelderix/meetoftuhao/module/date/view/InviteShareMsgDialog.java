/*
 * Dialog for editing the message shown when inviting friends to share. The description and image
 * given to the constructor are shown as fixed content. A title field, cancel and confirm buttons
 * and a "give" row are public fields, and the caller wires them up. The constructor stores desc
 * and imageUrl before it inflates the layout, because initViews reads both.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 邀请好友分享信息编辑dialog
 * 
 *
 */
public class InviteShareMsgDialog extends Dialog {
	private Window window = null;
	private View contentView;
	private String desc;
	private SimpleDraweeView shareImg;
	public EditText titleEdit;
	public Button cancelBtn;
	public Button confirmBtn;
	public LinearLayout giveLayout;
	public TextView giveNameTx;
	private TextView descTx;
	private String imageUrl;

	public InviteShareMsgDialog(Context context, int defStyle, String url,
			String s) {
		super(context, defStyle);
		// These must be set before initViews runs at the end of the constructor, since it writes
		// them into the views.
		this.desc = s;
		this.imageUrl = url;
		setCanceledOnTouchOutside(true);
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.yh_invite_share_msg_dialog, null);
		setContentView(contentView);
		window = getWindow();
		// Only the size is set, so the window keeps its default gravity.
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		initViews();
	}

	void initViews() {
		shareImg = (SimpleDraweeView) contentView
				.findViewById(R.id.yh_invite_share_msg_img);
		descTx = (TextView) contentView
				.findViewById(R.id.yh_invite_share_msg_desc_tx);
		titleEdit = (EditText) contentView
				.findViewById(R.id.yh_invite_share_msg_edit_title);
		cancelBtn = (Button) contentView
				.findViewById(R.id.yh_invite_share_msg_cancle_btn);
		confirmBtn = (Button) contentView
				.findViewById(R.id.yh_invite_share_msg_confirm_btn);
		giveLayout = (LinearLayout) contentView
				.findViewById(R.id.yh_invite_share_msg_give_ll);
		giveNameTx = (TextView) contentView
				.findViewById(R.id.yh_invite_share_msg_give_name_tx);
		descTx.setText(desc);
		// The stored URL goes through ImageUrlUtils.getFullUrl before it becomes a Uri that the
		// SimpleDraweeView loads.
		shareImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(imageUrl)));
	}
}
