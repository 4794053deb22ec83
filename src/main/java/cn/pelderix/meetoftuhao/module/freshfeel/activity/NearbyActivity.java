/*
 * Runs the nearby tab: it sends users who are not logged in to login, settles a location (from
 * launch data, stored values or a city picker), then fills a one-page ViewPager with a
 * NearbyFragment. The Handler is the central dispatcher. Messages posted to it carry a User in obj
 * and a list position in arg1, and its cases start API requests. Each request is sent with a
 * numeric code, and the reply comes back to onResponse under that same code. The two sides share
 * selectedUser, selectedPosition, appointment and appointmentDialog: a handler case sets them, and
 * the later response or IM callback reads them. Each onResume may request a daily sign-in,
 * schedule mini-program launches and check that the call plugin is installed and logged in.
 */
package cn.pelderix.meetoftuhao.module.freshfeel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.Sign;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.base.activity.LaunchMiniProActivity;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.date.activity.HeadImageDetailActivity;
import cn.pelderix.meetoftuhao.module.find.dialog.SignResultDialog;
import cn.pelderix.meetoftuhao.module.freshfeel.fragment.NearbyFragment;
import cn.pelderix.meetoftuhao.module.freshfeel.view.AppointmentDetailDialog;
import cn.pelderix.meetoftuhao.module.pay.activity.GainCouponActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog;
import cn.pelderix.meetoftuhao.module.user.activity.LoginEnterActivity;
import cn.pelderix.meetoftuhao.module.user.view.LocatedHometownDialog;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;
import cn.pelderix.meetoftuhao.utils.DateFormatUtils;
import cn.pelderix.meetoftuhao.utils.MessageExtraBuilder;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.UserMode;
import com.cysaro.host.utils.common.FileUtil;
import com.cysaro.host.utils.common.OtherUtilities;
import com.qihoo360.replugin.RePlugin;

