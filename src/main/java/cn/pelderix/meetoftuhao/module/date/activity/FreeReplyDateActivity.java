/*
 * Lets the user accept a date invitation with a typed message or a recorded voice clip, and
 * optionally add a gift chosen from a recommended list. onCreate requests the recommended gifts
 * (tag 456), and that response fills a horizontal list whose adapter reports each selection to
 * messageHandler2. The handler updates the balance line and the needCharge flag. The reply button
 * either submits at once or first asks for confirmation when the balance is short. In voice mode,
 * submitting uploads the clip (tag 455) before sending the reply itself (tag 444). A successful
 * reply updates counters and balances, sends a chat message to the sponsor and closes the screen.
 * The tag string on modeSwitchImg is the shared state that records the input mode and decides
 * which request path submitReply takes.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.ReplyData;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.date.adapter.GiftsAdapter;
import cn.pelderix.meetoftuhao.module.date.view.HorizontalListView;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog2;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.utils.MessageExtraBuilder;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.AppEventTracker;
import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FreeReplyDateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both entries are requested together whenever either check in the touch listener fails; index
     * 0 is checked before index 1.
     */
    private static final String[] REQUIRED_PERMISSIONS = { // 需要的权限
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private RelativeLayout playLayout;
    private ImageView modeSwitchImg;
    private RelativeLayout message1Layout;
    private EditText messageEdit;
    private Button recordBtn;
    private Button playBtn;
    private Button replyBtn;
    private ImageView twinkleImg;
    //录音相关
    Date startDate;
    Date endDate;
    /**
     * Set to true only after prepare() and start() succeed; the touch listener ignores UP and MOVE
     * while it is false.
     */
    private boolean recording = false;
    /**
     * Null while idle. startRecording builds a recorder only when this is null, so every path that
     * starts a new clip nulls it first.
     */
    private MediaRecorder recorder = null;
    private LinearLayout backLayout;
    /**
     * Both ids come from the same preference key. sponsorUserId is read once in onCreate for the
     * gift request, while sponsorId is re-read on every resume and used as the chat peer.
     */
    private long sponsorId, sponsorUserId;
    /**
     * Boxed id loaded in onResume; it is concatenated into preference keys and the reply message
     * payload.
     */
    private Long dateId;
    private long sponsorSex;
    private TextView timeTx, themeTx;
    private String theme;
    private String defaultTheme;
    private ImageView additionalGiftTipImg;
    private LinearLayout additionalGiftTipLayout, giftListLayout;
    private HorizontalListView giftListView;
    /**
     * Server-side name returned by the voice upload; while it is empty, sendReplyRequest sends no
     * voice path or length.
     */
    public String fileName = "";
    private String fileUrlValue = "";
    long startTime, endTime;
    /**
     * Whole seconds, truncated: a 2.7 s press gives 2.
     */
    int recordSeconds;
    /**
     * Local path of the last clip; it is set when recording starts and set back to null when the
     * clip is deleted.
     */
    public String audioPath = null;
    private ReplyData replyData;
    private AnimationDrawable speakAnimation;
    private TextView replyRemindTx;
    private TextView additionalGiftPromptTx;
    private String giftDescriptionHtml;

    public int replyCounter = 0;
    public boolean replyEnabled = true;
    private ArrayList<Goods> giftList;
    private TextView balanceCoinTx;
    private RelativeLayout balanceRemindLayout;
    private TextView goChargeTx;
    private LinearLayout additionalGiftLayout;
    private PromptDialog2 confirmDialog;
    /**
     * Null means the reply carries no extra gift, and sendReplyRequest then sends gift id 0.
     */
    private Goods selectedGift;

    /**
     * Written in the success branch of onResponse just before the chat message is sent, and read
     * by the handler's case 1.
     */
    private boolean giftSent;

    /**
     * Receives gift selections from GiftsAdapter (what 12) and a callback for code 1, which is
     * passed with this handler to sendTextMessage after a successful reply.
     */
    private Handler messageHandler2 = new Handler() {

        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 1:
                    if (giftSent) {
                        // 发送送礼消息
                        MessageRelationHelper.saveRelation("" + sponsorId, null, null, null, null, "" + FreeReplyDateActivity.this.sponsorSex, null, null, null);
                    }
                    break;

                case 12:// 列表中送礼物
                    selectedGift = (Goods) msg.obj;
                    // A negative arg1 means the gift was deselected, so the balance line is hidden
                    // and the charge requirement is cleared.
                    if (msg.arg1 >= 0) {
                        balanceRemindLayout.setVisibility(View.VISIBLE);
                        updateBalanceRemind(selectedGift);
                    } else {
                        balanceRemindLayout.setVisibility(View.GONE);
                        selectedGift = null;
                        needCharge = false;
                    }
                    break;

                default:
                    break;
            }

        }

        ;
    };

    /**
     * Holds the charge link's tag at the moment it was tapped, either "charge_fcoin" or
     * "charge_coin".
     */
    private String chargeType;
    /**
     * True when the selected gift costs more than the balance in its currency; the reply button
     * then opens the confirmation dialog instead of submitting.
     */
    private boolean needCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_date_free_replydate);

        // Read before the gift request, because that request needs the sponsor's user id.
        sponsorUserId = SharedPrefsUtil.loadAppLong("sponsor_user_id");

        // When the present config flag is on, no gift request is sent, so the gift list stays
        // empty.
        if (!MyApplication.isOpenPresentConfig()) { //开启页面时获取一次推荐礼物
            obtainRecommendGift();
        }
        initViews();

    }


    /**
     * Picks the currency through isFreeGift. A gift with coin price 0 is paid in fcoin (silver),
     * any other gift in coin (gold). For example, coin 0 and fcoin 50 shows the fcoin balance; if
     * isFcoinInsufficient(50) holds, the charge link is shown with tag "charge_fcoin" and
     * needCharge becomes true. onClick later reads that tag to pick the recharge branch.
     */
    protected void updateBalanceRemind(Goods giftGoods) {
        if (isFreeGift(giftGoods)) {
            //免费礼物
            String content = ImageUrlUtils.formatString(getSelf(), new String[]{ImageUrlUtils.formatAmount(MyApplication.user.getFcoin())}, R.string.free_reply_date_balance_remind);
            balanceCoinTx.setText(content + "银币");
            if (ImageUrlUtils.isFcoinInsufficient(giftGoods.getFcoin())) {
                goChargeTx.setVisibility(View.VISIBLE);
                goChargeTx.setTag("charge_fcoin");
                needCharge = true;
            } else {
                goChargeTx.setVisibility(View.GONE);
                needCharge = false; //银币余额较多时，不需要充值
            }
        } else {
            //金币礼物
            String content = ImageUrlUtils.formatString(getSelf(), new String[]{ImageUrlUtils.formatAmount(MyApplication.user.getCoin())}, R.string.free_reply_date_balance_remind);
            balanceCoinTx.setText(content + "金币");
            if (ImageUrlUtils.isCoinInsufficient(giftGoods.getCoin())) {
                goChargeTx.setVisibility(View.VISIBLE);
                goChargeTx.setTag("charge_coin");
                needCharge = true;
            } else {
                goChargeTx.setVisibility(View.GONE);
                needCharge = false; //金币余额较多时，不需要充值
            }
        }
    }

    /**
     * A coin price of zero is treated as a silver-coin gift.
     */
    private boolean isFreeGift(Goods selectedGift) {
        return this.selectedGift.getCoin() == 0;
    }

    /**
     * Tag 456 routes the answer to the recommended-gift branch of onResponse, which also dismisses
     * this loading dialog.
     */
    private void obtainRecommendGift() {
        showLoadingDialog("obtain_recommend_gift");
        ApiRequest.recommendGift(sponsorUserId).send(getSelf(), 456, "obtain_recommend_gift");
    }

    /**
     * Re-reads the date values on every resume, so they are current after returning from the
     * recharge screen. The balance line is also recomputed there, because a recharge may have
     * changed the balance.
     */
    protected void onResume() {
        dateId = SharedPrefsUtil.loadAppLong("ReplyDate_dateId");//应约后跳转详细页面所需参数
        sponsorId = SharedPrefsUtil.loadAppLong("sponsor_user_id");
        theme = SharedPrefsUtil.loadAppString("ReplyDate_theme");
        sponsorSex = SharedPrefsUtil.loadAppLong("sponsor_sex");
        // Replaces the defaultTheme text set in initViews with the stored theme.
        themeTx.setText(theme);
        if (selectedGift != null) {
            updateBalanceRemind(selectedGift);
        }
        super.onResume();
    }

    /**
     * 初始化内容
     */
    void initViews() {
        goChargeTx = (TextView) findViewById(R.id.date_replydate_gocharge_tx);
        balanceCoinTx = (TextView) findViewById(R.id.date_replydate_balance_coin_num_tx);
        balanceRemindLayout = (RelativeLayout) findViewById(R.id.date_replydate_balance_remind_rl);
        replyRemindTx = (TextView) findViewById(R.id.date_replydate_reply_remind_tx);
        additionalGiftPromptTx = (TextView) findViewById(R.id.date_replydate_additional_gift_promt_tx);
        giftListLayout = (LinearLayout) findViewById(R.id.date_replydate_gift_hlv_ll);
        additionalGiftTipImg = (ImageView) findViewById(R.id.date_replydate_additional_gift_tine_img);
        additionalGiftTipLayout = (LinearLayout) findViewById(R.id.date_replydate_additional_gift_tine_ll);
        additionalGiftLayout = (LinearLayout) findViewById(R.id.date_replydate_additional_gift_ll);
        giftListView = (HorizontalListView) findViewById(R.id.date_replydate_gift_hlv);
        // The gift strip is one third of the screen width tall; for example, a width of 1080 gives
        // 360.
        giftListView.getLayoutParams().height = MyApplication.phoneInfo.width / 3;
        timeTx = (TextView) findViewById(R.id.date_replydate_time_tx);
        themeTx = (TextView) findViewById(R.id.date_replydate_theme_tx);
        backLayout = (LinearLayout) findViewById(R.id.setting_replydate_back_ly);
        backLayout.setOnClickListener(this);
        messageEdit = (EditText) findViewById(R.id.date_replydate_message_et);
        message1Layout = (RelativeLayout) findViewById(R.id.date_replydate_message1_rl);
        playLayout = (RelativeLayout) findViewById(R.id.date_replydate_play_rl);
        modeSwitchImg = (ImageView) findViewById(R.id.date_replydate_message1_right_img);
        // "text" is the starting state of the switchInputMode state machine.
        modeSwitchImg.setTag("text");
        modeSwitchImg.setOnClickListener(this);
        replyBtn = (Button) findViewById(R.id.date_replydate_reply_btn);
        replyBtn.setOnClickListener(this);
        recordBtn = (Button) findViewById(R.id.date_replydate_record_btn);
        // A touch listener is used instead of a click listener because recording follows the
        // press, move and release of the finger.
        recordBtn.setOnTouchListener(recordTouchListener);
        playBtn = (Button) findViewById(R.id.date_replydate_play_btn);
        playBtn.setOnClickListener(this);
        additionalGiftTipLayout.setOnClickListener(this);

        goChargeTx.setOnClickListener(this);
        additionalGiftPromptTx.setOnClickListener(this);
        themeTx.setText(defaultTheme);
        twinkleImg = (ImageView) findViewById(R.id.date_replydate_twinkle_img);
        speakAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.content_chat_speak_animation);//初始化动画
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_replydate_back_ly:
			/*返回*/
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                finish();
                break;
            case R.id.date_replydate_message1_right_img:
			/*第一个按钮*/
                switchInputMode(modeSwitchImg.getTag());
                break;
            case R.id.date_replydate_play_btn:
			/*播放*/
                if (audioPath != null) {
                    playAudio(audioPath);
                }
                break;

            case R.id.date_replydate_reply_btn:
			/*应约*/
                //隐藏键盘
                InputMethodManager inputMethodmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodmanager.isActive()) {
                    inputMethodmanager.hideSoftInputFromWindow(messageEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // needCharge reflects the most recent updateBalanceRemind for the selected gift.
                if (!needCharge) {
                    submitReply();
                } else {
                    //弹窗提示，免费赠送礼物余额不足
                    showInsufficientBalanceDialog();
                }

                break;
            case R.id.date_replydate_additional_gift_tine_ll:
			/*礼物列表的点击隐藏*/
                if (giftListLayout.getVisibility() == View.VISIBLE) {
                    giftListLayout.setVisibility(View.GONE);
                    additionalGiftPromptTx.setVisibility(View.GONE);
                    replyRemindTx.setVisibility(View.GONE);
                } else {
                    MobclickEventUtil.onShowGiftList();
                    giftListLayout.setVisibility(View.VISIBLE);
                    additionalGiftPromptTx.setVisibility(View.VISIBLE);
                    replyRemindTx.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.jm_main_prompt_cancle_btn:
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                break;

            case R.id.jm_main_prompt_confirm_btn:
                // Confirming means replying without the gift: clearing selectedGift makes the
                // request carry gift id 0. The dialog stays open until the success response
                // dismisses it.
                selectedGift = null;
                submitReply();
                break;

            case R.id.date_replydate_gocharge_tx:
                // The tag was set by updateBalanceRemind; both branches open the recharge screen
                // and pass this class as the one to return to, and only the gold-coin branch logs
                // an event.
                chargeType = (String) goChargeTx.getTag();
                if (TextUtils.equals(chargeType, "charge_fcoin")) {
                    startActivityWithClassExtra(RechargeVoiceActivity.class, "jump_class_after_openvip_success", FreeReplyDateActivity.class);//充值之后跳转
                } else if (TextUtils.equals(chargeType, "charge_coin")) {
                    MobclickEventUtil.onChargeCoin();
                    startActivityWithClassExtra(RechargeVoiceActivity.class, "jump_class_after_openvip_success", FreeReplyDateActivity.class);//充值之后跳转
                }
                break;
            case R.id.date_replydate_additional_gift_promt_tx:
			/*礼物说明*/
                if (!TextUtils.isEmpty(giftDescriptionHtml)) {
                    startActivityWithExtra(GiftbenefitsActivity.class, "html_adress", giftDescriptionHtml);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The "delete" tag means a finished clip is waiting, so it is uploaded first and the 455
     * response calls sendReplyRequest. Every other mode sends the reply directly. Both paths use
     * the "addReply" progress key.
     */
    private void submitReply() {
        showProgress("应约中...", "addReply");
        if (TextUtils.equals((String) modeSwitchImg.getTag(), "delete")) {
            ApiRequest.uploadVoice(new File(audioPath)).send(getSelf(), 455, "addReply");
        } else {
            sendReplyRequest();
        }
    }

    /**
     * The dialog's buttons route back to onClick by their ids.
     */
    private void showInsufficientBalanceDialog() {
        confirmDialog = new PromptDialog2(getSelf(), R.style.Dialog);
        confirmDialog.confirmBtn.setText("确认约会");
        confirmDialog.promptTx.setText("您的余额不足，不能追加礼物应约，是否继续应约？");
        confirmDialog.confirmBtn.setTextColor(getResources().getColor(R.color.subject_color));//让btn的颜色进行改变
        confirmDialog.cancelBtn.setOnClickListener(this);
        confirmDialog.confirmBtn.setOnClickListener(this);
        confirmDialog.show();
    }

    /**
     * 应约常用request
     */
    public void sendReplyRequest() {

        String content = null;
        String voicePath = fileName;
        String voiceTime = String.valueOf(recordSeconds);
        if (messageEdit.getVisibility() == View.VISIBLE) {
            content = messageEdit.getText().toString();
        }
        if (fileName.equals("") || fileName == null) {
            voicePath = null;
            voiceTime = null;
        }
        ApiRequest.addReply(dateId, content, voicePath, voiceTime, selectedGift == null ? 0L : selectedGift.getId(), 0).send(getSelf(), 444,

                "addReply");
    }

    /**
     * 在语音，键盘之间进行切换
     */
    protected void switchInputMode(Object tag) {
        if (TextUtils.equals((String) tag, "text")) {
            messageEdit.setVisibility(View.GONE);
            recordBtn.setVisibility(View.VISIBLE);
            modeSwitchImg.setTag("voice");
            modeSwitchImg.setBackgroundResource(R.drawable.tomeet_btn_keyboard);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden because the text box is being hidden.
            imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
        } else if (TextUtils.equals((String) tag, "voice")) {
            messageEdit.setVisibility(View.VISIBLE);
            recordBtn.setVisibility(View.GONE);
            modeSwitchImg.setTag("text");
            modeSwitchImg.setBackgroundResource(R.drawable.tomeet_btn_voice);
        } else if (TextUtils.equals((String) tag, "delete")) {
            messageEdit.setVisibility(View.GONE);
            playLayout.setVisibility(View.GONE);
            recordBtn.setVisibility(View.VISIBLE);
            modeSwitchImg.setTag("voice");
            modeSwitchImg.setBackgroundResource(R.drawable.tomeet_btn_keyboard);
            audioPath = null;
        } else if (TextUtils.equals((String) tag, "temp")) {
            messageEdit.setVisibility(View.GONE);
            recordBtn.setVisibility(View.GONE);
            playLayout.setVisibility(View.VISIBLE);
            modeSwitchImg.setTag("delete");
            modeSwitchImg.setBackgroundResource(R.drawable.tomeet_btn_delete);
        }
    }

    @Override
    public void onResponse(ApiResponse response, int tag) {
        JSONObject jo = response.getJson();

        switch (tag) {
            case 444:
                dismissDialog();
                if (response.getJson().optInt("ret") == 0) {
                    showToast2("应约成功，请耐心等待回复！");
                    // The reply reference is built from the response: users, reply_id, and the
                    // gift id reported by the server rather than selectedGift.
                    replyData = new ReplyData();
                    List<User> listUsers = ResponseParser.parseReplyUsers(jo);
                    replyData.setUsers(listUsers);//设置被应约人Id
                    ReplyMessage replyMessage = new ReplyMessage();
                    replyMessage.setReplyId(jo.optString("reply_id"));//设置应约Id
                    Goods selectGift = replyMessage.getGoods() == null ? new Goods() : replyMessage.getGoods();
                    selectGift.setId(jo.optLong("gift_id"));//设置选中后的礼物
                    replyMessage.setGoods(selectGift);
                    replyData.setReplyMessage(replyMessage);
                    // The daily reply counter is increased only for users without privilege VIP.
                    if (!MyApplication.isPrivilegeVip()) {
                        MyApplication.dataConfig.setReplyCount(MyApplication.dataConfig.getReplyCount() + 1);
                        Logger.d("xxx", "今天已应约次数             " + MyApplication.dataConfig.getReplyCount());
                    }
                    if (confirmDialog != null && confirmDialog.isShowing()) {
                        confirmDialog.dismiss();  //关闭confirmDialog弹窗
                    }
                    // The local balance takes the coin and fcoin values returned by the server.
                    MyApplication.refreshCurrentBalance(jo.optDouble("coin"), jo.optDouble("fcoin"));
                    // A "yes" flag stored under this date id marks a reply that followed a
                    // recharge. Its pay type is logged, the flag is cleared, and the detail screen
                    // is opened. Otherwise the reply data is returned to the caller as the
                    // activity result.
                    if (TextUtils.equals(SharedPrefsUtil.loadAppString("charge_reply_date_success" + dateId), "yes")) {
                        MobclickEventUtil.onReplySuccess(Integer.parseInt(SharedPrefsUtil.loadAppString("charge_reply_date_pay_type" + dateId)));
                        SharedPrefsUtil.saveAppString("charge_reply_date_success" + dateId, null);
                        startActivitySingleTopWithExtra(DetailTestActivitiy.class, "charge_replyData", replyData);
                    } else {
                        MobclickEventUtil.onReplySuccess(0);//充值支付方式
                        {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("replyData", replyData);
                            intent.putExtras(bundle);
                            setResult(Activity.RESULT_OK, intent);
                        }
                    }
                    // Reset first so that a reply without a gift clears any earlier value before
                    // the handler's case 1 reads it.
                    giftSent = false;
                    MessageRelationHelper.saveReplyState("" + sponsorId, null, true, false, "" + dateId);
                    // A nonzero gift id from the response selects the gift wording of the message
                    // and the gift analytics event.
                    if (selectGift != null && selectGift.getId() != 0) {
                        // 发送送礼消息
                        MobclickEventUtil.onReplyWithGift();
                        giftSent = true;
                    }
                    String content;
                    if (giftSent) {
                        content = "我花重金选了一件礼物应约了你的约会\"" + theme + "\"，我这么有诚意，选我吧！\n" + "\n" + "查看约会";
                    } else {
                        content = "我很有兴趣赴约，怎么联系你。";
                    }
                    // Builds the message extra from the date id, the reply id parsed as a long,
                    // and the current user id.
                    String go = MessageExtraBuilder.buildReplyExtra("addreply", dateId, Long.parseLong(jo.optString("reply_id")), MyApplication.user.getUserId(), "约会详情");
                    MessageRelationHelper.sendTextMessage(content, "" + sponsorId, go, messageHandler2, 1);
                    MessageRelationHelper.saveRelationType("" + sponsorId, 1);
                    MessageRelationHelper.applyRelationOnce("" + sponsorId);
                    AppEventTracker.dateDetailReply();
                    // The screen closes straight after the message is queued; the handler's case 1
                    // then runs on the main looper.
                    finish();
                } else {
                    showToast2(response.getString("msg"));
                }
                break;

            case 456://关于推荐礼物部分
                dismissDialog();
                if (response.getJson().optInt("ret") == 0) {
                    // With a non-empty gift list, the adapter is set and the gift section is shown
                    // unless the present config flag is on; with an empty or missing list the
                    // section is hidden.
                    giftList = ResponseParser.parseGiftList(response.getJson());
                    if (giftList != null && giftList.size() > 0) {
                        showGiftList(giftList);
                        additionalGiftLayout.setVisibility(MyApplication.isOpenPresentConfig() ? View.GONE : View.VISIBLE);
                    } else {
                        additionalGiftLayout.setVisibility(View.GONE);
                    }
                    giftDescriptionHtml = response.getJson().optString("gift_descrition_html");
                } else {
                    showToast2(response.getString("msg"));
                }
                break;

            // Upload answer for a recorded voice; the returned file name is what sendReplyRequest() sends
            // as the voice path, so sendReplyRequest() must run only after fileName is set here.
            case 455:
                if (response.getJson().optInt("ret") == 0) {
                    fileName = response.getJson().optString("file_name");
                    fileUrlValue = response.getJson().optString("url");
                    sendReplyRequest();
                } else {
                    showToast2(response.getString("msg"));
                }
                break;
            default:
                break;
        }
    }

    /**
     * The adapter receives messageHandler2 so that selections arrive as what 12 messages.
     */
    private void showGiftList(ArrayList<Goods> giftList2) {
        GiftsAdapter giftAdapter = new GiftsAdapter(getSelf(), messageHandler2, giftList2);
        giftListView.setAdapter(giftAdapter);
    }

    /**
     * Records AMR-NB from the microphone into one fixed file, deleting any old copy first, so each
     * recording replaces the previous one. recording is set only if prepare and start succeed; a
     * failure only shows a toast.
     */
    public void startRecording() {
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // The parent folders are created before setOutputFile, since the recorder cannot
            // create them.
            audioPath = Environment.getExternalStorageDirectory() + "/yuehui/audio/test_Audio.amr";
            // 准备录音
            File fl = new File(audioPath);
            fl.getParentFile().mkdirs();// 创建父目录
            if (fl.exists()) {
                fl.delete();
            }
            recorder.setOutputFile(audioPath);
            try {
                recorder.prepare();
                recorder.start();
                recording = true;
            } catch (Exception e) {
                e.printStackTrace();
                showToast2("录制失败，请检查麦克风权限");
            }
        }
    }

    /**
     * Errors from stop and release are swallowed so that teardown always reaches recorder = null;
     * MediaRecorder.stop throws when too little has been recorded.
     */
    private void stopRecording() {//停止录音
        recording = false;
        try {
            recorder.stop();
        } catch (Exception e) {
        }
        try {
            recorder.release();
        } catch (Exception e) {
        }
        recorder = null;
    }

    /**
     * A press under 1000 ms shows a toast and keeps the UI in voice mode. A longer press moves the
     * state to "temp", so the player shows the truncated length, for example 2.5 s shown as 2'.
     */
    private void finishRecording() {//录音完成
        stopRecording();
        endDate = new Date();
        endTime = endDate.getTime();

        if (endTime - startTime < 1000) {
            showToast2("录音时间太短");
            return;
        }
        recordSeconds = (int) ((endTime - startTime) / 1000);
        modeSwitchImg.setTag("temp");
        switchInputMode(modeSwitchImg.getTag());//目的是实现切换

        twinkleImg.setBackgroundResource(R.drawable.content_chat_speak_3);
        timeTx.setText(String.valueOf(recordSeconds) + "'");
    }

    /**
     * The view's visible local bounds are captured on press and compared on each move with the
     * touch coordinates, which are relative to the same view.
     */
    View.OnTouchListener recordTouchListener = new View.OnTouchListener() {
        private Rect rect = new Rect();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            float rX = event.getX();//获取触点在Button中的x坐标
            float rY = event.getY();
            switch (action) {

                case MotionEvent.ACTION_DOWN:
                    v.getLocalVisibleRect(rect);//在屏幕上显示的坐标
                    // A recording still running from an earlier press is stopped and released
                    // before a new one begins.
                    if (recording) {
                        try {
                            recorder.stop();
                        } catch (Exception e) {
                        }
                        try {
                            recorder.release();
                        } catch (Exception e) {
                        }
                    }
                    // On failure, checkPermission requests both permissions and returns false.
                    // Recording then starts from onRequestPermissionsResult once everything is
                    // granted.
                    if (!checkPermission(REQUIRED_PERMISSIONS[0], 7)) {
                        return false;
                    }
                    if (!checkPermission(REQUIRED_PERMISSIONS[1], 7)) {
                        return false;
                    }

                    // Nulled so that startRecording builds a fresh recorder.
                    recorder = null;
                    startDate = new Date();
                    startTime = startDate.getTime();
                    startRecording();
                    break;
                case MotionEvent.ACTION_UP:
                    // When nothing is recording, for example after a permission prompt or a
                    // cancel, the release is ignored.
                    if (!recording) {
                        break;
                    }    //判断录音是否是关闭
                    finishRecording();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!recording) {
                        break;//判断录音是否是关闭
                    }
                    // Sliding the finger outside the button cancels the recording and leaves the
                    // UI in voice mode.
                    if (rX > rect.right || rX < rect.left || rY < rect.top || rY > rect.bottom) {
                        stopRecording();
                        showToast2("已取消录制语音");
                    }
                    // The 40 s limit is checked only here, so it fires on the next finger movement
                    // after the limit is passed.
                    checkRecordTimeout();
                    break;
                default:
                    break;
            }
            // Returning false hands each event on to the button's own handling, which keeps the
            // gesture so that later MOVE and UP events still reach this listener.
            return false;
        }
    };

    /**
     * 判断录制时是否超时，超时就自动切换到录制成功的语音应约
     */
    private void checkRecordTimeout() {
        endDate = new Date();
        endTime = endDate.getTime();
        if (endTime - startTime < 40 * 1000)    //语音录制的时长
            return;
        stopRecording();
        recordSeconds = (int) ((endTime - startTime) / 1000);  //获取录音时间

        modeSwitchImg.setTag("temp");
        switchInputMode(modeSwitchImg.getTag());

        timeTx.setText(String.valueOf(recordSeconds) + "'");

    }

    private MediaPlayer mediaPlayer = null;

    /**
     * Any earlier player is released first so that only one clip plays. prepare() is synchronous
     * for the local file, and the speaking animation runs until the completion callback resets the
     * icon.
     */
    private void playAudio(String url) {
        if (url == null) return;
        try {
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
            twinkleImg.setBackgroundDrawable(speakAnimation);
            speakAnimation.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    speakAnimation.stop();
                    twinkleImg.setBackgroundResource(R.drawable.content_chat_speak_3);
                }
            });

        } catch (Exception e) {
            mediaPlayer.release();
            e.printStackTrace();
        }

    }

    /**
     * Nulled after release so that later calls to this method do nothing.
     */
    private void releasePlayer() { //释放资源
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Playback stops whenever the screen leaves the foreground.
     */
    protected void onPause() {
        try { //避免出现错误
            releasePlayer();
        } catch (Exception e) {

        }
        super.onPause();
    }

    /**
     * A recording still active when the screen is destroyed is stopped and released.
     */
    protected void onDestroy() {
        try { //避免出现错误
            releasePlayer();
            if (recorder != null) {
                stopRecording();
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {   //拦截确认键和回车键
        int i = event.getKeyCode();
        if (i == KeyEvent.KEYCODE_DPAD_CENTER || i == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns true only when this permission is already granted; otherwise it requests the whole
     * REQUIRED_PERMISSIONS array under the given code.
     */
    public boolean checkPermission(String permission, int code) {
        Logger.d("add", "checkSelfPermission " + permission + " " + code);
        int perm = ContextCompat.checkSelfPermission(FreeReplyDateActivity.this, permission);   //确认权限是否通过
        if (perm != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(FreeReplyDateActivity.this, REQUIRED_PERMISSIONS, code);   //未通过则申请权限
            return false;
        }
        return true;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Recording starts only if every result is granted; an empty result array, from a
        // cancelled request, counts as refused.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {//grantResults 授权结果
            granted = (result == PackageManager.PERMISSION_GRANTED);//获得权限判断
            if (!granted) break;
        }
        if (granted) {
            // Same start sequence as ACTION_DOWN, so the timestamp is taken when the grant
            // arrives.
            recorder = null;
            startDate = new Date();
            startTime = startDate.getTime();
            startRecording();
        }else {
            showToast2("请在应用设置中打开录音权限");
        }
    }
}
