/*
 * Shows the paid path for replying to a date. Users with the VIP privilege are sent straight to
 * FreeReplyDateActivity, both on create and on a new intent. It computes the same
 * ivory-against-coins deduction as the create flow, with the deduction on by default, and
 * updatePayState sets the radio image, actualPay and a pay or charge tag on the button. Paying
 * sends one buyPrivilegeForOne request for the date id read from preferences. On success the reply
 * handler records, per date id, that the date was paid and whether ivory was used, then opens
 * FreeReplyDateActivity.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import org.json.JSONObject;

public class ChargeReplyDateActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Index i holds the numeral for i + 1; refreshViews uses it to spell out the reply limit.
	 */
	private String[] chineseDigits = new String[] { "一", "二", "三", "四", "五", "六", "七",
			"八", "九" };

	private TopBarView topBar;

	//开通VIP提示
	private RelativeLayout openVipLayout;
	private TextView openVipTv;
	private Button payOrChargeBtn;

	//免费机会
	private TextView freeNumTv;
	//应付金额
	private TextView payPromptNumTv;
	//扣除的金额数
	private TextView deductibleDescTv;
	//象牙值可抵扣金额
	private TextView balanceRemindTv;
	/**
	 * Holds its state in its tag, "selected" or "unselected"; initViews starts it selected.
	 */
	private ImageView deductibleRadio;
	private TextView deductibleCoinTv;
	private TextView balanceLowTv;
	private TextView actualPayNumTv;

	//总共需要支付的
	private long totalCost;
	private long actualPay;

	/**
	 * Id of the date being replied to; onResume loads it and submitPay sends it.
	 */
	private long dateId;


	private long deductibleAmount = 0;
	private long deductibleCoins = 0;
	/**
	 * Deduction sent with the last payment, kept so that onResponse can record the pay type.
	 */
	private long payDeduction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish() does not end onCreate, so the layout and views below are still set up for this
		// instance.
		if (MyApplication.isPrivilegeVip()) {
			startActivity2(FreeReplyDateActivity.class);
			finish();
		}

		setContentView(R.layout.yh_date_charge_replydate);

		initTopBar();
		initViews();
	}

	private void initViews(){
		openVipLayout = (RelativeLayout) findViewById(R.id.yh_date_charge_replydate_open_vip_rl);
		openVipTv = (TextView) findViewById(R.id.yh_date_charge_replydate_open_vip_tx);
		payOrChargeBtn = (Button) findViewById(R.id.yh_date_charge_replydate_payorcharge_btn);
		actualPayNumTv = (TextView) findViewById(R.id.yh_date_charge_replydate_actualpay_num_tx);
		balanceLowTv = (TextView) findViewById(R.id.yh_date_charge_replydate_balance_low_tx);
		deductibleCoinTv = (TextView) findViewById(R.id.yh_date_charge_replydate_deductible_coin_tx);
		freeNumTv = (TextView) findViewById(R.id.yh_date_charge_replydate_free_num_tx);
		payPromptNumTv = (TextView) findViewById(R.id.yh_date_charge_replydate_pay_promt_num_tx);
		deductibleDescTv = (TextView) findViewById(R.id.yh_date_charge_replydate_deductible_desc_tx);
		balanceRemindTv = (TextView) findViewById(R.id.yh_date_charge_replydate_balance_remind_tx);
		deductibleRadio = (ImageView) findViewById(R.id.yh_date_charge_replydate_deductible_radio_img);

		// The deduction starts on, and updatePayState draws the checked image to match.
		deductibleRadio.setTag("selected");
		deductibleRadio.setOnClickListener(this);
		payOrChargeBtn.setOnClickListener(this);
		openVipTv.setOnClickListener(this);

		refreshViews();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// dateId comes from preferences and is read again on each resume, before refreshViews uses it
		// in the request.
		dateId = SharedPrefsUtil.loadAppLong("ReplyDate_dateId");

		refreshViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// When an existing instance receives a new intent, onCreate does not run, so the VIP check
		// is repeated here.
		if (MyApplication.isPrivilegeVip()) {
			startActivity2(FreeReplyDateActivity.class);
			finish();
		}
	}

	/**
	 * 刷新
	 */
	private void refreshViews() {
		if (MyApplication.isPrivilegeVip()) {
			openVipLayout.setVisibility(View.GONE);
		} else {
			openVipLayout.setVisibility(View.VISIBLE);
		}
		computeDeductible();
		// A reply limit of 1 to 9 maps to a numeral, e.g. 3 takes index 2, "三"; a value outside
		// that range makes the lookup throw.
		freeNumTv.setText(ImageUrlUtils.formatString(getSelf(), new String[] { chineseDigits[MyApplication.dataConfig.getReplyDateLimit() - 1] }, R.string.charge_reply_date_limit_num));
		//应付金额
		payPromptNumTv.setText(ImageUrlUtils.formatAmount(MyApplication.dataConfig.getReplyDatePrice()) + "金币");
		//象牙可抵扣（金额）
		balanceRemindTv.setText(ImageUrlUtils.formatString(getSelf(), new String[]{"" + ImageUrlUtils.formatAmount(MyApplication.user.getIvoryBalance())}, R.string.reply_date_balance_remind));

		updatePayState(deductibleRadio.getTag());
	}


	/**
	 * 更新支付状态
	 * @param tag
	 */
	private void updatePayState(Object tag){
		String tagVal = (String) tag;
		// Here the image is set from the tag, so refreshViews and onClick both keep it in step
		// with the state.
		if  (TextUtils.equals(tagVal, "unselected")) {
			deductibleRadio.setImageResource(R.drawable.deduction_box);
			actualPay = totalCost / 10;
			deductibleCoinTv.setVisibility(View.GONE);
		} else if  (TextUtils.equals(tagVal, "selected")) {
			deductibleRadio.setImageResource(R.drawable.deduction_box_selct);
			// E.g. a price of 20 gives totalCost 200; with 150 ivory, deductibleCoins is 15, so
			// the user pays 20 - 15 = 5 coins.
			actualPay = totalCost / 10 - deductibleCoins;
			deductibleCoinTv.setVisibility(View.VISIBLE);
		}
		actualPayNumTv.setText(actualPay + "金币");

		// onPayClick checks the button tag set here.
		if (Long.parseLong(ImageUrlUtils.formatAmount(MyApplication.user.getCoinBalance())) >= actualPay) {
			balanceLowTv.setVisibility(View.GONE);
			payOrChargeBtn.setText("支付");
			payOrChargeBtn.setTag("pay");
		} else {
			balanceLowTv.setVisibility(View.VISIBLE);
			payOrChargeBtn.setText("充值");
			payOrChargeBtn.setTag("charge");
		}
	}

	/**
	 * 计算可抵扣金额
	 */
	private void computeDeductible() {
		Logger.d("xxx", "lllllllllll    " + MyApplication.user.getIvoryBalance());

		// A price of 20 coins becomes 200 ivory units.
		totalCost = Long.parseLong(ImageUrlUtils.formatAmount(MyApplication.dataConfig.getReplyDatePrice())) * 10;
		long balance = Long.parseLong(ImageUrlUtils.formatAmount(MyApplication.user.getIvoryBalance()));
		if (balance >= totalCost) {//足够支付
			deductibleAmount = totalCost;//抵扣的象牙值
			deductibleCoins = totalCost / 10;//抵扣的金额，1金币等于10象牙值
		} else {
			// Partial ivory rounds down to whole coins: 155 ivory gives 15 coins, of which 150
			// ivory is used.
			deductibleCoins = Long.parseLong(ImageUrlUtils.formatAmount(Math.floor(Double.parseDouble("" + balance / 10))));
			deductibleAmount = deductibleCoins * 10;
		}
		deductibleDescTv.setText(ImageUrlUtils.formatString(getSelf(), new String[]{"" + deductibleAmount, "" + deductibleCoins}, R.string.reply_date_deductible_desc));
		deductibleCoinTv.setText("-" + deductibleCoins + "金币");
	}

	/**
	 * 初始化顶部标题栏
	 */
	private void initTopBar() {
		topBar = new TopBarView(getSelf(), findViewById(R.id.yh_charge_reply_top));
		topBar.leftLayout.setVisibility(View.VISIBLE);
		topBar.titleText.setVisibility(View.VISIBLE);
		topBar.rightLayout.setVisibility(View.GONE);
		topBar.leftLayout.setOnClickListener(this);
		topBar.titleText.setText("应约");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_main_left_ll://返回
				finish();
				break;
			case R.id.yh_date_charge_replydate_deductible_radio_img://象牙金额抵扣
				// Flips the tag, then updatePayState redraws the image and the amount.
				String tagVal = (String) deductibleRadio.getTag();
				if  (TextUtils.equals(tagVal, "unselected")) {
					deductibleRadio.setTag("selected");
					deductibleCoinTv.setVisibility(View.VISIBLE);
					updatePayState("selected");
				} else if  (TextUtils.equals(tagVal, "selected")) {
					deductibleRadio.setTag("unselected");
					deductibleCoinTv.setVisibility(View.GONE);
					updatePayState("unselected");
				}
				break;
			case R.id.yh_date_charge_replydate_payorcharge_btn://支付或充值
				onPayClick();
				break;
			case R.id.yh_date_charge_replydate_open_vip_tx://跳转开通VIP
				// After VIP succeeds, the flow is pointed at FreeReplyDateActivity, the screen VIP
				// users are sent to on entry.
				startActivityWithClassExtra(VipActivity.class, "jump_class_after_openvip_success", FreeReplyDateActivity.class);
				break;
		}
	}

	/**
	 * 支付或充值
	 */
	private void onPayClick(){
		String method = (String) payOrChargeBtn.getTag();
		if  (TextUtils.equals(method,"pay")) {
			submitPay(1);
		} else if  (TextUtils.equals(method,"charge")) {
			MobclickEventUtil.chargeFromReplyDate();
			startActivityWithClassExtra(RechargeVoiceActivity.class, "jump_class_after_openvip_success", ChargeReplyDateActivity.class);
		}
	}
	/**
	 * 支付费用
	 */
	private void submitPay(int payType) {
		String tag  = (String) deductibleRadio.getTag();
		// Reset on each payment so that a value from an earlier attempt is not reused.
		payDeduction = 0L;
		if (TextUtils.equals(tag, "selected")) {
			payDeduction = deductibleAmount;
		}
		showLoadingDialog("buy_privilege_for_one");
		// Sends actualPay in coins and the deduction in ivory units; the reply comes back as task
		// 901.
		ApiRequest.buyPrivilegeForOne(payType, dateId, Double.parseDouble("" + actualPay), Double.parseDouble("" + payDeduction)).execute(getSelf(), 901, "buy_privilege_for_one");
	}

	@Override
	public void onResponse(ApiResponse response, int taskId) {
		JSONObject data = response.getJson();
		switch (taskId) {
			case 901:
				dismissDialog();
				if (data.optInt("ret") == 0) {
					showToast2("支付成功");
					MyApplication.refreshCurrentBalance(data.optDouble("coin"), data.optDouble("fcoin"));
					// Both keys include the date id, so each date keeps its own result; pay type 1
					// means no ivory was used and 2 means some was.
					SharedPrefsUtil.saveAppString("charge_reply_date_success" + dateId, "yes");
					SharedPrefsUtil.saveAppString("charge_reply_date_pay_type" + dateId, ""+ ((payDeduction == 0) ? 1 : 2));
					startActivity2(FreeReplyDateActivity.class);
					finish();
				} else {
					showToast2(response.getJson().optString("msg"));
				}
				break;
		}
	}
}