import frame.analytics.AppEventTracker;
import frame.base.bean.PageList;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class NearbyActivity extends BaseWithRedActivity {

    /**
     * Set only by response 222 and then read by handler cases 456 and 789,
     * handleAppointmentStatus, handleReplyDate, requestAddReply and response 401, so each of those
     * works on whichever appointment detail loaded last.
     */
    public AppointmentMessage appointment;
    /**
     * Recreated for every message 32 and handed this activity's handler; bindAppointment fills it
     * when response 222 arrives.
     */
    private AppointmentDetailDialog appointmentDialog;
    private NearbyFragment nearbyFragment;
    /**
     * Parsed from a successful response 88 and passed straight to showSignResult.
     */
    private Sign sign;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private FragmentPagerAdapter pagerAdapter;

    /**
     * Overwritten by responses 110 and 331; the value from 331 is what the call screen receives.
     */
    private Agora agoraInfo;
    PageList<User> userPageList = new PageList<>();
    /**
     * Message 51 loads a cached page of users under this key to choose whom the mini-program
     * screen shows.
     */
    private String cacheKey = "nearby_city";
    private CacheStore<ConcurrentHashMap<String, Object>> cache = new CacheStore<>();
    /**
     * Taken from msg.obj by handler cases 32, 33, 34, 35 and 41, and read later by sendGreet's
     * callbacks, startCall and response 331, so those act on whoever was selected last, not
     * necessarily the user the request was made for.
     */
    private User selectedUser;
    /**
     * Stays -1 until message 34 or 41 copies arg1 into it; response 118 stores it as the clicked
     * list position.
     */
    private int selectedPosition = -1;
    /**
     * Epoch millis of the last accepted message 34; taps within 1500 ms of it are dropped.
     */
    private long lastSayHelloTime = 0L;
    private LocatedHometownDialog cityPicker;
    /**
     * Coordinate pair from MyApplication.lngAndLatMap: index 0 is stored as longitude and index 1
     * as latitude.
     */
    private String[] lngLat;
    /**
     * Relation map for the selected user: read by message 34 to get contact_state, and created or
     * updated by sendGreet after a greet is delivered.
     */
    private ConcurrentHashMap<String, Object> contactInfo;
    private int pickState = 1;
    /**
     * Loaded per appointment in handleReplyDate; the value "yes" lets a non-VIP reply skip the VIP
     * screen, and response 401 then clears the stored marker.
     */
    private String chargeReplyState;
    /**
     * Created in initLocation during onCreate, before any onResume can trigger response 88, so
     * showSignResult always finds it set.
     */
    private SignResultDialog signView;
    /**
     * Launch extra; when true the city picker is skipped whatever location values are stored.
     */
    private boolean locationSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a user the activity redirects to login and finishes before any layout is set;
        // finishing inside onCreate skips onStart and onResume, so the later code that uses
        // bottomBar never runs.
        if (MyApplication.user == null) {
            Navigator.toLogin(getSelf(), NearbyActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_nearby_main);
        // Reports the plugin as loaded with the current time only when all five hold: config flag
        // sp_group_call is 1, the user is an actual VIP, the plugin is installed, the host already
        // has a user mode, and the stored host token equals the current login token.
        if (1 == PluginManager.getInstance().getSpConfig2().getInt("sp_group_call", 0)
                && MyApplication.isActualVip()
                && PluginManager.getInstance().isPluginInstalled()
                && HostCommUtils.getInstance().getmUserMode() != null
                && TextUtils.equals(PluginManager.getInstance().getSpConfig2().getString("host_token", ""), MyApplication.getToken())) {
            PluginManager.getInstance().onPluginLoaded(System.currentTimeMillis());
        }
        // initViews assigns viewPager and bottomBar first; message 50, which initLocation may
        // post, and onResume both use them.
        initViews();
        initLocation();
        AppEventTracker.enterCity();
    }

    /**
     * Runs only from message 50, right after the pager is built, and opens the coupon screen when
     * one is cached.
     */
    private void checkGainCoupon() {
        if (GainCouponActivity.hasCachedCoupon()) {
            startActivity2(GainCouponActivity.class);
        }
    }

    private void initLocation() {
        // Phone-binding status is requested on every creation; response 111 either stores the
        // bound number or broadcasts the binding guide.
        ApiRequest.getBindPhoneInfo().send(getSelf(), 111);
        signView = new SignResultDialog(R.style.Dialog, this);
        // Opens the picker only when the launch extra is false and either the city is empty or
        // both coordinates are empty. For example, empty latitude and longitude with a stored city
        // opens it, but latitude "30" with an empty longitude and a stored city does not, so
        // message 50 builds the pager at once.
        locationSuccess = getIntent().getBooleanExtra("isLocationSuccess", false);
        if (!locationSuccess && ((TextUtils.isEmpty(MyApplication.getLatitude()) && TextUtils.isEmpty(MyApplication.getLongitude()))
                || TextUtils.isEmpty(MyApplication.getCity()))) {
            openCityPicker();
        } else {
            handler.obtainMessage(50).sendToTarget();
        }
    }

    private void openCityPicker() {
        // Marks the pick as in progress; this is the only place the field changes.
        pickState = 0;
        // Runs before the dialog is shown; onCitySelected later looks up coordinates in
        // MyApplication.lngAndLatMap.
        MyApplication.getLngAndLatOfCityMap();
        cityPicker = new LocatedHometownDialog(this, R.style.Dialog, "直辖市");
        // Dialog key events go through onCityPickerKey, and a chosen city goes through
        // onCitySelected.
        cityPicker.setOnKeyListener((dialog, keyCode, event) -> onCityPickerKey(dialog, keyCode, event));
        cityPicker.setOnHometownListener((province, city) -> onCitySelected(province, city));
        cityPicker.show();
    }

    /**
     * Handles only the release of the back key: it runs the activity's back handling and returns
     * true, so the dialog does not cancel itself on back. Every other key falls through to the
     * dialog's default handling.
     */
    private boolean onCityPickerKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
            handleBackPressed();
            return true;
        }
        return false;
    }

    private void onCitySelected(String province, String city) {
        // For provinces, the coordinates and the stored province come from the province name. For
        // the two special groups they come from the city name, so with "直辖市" and city "北京" the
        // lookup key is "北京". Each selectable name needs an entry in lngAndLatMap, because lngLat
        // is dereferenced without a check below.
        if (!province.equals("直辖市") && !province.equals("特别行政区")) {
            lngLat = MyApplication.lngAndLatMap.get(province);
            SharedPrefsUtil.saveAppString("jm_province", province);
        } else {
            lngLat = MyApplication.lngAndLatMap.get(city);
            SharedPrefsUtil.saveAppString("jm_province", city);
        }
        SharedPrefsUtil.saveAppString("jm_latitude", lngLat[1]);
        SharedPrefsUtil.saveAppString("jm_longitude", lngLat[0]);
        // Normalises the stored city to end in "市": "北京" becomes "北京市", while "上海市" is stored
        // unchanged.
        if (!city.endsWith("市")) {
            city = city + "市";
        }
        SharedPrefsUtil.saveAppString("jm_city", city);
        // The city also goes to the plugin's config store, in addition to the app preferences.
        PluginManager.getInstance().getSpConfig2().put("city",city);
        // A newly picked city has no district, so any earlier district value is blanked, and the
        // filter city is reset to the picked city.
        SharedPrefsUtil.saveAppString("jm_district", "");
        SharedPrefsUtil.saveAppString("jm_filter_city", city);
        // The server location update goes out only when a user id is known; response 666 just
        // dismisses the loading dialog.
        if (MyApplication.getUserId_2() != null) {
            ApiRequest.updateLocation().send(getSelf(), 666);
        }
        // Continues the same way as the already-located path: message 50 builds the pager.
        handler.obtainMessage(50).sendToTarget();
    }

    private void requestSignInfo() {
        if (MyApplication.user != null) {
            // Sent with code 88; the result is handled in onResponse.
            ApiRequest.dailySign().send(getSelf(),88);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both flags live in app preferences. Response 118 sets the greet flag, and message 35
        // clears both before opening a profile.
        boolean isSayHelloOper = SharedPrefsUtil.loadAppBooleanOr(
                "fresh_feel_is_say_hello_op", false);
        boolean isClickAgreeDateOper = SharedPrefsUtil.loadAppBooleanOr(
                "fresh_feel_click_agree_date_op", false);
        // The agree flag takes precedence and returns early. This skips the tab highlight, the
        // sign-in check and the plugin checks for this resume.
        if (isClickAgreeDateOper) {
            handler.obtainMessage(28, "agree").sendToTarget();
            return;
        }
        if (isSayHelloOper) {
            handler.obtainMessage(28, "sayhello").sendToTarget();
        }

        // Re-highlights the city tab on every resume, since this screen is reached through the
        // bottom bar.
        bottomBar.selectButton(bottomBar.cityBtn);
        if (shouldSignToday()) {
            requestSignInfo();
        }

        checkDiversionAndPlugin();
    }

    /**
     * True only for a logged-in user with sex 1 whose stored sign_day differs from today's key.
     * The key is today's date formatted yyyy-MM-dd followed by the user id; for user 42 it is the
     * date string with "42" appended. A new user or a new day therefore changes the key. Only
     * responses with ret 0 or 2 store it, so a failed request is retried on the next resume.
     */
    private Boolean shouldSignToday() {
        return MyApplication.user != null && MyApplication.user.getSex() == 1 && !new SimpleDateFormat("yyyy-MM-dd").format(new Date()).
                        concat(MyApplication.user.getUserId() + "").equals(SharedPrefsUtil.loadAppString("sign_day"));
    }

    protected void sendSayHello(User showUser) {
        // The loading dialog stays up until response 118 dismisses it.
        showLoading(null);
        // The target's id and sex are sent as strings with greet type 1; the reply arrives as code
        // 118.
        ApiRequest.sayHello(showUser.getUserId() + "", showUser.getSex() + "", 1)
                .sendWithTag(getSelf(),118, "obtain_sayHello_info");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Dispatches every API reply by the code it was sent with: 88 sign-in, 118 greet, 110
     * call-service state, 111 phone binding, 401 appointment reply, 331 call request, 222
     * appointment detail, 666 location update. Codes it does not list are ignored.
     */
    @Override
	public void onResponse(ApiResponse response, int requestCode) {
		JSONObject json = response.getJson();
        switch (requestCode) {
            case 88:
                dismissDialog();
                // ret 0 is a fresh sign-in: the result dialog opens, the sign red point is raised
                // if not already set, and today's key is stored so shouldSignToday turns false.
                if (response.getJson().optInt("ret") == 0) {
                    sign = ResponseParser.parseSign(response.getJson());
                    showSignResult(sign);
                    if (!MyApplication.redPointNews.hasSignRedPoint()){
                        MyApplication.redPointNews.setSignRedPoint(true);
                    }
                    SharedPrefsUtil.saveAppString("sign_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()).concat(MyApplication.user.getUserId() + ""));
                } else if (response.getJson().optInt("ret") == 2) {//今日已签到
                    SharedPrefsUtil.saveAppString("sign_day", new SimpleDateFormat("yyyy-MM-dd").format(new Date()).concat(MyApplication.user.getUserId() + ""));
                } else {
                    showToast2(response.getJson().optString("msg"));
                }
                break;
            case 118:
                dismissDialog();
                // On success the greet flag and the clicked position are saved for onResume,
                // message 28 is posted, and the greet returned by the server is sent as an IM text
                // to selectedUser.
                if (json.optInt("ret") == 0) {
                    showToast2("打招呼成功");
                    SharedPrefsUtil.saveAppBoolean(
                            "fresh_feel_is_say_hello_op", true);
                    SharedPrefsUtil.saveAppString("fresh_feel_click_list_position","" + selectedPosition);
                    handler.obtainMessage(28, "sayhello").
                            sendToTarget();
                    sendGreet(ResponseParser.parseGreet(response.getJson()));
                    AppEventTracker.sayHelloSuccess();
                } else {
                    showToast2(json.optString("msg"));
                }
                break;
            // Refreshes the call-service state and the balances. Here the balances come from
            // user_fcoin and user_ccoin, with null for the first argument.
            case 110:
                if(json.optInt("ret")==0){
                    agoraInfo = ResponseParser.parseAgoraState(response.getJson());
                    Logger.d("add", "Service_state=" + agoraInfo.getServiceState().intValue());
                    MyApplication.refreshCurrentBalance(null, json.optDouble("user_fcoin"), json.optDouble("user_ccoin"));
                }
                break;
            case 111:
                // A non-empty bind_phone_number is stored and ends the case. Otherwise a
                // "showPhoneBoundGuideDialog" broadcast carries the server text, or the built-in
                // real-name text when that is empty, together with the bind_guide flag.
                if (response.getJson().optInt("ret") == 0) {
                    String boundPhone = response.getJson().optString("bind_phone_number");
                    int bindGuide = response.getJson().optInt("bind_guide");
                    String bindContent = response.getJson().optString("bind_phone_content");
                    if (TextUtils.isEmpty(bindContent)) {
                        bindContent = "为响应国家实名制政策，未绑定手机号的用户需进行绑定手机号操作";
                    }
                    if (!TextUtils.isEmpty(boundPhone)) {
                        SharedPrefsUtil.saveAppString("bound_phone_number", boundPhone);
                        break;
                    }
                    Intent intent = new Intent("showPhoneBoundGuideDialog");
                    intent.putExtra("bind_phone_content", bindContent);
                    intent.putExtra("bind_guide", bindGuide);
                    sendBroadcast(intent);
                }
                break;
            case 401:
                dismissDialog();
                if (json.optInt("ret") == 0) {
                    // Only users who are not privilege VIPs count against the daily reply tally;
                    // privilege VIPs leave it unchanged.
                    if(!MyApplication.isPrivilegeVip()){
                        MyApplication.dataConfig.setReplyCount(MyApplication.dataConfig.getReplyCount() + 1);
                        Logger.d("xxx", "今天已应约次数             " + MyApplication.dataConfig.getReplyCount());
                    }
                    MyApplication.refreshCurrentBalance(json.optDouble("coin"), json.optDouble("fcoin"));

                    MobclickEventUtil.reportReplyModeSelect(0);

                    // The IM extra links the reply to the appointment id, the server's reply_id
                    // and the current user. reply_id goes through Long.parseLong, so the success
                    // response must carry it as a numeric string.
                    String callInfo = MessageExtraBuilder.buildReplyExtra("addreply",
                            appointment.getUserId(), Long.parseLong(json.optString("reply_id")),
                            MyApplication.user.getUserId(), "查看约会");
                    // Tells the appointment's publisher about the reply and marks the relation
                    // with them as type 1.
                    MessageRelationHelper.sendTextMessage("我很有兴趣赴约，怎么联系你。",
                            appointment.getPartner().getUserId() + "", callInfo, null, 0);
                    MessageRelationHelper.saveRelationType(appointment.getPartner().getUserId() + "", 1);
                    MessageRelationHelper.applyRelationOnce(appointment.getPartner().getUserId() + "");

                    AppEventTracker.dateDetailReply();
                    // When this reply was the paid one ("yes"), the per-appointment marker is
                    // cleared, so a later reply to the same appointment goes through the VIP check
                    // in handleReplyDate again.
                    if (TextUtils.equals(chargeReplyState, "yes")) {
                        SharedPrefsUtil.saveAppString("charge_reply_date_success" + appointment.getUserId(), null);
                    }
                    showToast2("应约成功，请耐心等待回复！");
                } else {
                    showToast2(json.optString("msg"));
                }
                break;
            case 331:
                dismissDialog();
                if (json.optInt("ret") == 0) {
                    // agora_operation 1 means the call was matched. A ticket whose to and from ids
                    // are equal is refused, and that early return also skips the balance refresh
                    // below. Otherwise the selected user is marked with call type 1 and handed to
                    // the call screen with the ticket, no audio delay, and signalling value 1002.
                    if (json.optInt("agora_operation") == 1) {
                        AppEventTracker.audioTalkMatchSuccessed();
                        agoraInfo = ResponseParser.parseAgora(response.getJson());
                        if (TextUtils.equals(agoraInfo.getToId(), agoraInfo.getFromId())) {
                            showToast2("不能呼叫自己");
                            return;
                        }
                        selectedUser.setCallType(1);
                        startActivityWithFourExtras(ChatSingleCallActivity.class, "showCallUserInfo", selectedUser,
                                "showCallAgoraInfo", agoraInfo, "bool_audio_talk_delay", false, "key_signaling", 1002);
                    } else {
                        // When no match was made, the server's msg is shown if present; otherwise
                        // a busy text is shown.
                        AppEventTracker.audioTalkMatchFailed();
                        String errorMsg = json.optString("msg");
                        showToast2(TextUtils.isEmpty(errorMsg) ? "对方正忙，请稍后再拨!" : errorMsg);
                    }
                    // Balances come from fcoin and ccoin on both the matched and the unmatched
                    // path.
                    double coin = json.optDouble("fcoin");
                    double fcoin = json.optDouble("ccoin");
                    MyApplication.refreshCurrentBalance(null, coin, fcoin);
                } else {
                    // On a failed request the call-service state is re-queried as code 110, which
                    // refreshes agoraInfo and the balances.
                    showToast2("当前通话出现异常,请稍后重试");
                    ApiRequest.requestAgoraState(2, 4, System.currentTimeMillis(), 0, 0).sendWithTag(getSelf(), 110, "requestAgoraState");
                }
                break;
            case 222:
                dismissDialog();
                if (json.optInt("ret") == 0) {
                    // The detail dialog was already shown by message 32. When the logged-in user
                    // is the appointment's publisher, the method returns before bindAppointment,
                    // so the dialog is left unfilled.
                    appointment = ResponseParser.parseAppointment(response.getJson());
                    appointment.getPrice().longValue();
                    if(isLoggedIn() && appointment.getPartner().getUserId().longValue() == MyApplication.getUserId_2().longValue()){
                        return;
                    }
                    bindAppointment(appointment);
                } else {
                    showToast2(response.getString("msg"));
                }
                break;
            case 666:
                // A location update result only closes the loading dialog; its ret code is not
                // acted on.
                dismissDialog();
                int retCode = response.getJson().optInt("ret");
                break;
            default:
                break;
        }
	}

    /**
     * 设置签到结果
     */
    protected void showSignResult(Sign sign) {
        // State -1 shows the coin reward and the day count, state 0 shows the reward alone, and
        // any other state hides the reward and loads a prize image from the sign data. The reward
        // is cast to int, so 5.8 is shown as "5".
        if (sign.getState() == -1) {
            signView.rewardLayout.setVisibility(View.VISIBLE);
            signView.signDaysText.setVisibility(View.VISIBLE);
            signView.rewardText.setText((int) sign.getReward() + "赠品银币");
            signView.signDaysText.setText(sign.getSignDays() + "");
            signView.rewardIcon.setVisibility(View.VISIBLE);
            signView.prizeImage.setVisibility(View.GONE);

        } else if (sign.getState() == 0) {
            signView.rewardLayout.setVisibility(View.VISIBLE);
            signView.signDaysText.setVisibility(View.GONE);
            signView.rewardText.setText((int) sign.getReward() + "赠品银币");
            signView.rewardIcon.setVisibility(View.VISIBLE);
            signView.prizeImage.setVisibility(View.GONE);
        } else {
            signView.rewardLayout.setVisibility(View.GONE);
            signView.signDaysText.setVisibility(View.VISIBLE);
            signView.signDaysText.setText(sign.getSignDays() + "");
            signView.rewardIcon.setVisibility(View.GONE);
            signView.prizeImage.setVisibility(View.VISIBLE);
            new frame.image.ImageLoader(sign.getImageUrl(), null).display(signView.prizeImage, 300);
        }
        signView.show();
    }

    /**
     * 发送打招呼消息
     */
    protected void sendGreet(Greet greet) {
        // Captured as final so the IM callbacks below can read it after this method returns.
        final Integer nextStep = greet.getNextStep();
        TextMessage textMessage = TextMessage.obtain(greet.getContent());
        textMessage.setExtra(greet.getExtra());
        // The greet is sent only while the IM client reports CONNECTED; otherwise a network hint
        // is shown and nothing is sent.
        if (RongIM.getInstance()
                .getCurrentConnectionStatus()
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, selectedUser.getUserId() + "", textMessage, null, null, new RongIMClient.SendMessageCallback() {
                @Override
                public void onError(Integer i, RongIMClient.ErrorCode errorCode) {
                }

                @Override
                public void onSuccess(Integer i) {
                    contactInfo = MessageRelationHelper.getRelationMap(selectedUser.getUserId() +"");
                    // A user with no relation yet gets a new map with defaults: online state "3"
                    // when unknown, contact_state "0", next_step "2" when the server gave none,
                    // active true, and sex "2" when unknown. An existing relation is updated
                    // through saveRelation with the same defaults.
                    if (contactInfo == null) {
                        contactInfo = new ConcurrentHashMap<>();
                        contactInfo.put("other_user_online", selectedUser.getOnlineState() == null ? "3" : selectedUser.getOnlineState() + "");
                        contactInfo.put("contact_state", 0 + "");
                        contactInfo.put("next_step", nextStep == null ? 2 + "" : nextStep + "");
                        contactInfo.put("is_active", true);
                        contactInfo.put("other_user_sex", selectedUser.getSex() == null ? 2 + "" : selectedUser.getSex() + "");
                        MessageRelationHelper.putRelationMap(selectedUser.getUserId() +"", contactInfo);
                    } else {
                        MessageRelationHelper.saveRelation(selectedUser.getUserId() +"", null, nextStep == null ?
                                        2 + "" : nextStep + "", true, selectedUser.getOnlineState() == null ? 3 + "" : selectedUser.getOnlineState() + "",
                                selectedUser.getSex() == null ? 2 + "" : selectedUser.getSex() + "", null, null, null);
                    }
                    MessageRelationHelper.saveRelationType(selectedUser.getUserId() +"",1);
                    // Fetches at most the two latest private messages. When there are none or only
                    // one (the greet itself), the conversation entry is removed on the UI thread,
                    // so a one-sided greet does not appear in the conversation list.
                    RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, selectedUser.getUserId() + "", 2, new RongIMClient.ResultCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            List<io.rong.imlib.model.Message> messageList = (List<io.rong.imlib.model.Message>) o;
                            if (messageList == null || (messageList != null && messageList.size() <= 1)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, selectedUser.getUserId() + "", null);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {

                        }
                    });
                }
            }, null);

        } else {
            showToast2("请检查网络");
        }
    }

    /**
     * 绑定约会试图面板
     */
    private void bindAppointment(AppointmentMessage appointmentMessage) {
        // Tags the reply button "1" whenever a detail is bound.
        appointmentDialog.replyButton.setTag("1");
        AppointmentMessage appointmentMessage2 = appointmentMessage;
        appointmentDialog.avatarImage.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(appointmentMessage2.getPartner().getAvatar())));
        appointmentDialog.nicknameText.setText(appointmentMessage2.getPartner().getNickname());
        int heatN = appointmentMessage2.getPartner().getHeat();
        if (heatN > 0) {
            appointmentDialog.heatIcon.setVisibility(View.VISIBLE);
        } else {
            appointmentDialog.heatIcon.setVisibility(View.GONE);
        }
        // Sex 0 uses the female badge; every other value, including unknown ones, uses the male
        // badge.
        if (appointmentMessage2.getPartner().getSex() == 0) {
            appointmentDialog.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_woman_b);
            appointmentDialog.sexIcon.setImageResource(R.drawable.icon_sex_woman);
        } else {
            appointmentDialog.sexLayout.setBackgroundResource(R.drawable.x_yh_icon_sex_man_b);
            appointmentDialog.sexIcon.setImageResource(R.drawable.icon_sex_man);
        }

        appointmentDialog.ageText.setText(appointmentMessage2.getPartner().getAge() + "");
        // The distance arrives in metres and is shown in km with one decimal. With the "#0.0"
        // pattern, 1500 shows as "1.5km" and 800 as "0.8km", keeping the leading zero.
        double distance = appointmentMessage2.getPartner().getDistance() / 1000.0;
        DecimalFormat df1 = new DecimalFormat("#0.0"); // 0代表前补0
        String distanceString = df1.format(distance);
        appointmentDialog.distanceText.setText(distanceString + "km");

        appointmentDialog.hobbyText.setText(appointmentMessage2.getHobby() + "");
        appointmentDialog.themeText.setText(appointmentMessage2.getTheme() + "");
        String dateTime = DateFormatUtils.format(appointmentMessage2.getDateTime(), "MM月dd日", null);
        // Sort order picks the time wording: 1 any time, 2 valid until the date, 3 morning, 4
        // afternoon, 5 evening, and 0 the date with an HH:mm clock time. Any other value leaves
        // the previous timeText in place.
        int sortOrder = appointmentMessage2.getSortOrder();
        if (sortOrder == 1) {
            appointmentDialog.timeText.setText(dateTime + " 时间随意");
        } else if (sortOrder == 2) {
            appointmentDialog.timeText.setText(dateTime + "前有效");
        } else if (sortOrder == 3) {
            appointmentDialog.timeText.setText(dateTime + " 上午");
        } else if (sortOrder == 4) {
            appointmentDialog.timeText.setText(dateTime + " 下午");
        } else if (sortOrder == 5) {
            appointmentDialog.timeText.setText(dateTime + " 晚上");
        } else if (sortOrder == 0) {
            appointmentDialog.timeText.setText(DateFormatUtils.format(appointmentMessage2.getDateTime(), "MM月dd日", "HH:mm"));
        }
        appointmentDialog.addressText.setText(appointmentMessage2.getAddress() + "");
        // Rank 1 means the current user has already replied, so the button is greyed out and made
        // unclickable; any other rank re-enables it.
        if (appointmentMessage2.getRank().intValue() == 1) {
            appointmentDialog.replyButton.setBackgroundResource(R.drawable.nearby_btn_is_bg);
            appointmentDialog.replyButton.setClickable(false);
            appointmentDialog.replyButton.setText("已应约");
        } else {
            appointmentDialog.replyButton.setBackgroundResource(R.drawable.nearby_btn_bg);
            appointmentDialog.replyButton.setClickable(true);
            appointmentDialog.replyButton.setText("应约约会");
        }
    }


	@Override
	protected void onDestroy() {
        // The first-launch flag is cleared when this screen is destroyed, so later code reading it
        // sees false.
        if (SharedPrefsUtil.loadAppBooleanOr("fresh_isFirstLaunch", true)) {
            SharedPrefsUtil.saveAppBoolean("fresh_isFirstLaunch", false);
        }
        super.onDestroy();
    }

	/**
	 * Finds the pager, builds the bottom bar over the yh_bottom view, and posts message 30 when
	 * the current tab is reselected.
	 */
	void initViews() {
		viewPager = (ViewPager) findViewById(R.id.nearby_viewpager);
		bottomBar = new MainBottomBar(this, findViewById(cn.pelderix.meetoftuhao.R.id.yh_bottom));
		bottomBar.setListener(new MainBottomBar.OnReselectListener() {
			@Override
			public void onReselect() {
				handler.obtainMessage(30).sendToTarget();
			}
		});
	}

	/**
	 * Builds a list with a single NearbyFragment, which the adapter below reads. Message 50
	 * therefore has to call this before setupViewPager.
	 */
	private void initFragments() {
		fragments = new ArrayList<>();
		nearbyFragment = new NearbyFragment();
		fragments.add(nearbyFragment);
	}

    private void setupViewPager() {
        // Count and items come straight from the fragments list, so the pager holds exactly one
        // page, item 0.
        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return fragments.get(arg0);
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Every key event passed to this hook is treated as back and reported as handled.
     */
    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        handleBackPressed();
        return true;
    }

    private boolean isLoggedIn() {
        return MyApplication.user != null;
    }

    private void goLogin() {
        Navigator.open(getSelf(), LoginEnterActivity.class);
    }

    /**
     * Channel 1 means the user can afford the call, so confirming starts it with the given level
     * and pay source 0. Channel 2 opens recharge and passes 1 as the screen to open after buying
     * coins. Either way the dialog is dismissed.
     */
    private void showPayChoice(final int payChannel, final int level) {
        PayDialog dialog = new PayDialog(getSelf(), payChannel);
        dialog.setCallback(new PayDialog.PayDialogCallback() {
            @Override
            public void onConfirm() {
                switch (payChannel) {
                    case 1:
                        startCall(level, 0);
                        dialog.dismiss();
                        break;
                    case 2:
                        startActivityWithExtra(RechargeVoiceActivity.class, "int_jump_class_after_buy_coin_success", 1);
                        dialog.dismiss();
                        break;
                }
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Checks run in this order: the current user is the publisher, level 1 (deleted), then status.
     * Only status 0 with rank 0 reaches the reply flow. Status 0 with rank 1, and statuses 1 to 6,
     * show a toast; any other status does nothing.
     */
    private void handleAppointmentStatus() {
        int status = appointment.getStatus();
        int rank = appointment.getLevel();
        if (appointment.getPartner().getUserId().longValue() == MyApplication.getUserId_2().longValue()) {
            showToast2("不能应约自己");
            return;
        }

        if (rank == 1) {
            showToast2("约会已删除,请刷新列表");
            return;
        }

        switch (status) {
            case 0:
                if (appointment.getRank().intValue() == 0) {
                    handleReplyDate();
                } else if (appointment.getRank().intValue() == 1) {
                    showToast2("已应约过此次约会，不能再次应约");
                }
                break;
            case 1:
                showToast2("主人已成功应约");
                break;
            case 2:
                showToast2("约会已完成");
                break;
            case 3:
                showToast2("约会已过期");
                break;
            case 4:
            case 5:
            case 6:
                showToast2("抱歉，约会已取消");
                break;
        }
    }

    /**
     * Saves the theme, publisher id and appointment id for later screens before deciding.
     * Privilege VIPs reply directly. Other users go to the VIP screen, which returns here, when
     * the rating is non-zero and no "yes" marker is stored; with a zero rating or a stored marker
     * they reply directly.
     */
    protected void handleReplyDate() {
        Double vipPrice = appointment.getRating();
        SharedPrefsUtil.saveAppString("ReplyDate_theme", appointment
                .getTheme());
        SharedPrefsUtil.saveAppLong("sponsor_user_id", appointment
                .getPartner().getUserId());
        SharedPrefsUtil.saveAppLong("ReplyDate_dateId",
                appointment.getUserId());
        // The reply limit is only logged here; the decision below does not compare it with the
        // count.
        int reply = MyApplication.dataConfig.getReplyLimit();
        Logger.d("xxx","应约过次数  " + MyApplication.dataConfig.getReplyCount() + "  应约限制" + reply);
        chargeReplyState = SharedPrefsUtil.loadAppString("charge_reply_date_success" + appointment.getUserId());
        if (MyApplication.isPrivilegeVip()) {
            requestAddReply();
        } else {
            if (vipPrice != 0 && !TextUtils.equals(chargeReplyState, "yes")) {
                startActivityWithExtra(VipActivity.class, "jump_class_after_openvip_success", NearbyActivity.class);
            } else {
                requestAddReply();
            }
        }
    }

    private void requestAddReply() {
        // The loading tag matches the request tag; the reply arrives as code 401.
        showLoading("addReply");
        ApiRequest.addReply(appointment.getUserId(), null, null, null, 0l, 0).sendWithTag(getSelf(), 401, "addReply");
    }

    private void startCall(int level, int paySource) {
        // Sends the call request as code 331 only when AgoraCallHelper allows a request; otherwise
        // the confirm does nothing.
        if (AgoraCallHelper.canRequestCall()) {
            showLoading("requestCallTalk");
            ApiRequest.requestCallTalk(selectedUser.getUserId(), level, paySource).sendWithTag(getSelf(),331, "requestCallTalk");
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    };

    /**
     * Created without a Looper during activity construction, so it is bound to the main thread.
     * Messages: 34 greet or chat, 33 chat, 32 appointment detail, 41 voice call, 50 build the
     * pager, 28, 35 profile, 456 appointment page, 51 mini-program, 789 reply. Case 41 returns
     * before its login check when calls come too often.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 34:
                    if (!isLoggedIn()) {
                        goLogin();
                        break;
                    }
                    long now = System.currentTimeMillis();
                    // Taps inside 1500 ms of the last accepted one are dropped. For example, a
                    // second tap 1000 ms after the first does nothing, and the selection is not
                    // updated either.
                    if (now - lastSayHelloTime > 1500) {
                        lastSayHelloTime = now;
                        selectedUser = (User) msg.obj;
                        selectedPosition = msg.arg1;
                        contactInfo = MessageRelationHelper.getRelationMap(selectedUser.getUserId() +"");
                        // A missing relation or an empty contact_state counts as "0". A greet is
                        // sent only when both contact_state and the user's greet state are "0";
                        // anything else, including a null greet state (which becomes "null"),
                        // opens a private chat instead.
                        String contactState = contactInfo != null ? (String) contactInfo.get("contact_state") : "0";
                        if (TextUtils.isEmpty(contactState)) {
                            contactState = "0";
                        }
                        if (TextUtils.equals(contactState, "0") && TextUtils.equals(selectedUser.getGreetState() + "", "0")) {
                            MobclickEventUtil.reportSayHello();
                            sendSayHello(selectedUser);
                            break;
                        }
                        if (RongIM.getInstance()
                                .getCurrentConnectionStatus()
                                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                            RongIM.getInstance().startPrivateChat(getSelf(),
                                    selectedUser.getUserId() + "", selectedUser.getNickname());
                        } else {
                            showToast2("请检查网络");
                        }
                    }
                    break;
                case 33:
                    if (!isLoggedIn()) {
                        goLogin();
                        break;
                    }
                    selectedUser = (User) msg.obj;
                    if (RongIM.getInstance()
                            .getCurrentConnectionStatus()
                            .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                        RongIM.getInstance().startPrivateChat(getSelf(),
                                selectedUser.getUserId() + "", selectedUser.getNickname());
                    } else {
                        showToast2("请检查网络");
                    }
                    break;
                case 32:
                    MobclickEventUtil.reportMeView();
                    selectedUser = (User) msg.obj;
                    // The dialog is shown and the loading dialog raised before the detail arrives.
                    // The appointment id makes a round trip through the "appointmentID" preference
                    // before it is sent as request 222.
                    appointmentDialog = new AppointmentDetailDialog(NearbyActivity.this, R.style.Dialog, handler);
                    SharedPrefsUtil.saveAppLong("appointmentID", selectedUser.getAppointmentId());
                    ApiRequest.getAppointmentDetail(SharedPrefsUtil.loadAppLong("appointmentID"),
                            MyApplication.getLatitude(),
                            MyApplication.getLongitude(),
                            5, true).sendWithTag(getSelf(),222, "detail");//根据id获取约会明细
                    appointmentDialog.show();
                    showLoading("detail");
                    break;
                case 41:
                    // Throttled to one call per 1000 ms through isTooFrequent, and this runs
                    // before the login check, so a redirect to login also counts.
                    if (isTooFrequent(1000)) {
                        return;
                    }
                    if (!isLoggedIn()) {
                        goLogin();
                        break;
                    }
                    selectedUser = (User) msg.obj;
                    selectedPosition = msg.arg1;
                    if (AgoraCallHelper.isAudioCallOpen()) {
                        // The user can afford the call with enough paid coins, or with enough free
                        // coins when free coins are allowed. For example, with a limit of 10, 4
                        // paid coins and 12 free coins, channel 1 is chosen only if free coins are
                        // allowed; otherwise the user goes to recharge.
                        if (MyApplication.user.getCoinBalance() >= MyApplication.dataConfig.getCallCoinLimit()
                                || (AgoraCallHelper.isFreeCoinAllowed() && MyApplication.user.getFreeCoinBalance() >= MyApplication.dataConfig.getCallCoinLimit())) {
                            showPayChoice(1, 1);
                        } else {
                            AppEventTracker.audioTalkEnterCoinBlock();
                            showPayChoice(2, 1);
                        }
                    } else {
                        showToast2("抱歉，语音功能正在维护");
                    }
                    break;
                case 50:
                    // Order matters: the fragment list must exist before the adapter reads it, and
                    // the coupon check follows the pager setup.
                    initFragments();
                    setupViewPager();
                    checkGainCoupon();
                    break;
                case 28:
                    Logger.d("xxx", "28");
                    String which = (String) msg.obj;
                    SharedPrefsUtil.loadAppString("fresh_feel_click_list_position");
                    Logger.d("xxx", "");
                    SharedPrefsUtil.loadAppStringOr("fresh_feel_click_list_position", null);
                    break;
                case 35:
                    // Clears both onResume flags so returning from the profile does not post
                    // message 28, and saves the tapped position before opening
                    // HeadImageDetailActivity with the user.
                    if (!isLoggedIn()) {
                        goLogin();
                        break;
                    }
                    selectedUser = (User) msg.obj;
                    int positionClickHead = msg.arg1;
                    SharedPrefsUtil.saveAppBoolean("fresh_feel_is_say_hello_op", false);
                    SharedPrefsUtil.saveAppBoolean("fresh_feel_click_agree_date_op", false);
                    SharedPrefsUtil.saveAppString("fresh_feel_click_list_position", positionClickHead + "");
                    Intent intent2 = new Intent(NearbyActivity.this, HeadImageDetailActivity.class);
                    intent2.putExtra("showUser", selectedUser);
                    startActivity(intent2);
                    break;
                case 456:
                    if (appointment != null) {
                        // Opens the appointment page with CLEAR_TOP. The appointment id, publisher
                        // id and page tag go into preferences rather than the intent.
                        Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(NearbyActivity.this, DetailTestActivitiy.class);
                        SharedPrefsUtil.saveAppLong("appointmentID", appointment.getUserId());
                        SharedPrefsUtil.saveAppLong("issueID", appointment.getPartner().getUserId());
                        SharedPrefsUtil.saveAppString("pageTag", "MeetList");
                        startActivity(intent);
                    }
                    break;
                case 51:
                    // Nothing happens when the mini-program screen is already on top or a launch
                    // has already been commanded.
                    if (TextUtils.equals(ImageUrlUtils.getTopActivityName(MyApplication.getInstance()), LaunchMiniProActivity.class.getCanonicalName()) ||
                            SharedPrefsUtil.loadAppBoolean("is_command_launch_wx_miniprogram")) {  //小程序已经在前台运行，不用多次拉起了
                        break;
                    }
                    CacheStore<PageList> cacheStore = new CacheStore();
                    // With cached users, a random one is passed to the mini-program screen. When
                    // the cache or its items are null, the screen opens without a user. An empty
                    // cached list opens nothing.
                    if (cacheStore.load(cacheKey) != null && cacheStore.load(cacheKey).getItems() != null) {
                        PageList<User> pageList = cacheStore.load(cacheKey);
                        List<User> users = pageList.getItems();
                        if (users != null && !users.isEmpty()) {
                            User showUser = users.get(new Random().nextInt(users.size()));
                            startActivityWithExtra(LaunchMiniProActivity.class, "ShowUserInfo", showUser);
                        }
                    } else {
                        startActivity2(LaunchMiniProActivity.class);
                    }
                    break;
                case 789:
                    if (!isLoggedIn()) {
                        goLogin();
                        break;
                    }
                    // Replies only once a detail has been loaded into appointment; before response
                    // 222 succeeds, the message is ignored.
                    if (appointment != null) {
                        MobclickEventUtil.reportFreshTab();
                        handleAppointmentStatus();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private long lastCallTime = 0L;

    /**
     * Returns true when less than gap ms have passed since the last allowed call. It records the
     * time only when it allows one, so blocked taps do not extend the window: with gap 1000, taps
     * at 0, 600 and 1100 ms are allowed, blocked and allowed. Math.abs also blocks when the clock
     * has moved back less than gap.
     */
    private boolean isTooFrequent(int gap) {
        long curr = System.currentTimeMillis();
        if (Math.abs(curr - lastCallTime) < gap) {
            return true;
        } else {
            lastCallTime = curr;
            return false;
        }
    }

    @Override
    public void onRedPointChanged() {
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    /**
     * The mini-program part runs once per stored flag, which is set when it first fires. It
     * schedules one message 51 per list entry, spaced a minute apart: three entries fire at 0,
     * 60000 and 120000 ms. The interval setting only has to be non-zero; it does not set the
     * spacing.
     */
    @Override
    public void checkDiversionAndPlugin() {
        //检测小程序
        if (!SharedPrefsUtil.loadAppBoolean("showLaunchMiniProgram")
                && MyApplication.isOpenMiniDiversionConfig()
                && MyApplication.dataConfig.getMiniProgramInterval() != 0
                && MyApplication.dataConfig.getMiniProgramList() != null) {
            SharedPrefsUtil.saveAppBoolean("showLaunchMiniProgram", true);
            for(int i=0; i<MyApplication.dataConfig.getMiniProgramList().size(); i++){
                handler.sendEmptyMessageDelayed(51, i*1000*60);
            }
        }

        // Plugin checks run only while plugin calls are switched on in config.
        if(!AgoraCallHelper.isPluginCallOpen()){
            return;
        }
        //检测插件
        if ((AgoraCallHelper.isAudioCallOpen() && MyApplication.isActualVip() && PluginManager.getInstance().isPluginInstalled())
                || (!PluginManager.getInstance().isPluginInstalled() && AgoraCallHelper.isAudioCallOpen())) {
            if(MyApplication.mIsCheckPlugin) {
                PluginManager.getInstance().installPlugin(this, false);
                MyApplication.mIsCheckPlugin = false;
            }
        }

        // Without the plugin, the reinstall prompt appears only when a plugin file is already
        // present in app storage.
        if (!PluginManager.getInstance().isPluginInstalled()) {

            showPluginInstallDialog();
        } else {

            UserMode userMode = HostCommUtils.getInstance().getmUserMode();
            // A cached host user mode that belongs to a different user id is dropped, so the
            // auto-login below runs for the current user.
            if(AgoraCallHelper.isAudioCallOpen() && userMode != null && !userMode.getId().equals(MyApplication.user.getUserId().toString())){
                HostCommUtils.getInstance().setmUserMode(null);
            }
            if (AgoraCallHelper.isAudioCallOpen() && MyApplication.isActualVip() ) {
                // Auto-login for VIPs is attempted at most once every 10 seconds, and only while
                // no host user mode exists. Separately, an installed but uninitialised plugin is
                // started without that flag.
                if(System.currentTimeMillis() - lastAutoLoginTime > 10000 && PluginManager.getInstance().isPluginInstalled() && HostCommUtils.getInstance().getmUserMode() == null) {
                    Logger.d("info","插件已经安装，没有自动登录，启动自动登录");
                    lastAutoLoginTime = System.currentTimeMillis();
                    PluginManager.getInstance().jumpToWelcome(this, true, true);
                }
                if (MyApplication.isActualVip() && PluginManager.getInstance().isPluginInstalled() && !HostCommUtils.getInstance().isPluginInit()) {
                    PluginManager.getInstance().jumpToWelcome(this, true, false);
                }
            }
        }
    }

    /**
     * Shows the dialog only when the plugin file exists in the private files directory. Confirm
     * installs from that path; Close starts the plugin manager's install flow instead.
     */
    private void showPluginInstallDialog(){
        RePlugin.getPluginInfo("com.cysaro.plugin");

        Logger.d("info", "getPluginInfo: $pi");
        String apkPath = getFilesDir().toString() + File.separator + "cysaro.apk";
        if (FileUtil.isHaveOfFile(apkPath)) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("发现新的直播插件");
            alertDialog.setMessage("检测到插件，是否重新安装插件？");
            alertDialog.setPositiveButton("确定", (dialog, which) -> installPlugin(apkPath,dialog,which));
            alertDialog.setNegativeButton("关闭", (dialog, which) -> onPluginDialogCancel(dialog,which));
            alertDialog.show();
        }
    }

    private void installPlugin(String apkPath, DialogInterface dialog, int which){

        // A non-null result counts as success. When a user id is known, the welcome flow is then
        // started for auto-login.
        if (PluginManager.getInstance().installPluginFile(this, apkPath, "cysaro.apk") != null){
            OtherUtilities.showToastText(NearbyActivity.this, "安装直播插件成功");
            if(MyApplication.getUserId_2() != null){
                PluginManager.getInstance().jumpToWelcome(this, true, true);
            }
        } else {
            OtherUtilities.showToastText(NearbyActivity.this, "安装直播插件失败");
        }
    }

    private void onPluginDialogCancel(DialogInterface dialog, int which) {
        PluginManager.getInstance().startPluginInstall(NearbyActivity.this);
    }

}
