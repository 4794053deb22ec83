/*
 * Shows the paid path for publishing a date. It reads the configured price and the user's ivory
 * and coin balances from MyApplication, works out how much ivory can be set against the price, and
 * lets the user toggle that deduction before paying or going to recharge. Prices are in coins
 * while ivory counts ten per coin, so computeDeductible fills totalCost and the deduction fields,
 * and updatePayState turns them into actualPay and the pay-or-charge button. The tags on the
 * deduction radio and on the button hold state that onClick, onPayClick and submitPay read later.
 * Paying uploads the cached image first when there is one, and only a successful upload reply
 * (task 333) sends the create-date request (task 112).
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
import cn.pelderix.meetoftuhao.bean.CreateDate;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.AppEventTracker;
import frame.callback.http.ApiResponse;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;

import java.io.File;
import java.io.FileNotFoundException;

import org.json.JSONObject;

public class ChargeCreateDateActivity extends BaseActivity implements View.OnClickListener {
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
	 * Holds its on/off state in its tag, "unselected" or "selected"; initViews starts it
	 * unselected, so the first price shown has no deduction.
	 */
	private ImageView deductibleRadio;
	private TextView deductibleCoinTv;
	private TextView balanceLowTv;
	private TextView actualPayNumTv;

	//总共需要支付的
	private long totalCost;
	/**
	 * Coins to pay after any deduction; updatePayState sets it and submitPay sends it as
	 * actualPay.
	 */
	private long actualPay;

	private long dateId;

	/**
	 * Read from CacheStore in loadCachedDateData; submitPay writes the payment amounts into it,
	 * and the upload reply adds the image name before it is sent.
	 */
	private CreateDate createDateData;
	/**
	 * Image to upload before the date is created; when it is null, the create request goes out at
	 * once.
	 */
	private File uploadImgFile;

	private String uploadedFileName;

	/**
	 * Ivory units the deduction uses, always ten times deductibleCoins; submitPay sends this value
	 * as the deduction.
	 */
	private long deductibleAmount = 0;
	/**
	 * Coins the ivory deduction takes off the price.
	 */
	private long deductibleCoins = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_date_charge_createdate);

		initTopBar();
		initViews();
		// Runs after the views are built because only submitPay and onResponse use the cached
		// data, not refreshViews.
		loadCachedDateData();
	}

	private void loadCachedDateData(){
		uploadImgFile = (File) new CacheStore<File>().get("jm_create_date_uploadimg_file");
		createDateData = (CreateDate) new CacheStore<CreateDate>().get("jm_create_date_common_data");
	}

	private void initViews() {
		openVipLayout = (RelativeLayout) findViewById(R.id.yh_date_charge_createdate_open_vip_rl);
		openVipTv = (TextView) findViewById(R.id.yh_date_charge_createdate_open_vip_tx);
		payOrChargeBtn = (Button) findViewById(R.id.yh_date_charge_createdate_payorcharge_btn);
		actualPayNumTv = (TextView) findViewById(R.id.yh_date_charge_createdate_actualpay_num_tx);
		balanceLowTv = (TextView) findViewById(R.id.yh_date_charge_createdate_balance_low_tx);
		deductibleCoinTv = (TextView) findViewById(R.id.yh_date_charge_createdate_deductible_coin_tx);
		freeNumTv = (TextView) findViewById(R.id.yh_date_charge_createdate_free_num_tx);
		payPromptNumTv = (TextView) findViewById(R.id.yh_date_charge_createdate_pay_promt_num_tx);
		deductibleDescTv = (TextView) findViewById(R.id.yh_date_charge_createdate_deductible_desc_tx);
		balanceRemindTv = (TextView) findViewById(R.id.yh_date_charge_createdate_balance_remind_tx);
		deductibleRadio = (ImageView) findViewById(R.id.yh_date_charge_createdate_deductible_radio_img);

		deductibleRadio.setTag("unselected");
		deductibleRadio.setOnClickListener(this);
		payOrChargeBtn.setOnClickListener(this);
		openVipTv.setOnClickListener(this);

		// The VIP prompt shows only for users without the privilege.
		if (MyApplication.isPrivilegeVip()) {
			openVipLayout.setVisibility(View.GONE);
		} else {
			openVipLayout.setVisibility(View.VISIBLE);
		}

		refreshViews();
	}

	@Override
	protected void onResume() {
		dateId = SharedPrefsUtil.loadAppLong("ReplyDate_dateId");

		// Recomputes on every resume, for example on coming back from the recharge or VIP screens,
		// so the balances and pay button use the latest values in MyApplication.
		refreshViews();

		super.onResume();
	}

	private void refreshViews(){
		// Must run before updatePayState, which reads the totalCost and deductibleCoins set here.
		computeDeductible();
		// VIP and non-VIP users see different wording around the same free-count number.
		int resId = MyApplication.isPrivilegeVip() ? R.string.free_create_date_num_vip : R.string.free_create_date_num_novip;
		freeNumTv.setText(ImageUrlUtils.formatString(getSelf(), new String[]{"" + MyApplication.dataConfig.getFreeCreateDateNum()}, resId));
		payPromptNumTv.setText(ImageUrlUtils.formatAmount(MyApplication.dataConfig.getCreateDatePrice()) + "金币");
		balanceRemindTv.setText(ImageUrlUtils.formatString(getSelf(), new String[]{"" + ImageUrlUtils.formatAmount(MyApplication.user.getIvoryBalance())}, R.string.reply_date_balance_remind));

		updatePayState(deductibleRadio.getTag());
	}
	/**
	 * 更新支付状态
	 * @param tag
	 */
	private void updatePayState(Object tag){
		// A tag other than the two known values leaves actualPay as it was.
		String tagVal = (String) tag;
		if  (TextUtils.equals(tagVal, "unselected")) {
			// Without a deduction the user pays the full price in coins; totalCost is in ivory
			// units, so dividing by ten converts it back, e.g. 500 gives 50 coins.
			actualPay = totalCost / 10;
		} else if (TextUtils.equals(tagVal,"selected")) {
			// With the deduction on, e.g. totalCost 500 and deductibleCoins 32 give 50 - 32 = 18
			// coins; when ivory covers the whole price this is 0.
			actualPay = totalCost / 10 - deductibleCoins;
		}
		actualPayNumTv.setText(actualPay + "金币");
		// formatAmount must yield a plain integer string here or parseLong throws; the button tag
		// set below tells onPayClick whether to pay or open recharge.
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
	private void computeDeductible() {
		// The price in coins times ten gives the price in ivory units, e.g. a price of 50 becomes
		// 500.
		totalCost = Long.parseLong(ImageUrlUtils.formatAmount(MyApplication.dataConfig.getCreateDatePrice())) * 10;
		long balance = Long.parseLong(ImageUrlUtils.formatAmount(MyApplication.user.getIvoryBalance()));
		// Enough ivory covers the full price: e.g. a balance of 800 against 500 deducts 500 ivory,
		// worth 50 coins.
		if (balance >= totalCost) {
			deductibleAmount = totalCost;
			deductibleCoins = totalCost / 10;
		} else {
			// Otherwise only whole coins count: balance / 10 is integer division, so 325 ivory
			// gives 32 coins and a deductibleAmount of 320, with 5 ivory left over.
			deductibleCoins = Long.parseLong(ImageUrlUtils.formatAmount(Math.floor(Double.parseDouble(balance / 10 + ""))));
			deductibleAmount = deductibleCoins * 10;
		}
		// The two format arguments are the ivory spent and the coins it saves.
		deductibleDescTv.setText(ImageUrlUtils.formatString(getSelf(), new String[]{"" + deductibleAmount, "" + deductibleCoins}, R.string.reply_date_deductible_desc));
		deductibleCoinTv.setText("-" + deductibleCoins + "金币");
	}

	/**
	 * 初始化顶部标题栏
	 */
	private void initTopBar() {
		topBar = new TopBarView(getSelf(), findViewById(R.id.yh_charge_create_top));
		topBar.leftLayout.setVisibility(View.VISIBLE);
		topBar.titleText.setVisibility(View.VISIBLE);
		topBar.rightLayout.setVisibility(View.GONE);
		topBar.leftLayout.setOnClickListener(this);
		topBar.titleText.setText("发布约会");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_main_left_ll://返回
				finish();
				break;
			case R.id.yh_date_charge_createdate_deductible_radio_img://象牙金额抵扣
				// The tag, not the image, holds the state; each tap flips it and recomputes
				// actualPay and the button.
				String tagVal = (String) deductibleRadio.getTag();
				if  (TextUtils.equals(tagVal, "unselected")) {
					deductibleRadio.setImageResource(R.drawable.deduction_box_selct);
					deductibleRadio.setTag("selected");
					deductibleCoinTv.setVisibility(View.VISIBLE);
					updatePayState("selected");
				} else if  (TextUtils.equals(tagVal, "selected")) {
					deductibleRadio.setImageResource(R.drawable.deduction_box);
					deductibleRadio.setTag("unselected");
					deductibleCoinTv.setVisibility(View.GONE);
					updatePayState("unselected");
				}
				break;
			case R.id.yh_date_charge_createdate_payorcharge_btn://支付或充值
				onPayClick();
				break;
			case R.id.yh_date_charge_createdate_open_vip_tx://跳转开通VIP
				// Passes CreateDateActivity as the extra class, not this screen.
				startActivityWithClassExtra(VipActivity.class, "jump_class_after_openvip_success", CreateDateActivity.class);
				break;
		}
	}

	/**
	 * 支付或充值
	 */
	private void onPayClick(){
		// updatePayState set this tag by comparing the coin balance with actualPay.
		String method = (String) payOrChargeBtn.getTag();
		if  (TextUtils.equals(method, "pay")) {
			submitPay(1);
		} else if  (TextUtils.equals(method, "charge")) {
			MobclickEventUtil.chargeFromCreateDate();
			// Passes this class as the extra; when the user comes back, onResume recomputes the
			// balances and the button.
			startActivityWithClassExtra(RechargeVoiceActivity.class, "jump_class_after_openvip_success", ChargeCreateDateActivity.class);
		}
	}
	/**
	 * 支付费用
	 */
	private void submitPay(int payType) {
		String tag = (String) deductibleRadio.getTag();
		long coin = 0;
		if (TextUtils.equals(tag,"selected")) {
			// The deduction is sent in ivory units, and only when the radio is selected; otherwise
			// it is 0.
			coin = deductibleAmount;
		}
		showLoading("发布中...");
		// The amounts go into the cached data before either request, so a create request sent
		// after an upload also carries them.
		createDateData.actualPay = Double.parseDouble("" + actualPay);
		createDateData.deduction = Double.parseDouble("" + coin);
		if (uploadImgFile != null) {
			try {
				// Task id 333 routes the reply to the upload branch of onResponse, which then
				// sends the create request.
				ApiRequest.uploadImage(uploadImgFile).execute(getSelf(), 333, "upload_img");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else {
			ApiRequest.createDate(createDateData).execute(getSelf(), 112, "createdate");
		}
	}

	@Override
	public void onResponse(ApiResponse response, int taskId) {
		JSONObject data = response.getJson();
		switch (taskId) {
			case 112:
				// Closes the loading dialog from submitPay on both success and failure.
				dismissDialog();
				if (data.optInt("ret") == 0) {
					showToast2("发布成功");
					// Stores the new date's id, the publisher's user id and a page tag in
					// preferences, and clears the saved theme fields so the next date starts
					// without them.
					SharedPrefsUtil.saveAppString("create_date_phone", createDateData.phone + "");
					SharedPrefsUtil.saveAppLong("appointmentID", response.getJson().optLong("date_id"));
					SharedPrefsUtil.saveAppLong("issueID", MyApplication.getUserId_2());
					SharedPrefsUtil.saveAppString("pageTag", "CreateDate");
					SharedPrefsUtil.saveAppString("date_theme_adress", null);
					SharedPrefsUtil.saveAppString("date_theme_latitude", null);
					SharedPrefsUtil.saveAppString("date_theme_longitude", null);
					SharedPrefsUtil.saveAppString("date_theme_id", null);
					SharedPrefsUtil.saveAppString("date_theme_img_url", null);

					// CLEAR_TOP with SINGLE_TOP brings back an existing CreateDateActivity in the
					// task, removing the screens above it and handing it this intent with the
					// success extra instead of building a new instance.
					Intent intent = new Intent(getSelf(), CreateDateActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("create_am_success","yes");
					getSelf().startActivity(intent);
					// Counts the new date locally and takes the new balances from the reply's coin
					// and fcoin values.
					MyApplication.dataConfig.setCreatedDateNum(MyApplication.dataConfig.getCreatedDateNum() + 1);
					MyApplication.refreshCurrentBalance(data.optDouble("coin"),
							data.optDouble("fcoin"));
					MobclickEventUtil.createDateSuccess();
					AppEventTracker.createDate();
					finish();
				} else {
					showToast2(response.getJson().optString("msg"));
				}
				break;
			case 333:
				if (data.optInt("ret") == 0) {
					// The server's stored file name goes into the date data before the create
					// request under task 112; the loading dialog stays open until that reply comes
					// back.
					uploadedFileName = response.getJson().optString("file_name");
					createDateData.imgFileName = uploadedFileName;
					ApiRequest.createDate(createDateData).execute(getSelf(), 112, "createdate");
				} else {
					// A failed upload ends the flow here and no date is created.
					dismissDialog();
					showToast2(response.getJson().optString("msg"));
				}
				break;
			case 901:
				// Task 901: on success this refreshes the balances, opens FreeReplyDateActivity,
				// lowers the free reply count by one and saves.
				dismissDialog();
				if (data.optInt("ret") == 0) {
					MyApplication.refreshCurrentBalance(data.optDouble("coin"), data.optDouble("fcoin"));
					startActivity2(FreeReplyDateActivity.class);
					MyApplication.dataConfig.setFreeReplyDateNum(MyApplication.dataConfig.getFreeReplyDateNum() - 1);
					MyApplication.save();
					finish();
				} else {
					showToast2(response.getJson().optString("msg"));
				}
				break;
		}
	}
}
