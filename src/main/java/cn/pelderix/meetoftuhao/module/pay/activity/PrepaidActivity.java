/*
 * Shows whether the current user can claim a phone bill credit and lets them submit a phone number
 * for it. Each time the screen resumes it requests the claim status (request code 111), and
 * onResponse renders one of five states from the reply. The bill button validates the number and
 * asks for confirmation in a reusable PromptDialog. Confirming submits the number (request code
 * 222), and that reply stores the number per user and closes the screen. The phoneNumber field
 * carries the number from the click handler to that reply.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog;
import cn.pelderix.meetoftuhao.module.find.activity.GainFcionActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import org.json.JSONObject;

public class PrepaidActivity extends BaseActivity{
	private LinearLayout returnLayout;//返回上一页
	private LinearLayout aboveLayout;
	private LinearLayout belowLayout;
	private LinearLayout noReceiveLayout;
	private TextView repeatText;
	private EditText phoneEdit;
	private Button billButton;
	private Button vipButton;
	private ImageView proportionImage;
	private TextView statusText;
	private TextView priceText;
	private TextView timeText;
	private RelativeLayout proportionLayout;
	private TextView proportionText;
	private TextView detailsText;
	private PromptDialog confirmDialog;
	/**
	 * Original background of the bill button, kept so status 1 can restore it after status 2 or 3
	 * has turned the button grey.
	 */
	private Drawable billBackground;
	/**
	 * Set on each bill button click and read again when the 222 reply arrives, so it holds the
	 * number that was actually submitted.
	 */
	private String phoneNumber;
	/**
	 * Clip level runs from 0 (hidden) to 10000 (fully shown); status 3 sets it from the task
	 * ratio.
	 */
	ClipDrawable progressDrawable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prepaid_main);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The status is re-fetched on every resume, not only on create, so the screen reflects
		// changes made in screens opened from here, such as GainFcionActivity.
		showLoadingDialog("");
		ApiRequest.getPrepaidStatus().send(getSelf(), 111);
		
		// A confirmation left open from before the screen was paused is closed, since the status
		// is being reloaded.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
	}

	private void initViews() {
		returnLayout = (LinearLayout) findViewById(R.id.prepaid_return_ll);
		returnLayout.setOnClickListener(clickListener);
		aboveLayout = (LinearLayout) findViewById(R.id.prepaid_above_ll);
		belowLayout = (LinearLayout) findViewById(R.id.prepaid_below_ll);
		belowLayout.setOnClickListener(clickListener);
		noReceiveLayout = (LinearLayout) findViewById(R.id.prepaid_noreceive_ll);
		repeatText = (TextView) findViewById(R.id.prepaid_repeat_tx);
		phoneEdit = (EditText) findViewById(R.id.prepaid_phone_et);
		billButton = (Button) findViewById(R.id.prepaid_bill_btn);
		billBackground = billButton.getBackground();
		billButton.setOnClickListener(clickListener);
		vipButton = (Button) findViewById(R.id.prepaid_vip_btn);
		vipButton.setOnClickListener(clickListener);
		proportionImage = (ImageView) findViewById(R.id.prepaid_proportion_img);
		statusText = (TextView) findViewById(R.id.prepaid_status_tx);
		priceText = (TextView) findViewById(R.id.prepaid_price_tx);
		timeText = (TextView) findViewById(R.id.prepaid_time_tx);
		proportionLayout = (RelativeLayout) findViewById(R.id.prepaid_proportion_rl);
		proportionText = (TextView) findViewById(R.id.prepaid_proportion_tx);
		detailsText = (TextView) findViewById(R.id.prepaid_details_tx);
		detailsText.setOnClickListener(clickListener);
		
    	// The image's drawable must be a ClipDrawable in the layout, or this cast throws.
    	progressDrawable = (ClipDrawable) proportionImage.getDrawable();
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 提交领取话费的手机号
			case R.id.prepaid_bill_btn:
				phoneNumber = getTextValue(phoneEdit);

				// An empty number and a number rejected by ImageUrlUtils.isPhoneNumber each stop
				// here with a toast, before any dialog is shown.
				if (TextUtils.isEmpty(phoneNumber)) {
					showToast2("手机号不能为空");
					return;
				}
				
				if (!ImageUrlUtils.isPhoneNumber(phoneNumber)) {
					showToast2("手机号格式不对");
					return;
				}

				// The dialog and its cancel handler are built only once and reused; the prompt
				// text and confirm listener are reset on every click so they show the current
				// number.
				if (confirmDialog == null) {
					confirmDialog = new PromptDialog(PrepaidActivity.this,
							R.style.Dialog);
					confirmDialog.cancelButton.setText("返回");
					confirmDialog.confirmButton.setText("提交");
					confirmDialog.cancelButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							confirmDialog.dismiss();
						}
					});
				}

				confirmDialog.setTopPrompt(phoneNumber+"\r\n请确保您所填写的手机号是您自己或朋友的，否则就便宜别人了哦");
				confirmDialog
						.setListener(new PromptDialog.OnConfirmListener() {
							@Override
							public void onConfirm() {
								showLoadingDialog("");
								// The reply is handled in onResponse under request code 222.
								ApiRequest.submitPhoneBill(phoneNumber).send(getSelf(), 222);
							}
						});
				confirmDialog.show();
				break;
			// 细节
			case R.id.prepaid_details_tx:
				startActivity2(EventDetailsActivity.class);
				break;
			// 立即开通,续费
			case R.id.prepaid_vip_btn:
				if (MyApplication.isActualVip()) {
					startActivity2(VipRenewActivity.class);
				}else {
					// Non-VIP users go to the VIP purchase screen, which is told to return to this
					// class after a successful purchase; either way this screen finishes.
					startActivityWithTwoExtras(VipActivity.class, "is_show_free_desc", "no", "jump_class_after_openvip_success", PrepaidActivity.class);
				}
				finish();
				break;
			case R.id.prepaid_below_ll:
				startActivity2(GainFcionActivity.class);
				break;
			// 返回上一页
			case R.id.prepaid_return_ll:
				finish();
				break;
			}
		}
	};
	
	@Override
	public void onResponse(ApiResponse r ,int reqCode) {
		super.onResponse(r, reqCode);
		JSONObject obj = r.getJson();
		// The loading dialog is closed before the ret check, so it also goes away when a request
		// fails.
		dismissDialog();
		// ret 0 means success; any other value only shows the server's msg.
		if (obj.optInt("ret") == 0) {
			switch (reqCode) {
			case 111:
				// Status 1 is claimable: progress hidden, button enabled with its original
				// background, and the server's last number prefilled unless it is "0".
				if (obj.optInt("status") == 1) {
					aboveLayout.setVisibility(View.VISIBLE);
					belowLayout.setVisibility(View.VISIBLE);
					proportionLayout.setVisibility(View.GONE);
					priceText.setVisibility(View.VISIBLE);
					billButton.setBackgroundDrawable(billBackground);
					billButton.setEnabled(true);
					statusText.setText("本次可领取话费：");
					priceText.setText("20元");
					timeText.setText("领取时间 ："+obj.optString("start_date")+"-"+obj.optString("end_date"));
					if (obj.optString("phone_num").equals("0")) {
						phoneEdit.setText("");
					}else {
						phoneEdit.setText(obj.optString("phone_num"));
					}
					detailsText.setVisibility(View.VISIBLE);
				}else if (obj.optInt("status") == 2) {
					aboveLayout.setVisibility(View.VISIBLE);
					statusText.setText("您还未到领取话费时间，不可领取！");
					priceText.setVisibility(View.GONE);
					timeText.setText("下次领取时间 ："+obj.optString("start_date")+"-"+obj.optString("end_date"));
					billButton.setBackgroundResource(R.drawable.btn_withdrawal_grey);
					billButton.setEnabled(false);
					if (obj.optString("phone_num").equals("0")) {
						phoneEdit.setText("");
					}else {
						phoneEdit.setText(obj.optString("phone_num"));
					}
					detailsText.setVisibility(View.VISIBLE);
					
				}else if (obj.optInt("status") == 3) {
					aboveLayout.setVisibility(View.VISIBLE);
					belowLayout.setVisibility(View.VISIBLE);
					statusText.setText("本次可领取话费：");
					priceText.setText("20元");
					proportionText.setText(obj.optInt("task_count")+"/"+obj.optInt("all_task_count"));
					timeText.setText("领取时间："+obj.optString("start_date")+"-"+obj.optString("end_date"));
					progressDrawable.setLevel((obj.optInt("task_count") * 10000/obj.optInt("all_task_count")));
					billButton.setBackgroundResource(R.drawable.btn_withdrawal_grey);
					billButton.setEnabled(false);
					if (obj.optString("phone_num").toString().equals("0")) {
						phoneEdit.setText("");
					}else {
						phoneEdit.setText(obj.optString("phone_num"));
					}
					detailsText.setVisibility(View.VISIBLE);
				}else if (obj.optInt("status") == 4) {
					noReceiveLayout.setVisibility(View.VISIBLE);
					vipButton.setVisibility(View.VISIBLE);
					detailsText.setVisibility(View.GONE);
				}else if (obj.optInt("status") == 5) {
					noReceiveLayout.setVisibility(View.VISIBLE);
					vipButton.setVisibility(View.VISIBLE);
					detailsText.setVisibility(View.GONE);
				}
				break;
			case 222:
				showToast2(obj.optString("msg"));
				// The submitted number is saved under a key that ends with the user id, so each
				// account on the device keeps its own value.
				SharedPrefsUtil.saveAppString("vip_phone_bill"+MyApplication.user.getUserId(), phoneNumber);
				finish();
				break;
			}
		}else {
			showToast2(obj.optString("msg"));
		}
	}
}
