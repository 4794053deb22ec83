/*
 * Shows another user's profile and lets the viewer follow, block, report, greet or voice-call that
 * user. onCreate reads the target id from app preferences and requests the profile as request type
 * 111. Every network reply comes back through onResponse, keyed by a request-type number; each
 * branch updates the shared fields personalHome and user, then calls refreshPage, which redraws
 * the whole screen from those fields. Greeting and date-agreement messages go out through RongIM,
 * and their callbacks update the contact-relation store and the say-hello button. finish hands the
 * flags gathered in the result intent back to the caller.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.WantGo;
import cn.pelderix.meetoftuhao.database.UserInfoDao;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.base.activity.ImageDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.PublishDateActivity;
import cn.pelderix.meetoftuhao.module.date.view.InfoDialog;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicMyselfActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.mall.activity.MallActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog;
import cn.pelderix.meetoftuhao.module.user.view.ListenerScrollView;
import cn.pelderix.meetoftuhao.utils.DateFormatUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import frame.analytics.AppEventTracker;
import frame.base.bean.PageList;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.listener.ClickDelegate;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OthersHomeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Converts dp to pixels using the display density and rounds half up. For example, 180 dp at
     * density 3.0 gives 540 + 0.5, which truncates to 540. refreshPage uses it to size the date
     * theme text.
     */
    public int dpToPx(Context context, float f) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((f * density) + 0.5f);
    }

    /**
     * Starts as an empty instance, so member calls before the profile arrives do not hit a null
     * field; it is replaced with the parsed profile when request 111 succeeds.
     */
    private PersonalHome personalHome = new PersonalHome();
    private CacheStore<ConcurrentHashMap<String, Object>> holder = new CacheStore<>();
    /**
     * Target user's id, read from the "othersHome_userId" preference in onCreate. It is sent with
     * every follow, block, report and profile request, and shown as the user id text.
     */
    private Long userId;
    /**
     * Voice-call session data, parsed from a 331 reply when the call connects, or from a 110 state
     * reply.
     */
    private Agora agoraInfo;
    private View backLayout;
    private View moreButton;
    /**
     * The fields ending in 1 and 2 hold matching views in the two title areas that initViews
     * cross-fades; refreshPage writes the same data into both.
     */
    private TextView nicknameTx1;
    private TextView nicknameTx2;
    private SimpleDraweeView headImage1;
    private SimpleDraweeView headImage2;

    private TextView manTx1;
    private TextView manTx2;
    private TextView womanTx1;
    private TextView womanTx2;
    private TextView occupationTx;
    private TextView occupationTx1;
    private TextView occupationTx2;
    private TextView followsCountTx;
    private TextView fansCountTx;
    private TextView signatureTx;
    private TextView attendTx;
    private View actionLayout;

    private LinearLayout fansLayout;
    private LinearLayout followsLayout;
    private LinearLayout pictureWallLayout;

    private SimpleDraweeView pic1;
    private ImageView picPlayIcon1;
    private SimpleDraweeView pic2;
    private ImageView picPlayIcon2;
    private SimpleDraweeView pic3;
    private ImageView picPlayIcon3;
    private RelativeLayout pictureWallPlaceholder;

    private TextView userIdTx;
    private TextView maritalStatusTx;
    private TextView interestTx;
    private TextView heightWeightTx;

    private LinearLayout dateLayout;
    private LinearLayout datePlaceholderLayout;
    private View dateMoreButton;
    private ImageView dateTypeIcon;
    private TextView dateTypeTx;
    private TextView themeTx;
    private TextView payTypeTx;
    private TextView datetimeTx;
    private TextView addressTx;
    private LinearLayout dynamicLayout;
    private LinearLayout noDynamicLayout;
    private View dynamicMoreButton;
    private View wantGoMoreButton;
    private LinearLayout wantGoLayout;
    private LinearLayout noWantGoLayout;
    private LinearLayout chatLayout;
    private TextView voiceCallButton;
    private TextView sayHelloButton;

    /**
     * Owner of the profile, taken from personalHome on a successful 111 reply and assigned nowhere
     * else. It stays null until then, and refreshPage draws nothing while it is null.
     */
    private User user;
    /**
     * Full want-go list from request 121. While it is null, refreshPage shows only the single
     * want-go item inside personalHome.
     */
    private Vector<WantGo> wantGoList;
    /**
     * Date payment dialog; onResume recomputes its price and deduction panel only while it is
     * showing.
     */
    private InfoDialog dateDialog;

    /**
     * Target's sex as an int, copied from user on the 111 reply and passed to WantGoActivity.
     */
    private int userSex;
    /**
     * Page of the target's dynamics from request 120. While it is null, refreshPage shows only the
     * latest dynamic carried by personalHome.
     */
    private PageList<Dynamic> dynamicPage;
    /**
     * Relation map for the target, reloaded from MessageRelationHelper inside the message-send
     * callbacks.
     */
    private ConcurrentHashMap<String, Object> contactInfo;
    private Handler handler;

    /**
     * Amount the date dialog will charge. It equals fullPrice, or fullPrice minus deductionAmount
     * when the deduction box is selected. For example, 100 and 20 give 80.
     */
    private long payPrice;
    /**
     * Undiscounted date price in whole units, parsed from the formatted datePrice.
     */
    private long fullPrice;
    /**
     * Largest deduction available for the current date price.
     */
    private long deductionAmount;
    /**
     * Deduction actually applied: 0 when the box is unselected, deductionAmount when it is
     * selected.
     */
    private long deductedAmount;


    /**
     * Date type to color resource id, filled by initDateTypeColors before the first refreshPage.
     */
    private HashMap<Integer, Integer> dateTypeColors;
    /**
     * Stays true in the shown code, so every agreed date (reply 119) reports an event through
     * MobclickEventUtil.
     */
    private boolean shouldRefresh = true;
    /**
     * Result intent; the branches that set "isQAOver" or "removeBlack" decide whether finish sets
     * a result.
     */
    Intent intent = new Intent();
    private View titleView1;
    private View titleView2;

    /**
     * On message 33 it records an event and needs both personalHome and user to be loaded. It then
     * stores this user as MyApplication.giveUser and empties MyApplication.giveGoods before
     * opening the mall. onRestart later reads those two globals to merge in the gifts bought
     * there.
     */
    public class ShopHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Any other message code is ignored.
            if (msg.what == 33) {
                MobclickAgent.onEvent(getSelf(), "yonghu_zhuye_daoju_o1");
                if (personalHome == null || user == null) {
                    showToast2("请刷新页面");
                    return;
                }

                // The mall screen reads these globals; onRestart checks giveUser against userId
                // before using giveGoods.
                MyApplication.giveUser = user;
                MyApplication.giveGoods = new Vector();
                startActivity2(MallActivity.class);
            }
        }
    }


    /**
     * Order matters here. The login check comes first because later steps read MyApplication.user.
     * initViews and initDateTypeColors must run before any refreshPage, which writes to the views
     * and reads the color map.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_user_others_home);
        // Without a logged-in user, it opens login with this class as the target and stops.
        if (MyApplication.user == null) {
            Navigator.toLogin(getSelf(), OthersHomeActivity.class);
            finish();
            return;
        }
        // loadAppLong returns a Long, so a missing id is a null that the next check allows for.
        userId = SharedPrefsUtil.loadAppLong("othersHome_userId");
        // Viewing one's own id redirects to the own-home screen instead.
        if (userId != null && MyApplication.user.getUserId() == userId.longValue()) {
            startActivity2(MeHomeActivity.class);
            finish();
            return;
        }
        handler = new ShopHandler();
        initViews();
        initDateTypeColors();
        // The loading dialog closes at the top of onResponse, whatever the reply is.
        showLoadingDialog(null);
        // Request type 111 loads the profile; its reply fills personalHome and user.
        ApiRequest.getOthersHome(userId).execute(getSelf(),
                111,
                "others_home_" + MyApplication.getUserId_2());
        // user is still null here, so this call returns at once; the page is drawn when reply 111
        // arrives.
        refreshPage();

        AppEventTracker.enterOthersHome();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records a page-view event on every resume, not only the first.
        MobclickAgent.onEvent(getSelf(), "yonghu_zhuye_01");

        // Recomputes pay or recharge from the current gold-coin balance, which may have changed
        // while another screen was in front.
        if (dateDialog != null && dateDialog.isShowing()) {
            refreshDeductionPanel();
        }
    }

    /**
     * After returning from the mall, this merges newly given gifts into the gift list without
     * reloading the profile. It runs only when giveGoods is non-empty and giveUser is this
     * profile's owner, so gifts given to someone else are left alone.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (personalHome != null && MyApplication.giveGoods != null && MyApplication.giveGoods.size() > 0 && MyApplication.giveUser != null && userId != null && userId.longValue() == MyApplication.giveUser.getUserId().longValue()) {

            // newest gifts first, then the gifts already shown
            List<String> giftList = new ArrayList();
            // Walks giveGoods from last to first. For example, goods [A, B] with existing images
            // [X] produce [B, A, X].
            for (int i = 0; i < MyApplication.giveGoods.size(); i++) {
                giftList.add(MyApplication.giveGoods.get(MyApplication.giveGoods.size() - 1 - i).getImage());
            }
            if (personalHome.getGiftImages() != null && personalHome.getGiftImages().length > 0) {
                for (int i = 0; i < personalHome.getGiftImages().length; i++) {
                    giftList.add(personalHome.getGiftImages()[i]);
                }
            }
            // Copies the list into the String[] that setGiftImages takes.
            String[] giftS = new String[giftList.size()];
            for (int i = 0; i < giftList.size(); i++) {
                giftS[i] = ((String) giftList.get(i));
            }
            personalHome.setGiftImages(giftS);
            // The gift count grows by the number of new goods, for example 5 + 2 = 7; getGiftCount
            // must not be null here.
            personalHome.setGiftCount(Integer.valueOf(personalHome.getGiftCount().intValue() + MyApplication.giveGoods.size()));

            // Clearing the globals stops a later restart from adding the same gifts twice.
            MyApplication.giveUser = null;
            MyApplication.giveGoods = new Vector();

            refreshPage();
        }
    }

    /**
     * Builds a new popup each time it opens, so the block label matches the current black state.
     * Block sends request 115, unblock sends 116 and report sends 117, each after closing the
     * popup. The caller has already checked that getBlackState is not null.
     */
    private PopupWindow createMorePopup() {
        View viewPopup = LayoutInflater.from(getSelf()).inflate(R.layout.yh_user_othershome_pop, null, false);

        // -2 is WRAP_CONTENT for both width and height; the true value makes the popup focusable.
        final PopupWindow popupWindow = new PopupWindow(viewPopup, -2, -2, true);
        LinearLayout blockLayout = (LinearLayout) viewPopup.findViewById(R.id.user_othershome_pop_block_ll);
        LinearLayout reportLayout = (LinearLayout) viewPopup.findViewById(R.id.user_othershome_pop_report_ll);
        TextView blockText = (TextView) viewPopup.findViewById(R.id.user_othershome_pop_block_tx);

        // A black state of 0 offers blocking; any other value offers unblocking.
        if (personalHome.getBlackState() == 0) {
            blockText.setText("拉黑");
        } else {
            blockText.setText("取消拉黑");
        }
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
            }

        });
        blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // Reads the black state at click time, so it follows any change since the popup
                // was built.
                if (personalHome.getBlackState() == 0) {
                    showLoadingDialog("addBlack");
                    ApiRequest.addBlack(userId).execute(getSelf(),
                            115, "addBlack");
                } else {
                    showLoadingDialog("cancelBlack");
                    ApiRequest.cancelBlack(userId).execute(getSelf(),
                            116, "cancelBlack");
                }


            }
        });
        reportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                showLoadingDialog("impeach");
                ApiRequest.impeach(userId).execute(getSelf(),
                        117, "impeach");
            }
        });

        return popupWindow;
    }

    /**
     * Binds every view field once and registers this activity as the click listener. onClick
     * switches on the view id, so any view listed here needs a case there to do anything.
     */
    private void initViews() {
        ListenerScrollView scrollView = (ListenerScrollView) findViewById(R.id.scroll_view);

        titleView1 = findViewById(R.id.user_others_home_top_main_title1);
        titleView2 = findViewById(R.id.user_others_home_top_main_title2);
        titleView2 = findViewById(R.id.user_others_home_top_main_title2);
        actionLayout = findViewById(R.id.user_others_home_action_ly1);
        backLayout = findViewById(R.id.user_others_home_back_ly1);
        moreButton = findViewById(R.id.user_others_home_top_main_more_img_rl1);
        nicknameTx1 = (TextView) findViewById(R.id.user_others_home_nickname_tx1);
        nicknameTx2 = (TextView) findViewById(R.id.user_others_home_nickname_tx2);
        headImage1 = (SimpleDraweeView) findViewById(R.id.user_others_home_personal_detail_head_iv1);
        headImage2 = (SimpleDraweeView) findViewById(R.id.user_others_home_personal_detail_head_iv2);
        manTx1 = (TextView) findViewById(R.id.user_others_home_man_ly1);
        manTx2 = (TextView) findViewById(R.id.user_others_home_man_ly2);
        womanTx1 = (TextView) findViewById(R.id.user_others_home_woman_ly1);
        womanTx2 = (TextView) findViewById(R.id.user_others_home_woman_ly2);
        occupationTx1 = (TextView) findViewById(R.id.user_others_home_occupation_text1);
        occupationTx2 = (TextView) findViewById(R.id.user_others_home_occupation_text2);
        followsCountTx = (TextView) findViewById(R.id.user_others_home_follows_no_tx);
        fansCountTx = (TextView) findViewById(R.id.user_others_home_fans_no_tx);
        signatureTx = (TextView) findViewById(R.id.user_others_home_signature_tx);
        attendTx = (TextView) findViewById(R.id.user_others_home_attend_img);
        pictureWallLayout = (LinearLayout) findViewById(R.id.user_others_home_personal_picture_wall_ll);
        pictureWallPlaceholder = (RelativeLayout) findViewById(R.id.user_others_home_picture_wall_pt_rl);

        userIdTx = (TextView) findViewById(R.id.user_others_home_user_id_tx);
        heightWeightTx = (TextView) findViewById(R.id.user_others_home_height_weight_text);
        maritalStatusTx = (TextView) findViewById(R.id.user_others_home_marital_status_text);
        interestTx = (TextView) findViewById(R.id.user_others_home_interest_text);
        occupationTx = (TextView) findViewById(R.id.user_others_home_occupation_text);
        dateLayout = (LinearLayout) findViewById(R.id.user_others_home_date_rl);
        dateMoreButton = findViewById(R.id.user_others_home_date_more);
        dateTypeIcon = (ImageView) findViewById(R.id.user_others_home_date_type_iv);
        dateTypeTx = (TextView) findViewById(R.id.user_others_home_date_type_tx);

        wantGoLayout = (LinearLayout) findViewById(R.id.user_others_home_want_go_ll);
        noWantGoLayout = (LinearLayout) findViewById(R.id.user_others_home_no_want_go_ll);
        noDynamicLayout = (LinearLayout) findViewById(R.id.user_others_home_no_dynamic_ly);
        wantGoMoreButton = findViewById(R.id.user_others_home_want_go_more);
        dynamicMoreButton = this.findViewById(R.id.user_others_home_dynamic_more);

        fansLayout = (LinearLayout) findViewById(R.id.user_others_home_fans_ly);
        followsLayout = (LinearLayout) findViewById(R.id.user_others_home_follows_ly);
        pic1 = (SimpleDraweeView) findViewById(R.id.user_others_home_pic_img1);
        picPlayIcon1 = (ImageView) findViewById(R.id.user_others_home_pic_play_img1);
        pic2 = (SimpleDraweeView) findViewById(R.id.user_others_home_pic_img2);
        picPlayIcon2 = (ImageView) findViewById(R.id.user_others_home_pic_play_img2);
        pic3 = (SimpleDraweeView) findViewById(R.id.user_others_home_pic_img3);
        picPlayIcon3 = (ImageView) findViewById(R.id.user_others_home_pic_play_img3);

        heightWeightTx = (TextView) findViewById(R.id.user_others_home_height_weight_text);
        themeTx = (TextView) findViewById(R.id.user_others_home_theme_tx);
        payTypeTx = (TextView) findViewById(R.id.user_others_home_pay_type_tx);
        datetimeTx = (TextView) findViewById(R.id.user_others_home_datetime_tx);
        addressTx = (TextView) findViewById(R.id.user_others_home_address_tx);
        datePlaceholderLayout = (LinearLayout) findViewById(R.id.user_others_home_date_pt_ly);
        dynamicLayout = (LinearLayout) findViewById(R.id.user_others_home_dynamic_ly);
        chatLayout = (LinearLayout) findViewById(R.id.user_others_home_chat_ly);
        voiceCallButton = (TextView) findViewById(R.id.user_others_home_chat_voice_call_ll);
        sayHelloButton = (TextView) findViewById(R.id.user_others_home_chat_say_hello_ly);

        backLayout.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        dateMoreButton.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        followsLayout.setOnClickListener(this);
        attendTx.setOnClickListener(this);
        wantGoMoreButton.setOnClickListener(this);
        wantGoMoreButton.setOnClickListener(this);
        pictureWallLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        wantGoLayout.setOnClickListener(this);
        dynamicMoreButton.setOnClickListener(this);
        dynamicLayout.setOnClickListener(this);
        chatLayout.setOnClickListener(this);
        // These two buttons receive a ClickDelegate built with this activity and 1000 in place of
        // direct registration; onClick still handles them by id.
        voiceCallButton.setOnClickListener(new ClickDelegate(this, 1000));
        sayHelloButton.setOnClickListener(new ClickDelegate(this, 1000));
        headImage1.setOnClickListener(this);
        headImage2.setOnClickListener(this);
        // View.setAlpha exists only from Honeycomb, so the fade is skipped on older versions; the
        // second title starts fully transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            titleView2.setAlpha(0.0f);
        }
        // cross-fade the two title bars while scrolling
        scrollView.setOnScrollListener(new ListenerScrollView.OnScrollListener() {
            @Override
            public void onScroll(int scrollY) {
                // The fade spans 249 dp of scrolling; past that, only the second title shows.
                int ss = ImageUrlUtils.dpToPx(OthersHomeActivity.this, 249);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    if (scrollY >= ss) {
                        titleView1.setAlpha(0.0f);
                        titleView2.setAlpha(1.0f);
                    } else {
                        // The two alphas always add up to 1. For example, with ss = 500 and
                        // scrollY = 125, title 1 is at 0.75 and title 2 at 0.25.
                        titleView1.setAlpha(1.0f - (1.0f * scrollY / ss));
                        titleView2.setAlpha((1.0f * scrollY / ss));
                    }
                }

            }
        });
    }

    /**
     * Needs dateDialog to be non-null. It derives the deduction and the full price from the
     * current datePrice and shows them in the dialog. It resets payPrice to the full price, then
     * reapplies the checkbox state kept in iconImg's tag.
     */
    private void refreshDeductionPanel() {

        deductionAmount = ImageUrlUtils.toLongAmount(Double.valueOf(personalHome.getDatePrice()));

        // Long.parseLong throws if formatAmount returns anything other than plain digits, such as
        // a decimal point.
        fullPrice = Long.parseLong(ImageUrlUtils.formatAmount(personalHome.getDatePrice()));
        // The subtitle takes two values: ten times the deduction, then the deduction itself. For
        // example, a deduction of 5 fills in "50" and "5".
        dateDialog.subTitleTx.setText(ImageUrlUtils.formatString(getSelf(),
                new String[]{(deductionAmount * 10L) + "", deductionAmount + ""},
                R.string.reply_date_deductible_desc));
        payPrice = fullPrice;
        dateDialog.noticeTx.setText(ImageUrlUtils.formatString(getSelf(),
                new String[]{fullPrice + ""}, R.string.agree_date_novip_num));

        updateDeductionState(dateDialog.iconImg.getTag());
    }

    /**
     * The tag is "unselected" or "selected". Any other tag leaves payPrice as the caller set it.
     * The gold-coin balance then decides whether the action button pays or sends the user to
     * recharge. For example, a full price of 100, a deduction of 20, the box selected and 85 coins
     * give a price of 80, so the button pays.
     */
    private void updateDeductionState(Object tag) {
        // A tag that is not a String throws ClassCastException on this cast.
        String flag = (String) tag;
        if (TextUtils.equals(flag, "unselected")) {
            payPrice = fullPrice;
            deductedAmount = (0L);
            dateDialog.iconImg
                    .setImageResource(R.drawable.deduction_box);
            dateDialog.titleTx.setText(payPrice + "金币");
        } else if (TextUtils.equals(flag, "selected")) {
            payPrice = fullPrice - deductionAmount;
            deductedAmount = (deductionAmount);
            dateDialog.iconImg
                    .setImageResource(R.drawable.deduction_box_selct);
            dateDialog.titleTx.setText(payPrice + "金币");
        }

        // Sets the title even when the tag matched neither value, so it always shows the final
        // payPrice.
        dateDialog.titleTx.setText(payPrice + "金币");
        // The balance goes through the same formatAmount and parse as fullPrice, so both values
        // share a unit.
        long fc = Long.parseLong(ImageUrlUtils.formatAmount(MyApplication.user.getGoldCoin().doubleValue()));
        // The button tag "pay" or "charge" records which action the dialog's button stands for.
        if (fc >= payPrice) {
            dateDialog.contentTx.setVisibility(View.GONE);
            dateDialog.actionBtn.setText("确认支付");
            dateDialog.actionBtn.setTag("pay");
        } else {
            dateDialog.contentTx.setVisibility(View.VISIBLE);
            dateDialog.actionBtn.setText("充值支付");
            dateDialog.actionBtn.setTag("charge");
        }
    }


    /**
     * Handles every request issued by this screen; requestType is the number passed to execute. A
     * ret of 0 means success in every branch, and most failures show the server's "msg" text.
     */
    @Override
    public void onResponse(ApiResponse response, int requestType) {
        super.onResponse(response, requestType);
        dismissDialog();
        // optInt returns 0 when "ret" is missing, so such a reply goes down the success path.
        int ret = response.getJson().optInt("ret");
        switch (requestType) {
            case 111: {
                if (ret == 0) {
                    JSONObject object = response.getJson();
                    personalHome = ResponseParser.parsePersonalHome(object);
                    user = personalHome.getUser();
                    // When both the viewer and the target have sex 1 (shown with the man badge in
                    // refreshPage), the page refuses to open and closes.
                    if (MyApplication.user.getSex() == 1 && user.getSex() == 1) {
                        showToast2("你无权查看对方空间");
                        finish();
                        return;
                    }
                    // Stores the nickname and avatar in UserInfoDao as a RongIM UserInfo under the
                    // target's id.
                    UserInfoDao.saveUserInfo(new UserInfo(userId + "", user
                            .getNickname(), Uri.parse(user.getHeadUrl())));
                    // The chat bar and call button become visible only here and in reply 119, once
                    // a profile has loaded.
                    updateVoiceCallButton(personalHome.getReplyNum());
                    userSex = user.getSex().intValue();
                    // The audit flags come from the nested "user" object; optInt makes a missing
                    // flag read as 0.
                    JSONObject userAudit = object.optJSONObject("user");
                    if (userAudit != null) {
                        personalHome.setHeadImgAudit(userAudit.optInt("headimg_audit"));
                        personalHome.setPersonalDataAudit(userAudit.optInt("personaldata_audit"));
                    }
                    refreshPage();
                } else {
                    showToast2(response.getJson().optString("msg"));
                }
                break;
            }

            case 112: {
                if (ret == 0) {
                    showToast2("发送成功");
                } else {
                    showToast2(response.getJson().optString("msg"));
                }
                break;
            }

            case 113: {
                if (ret == 0) {
                    // Sets the follow state to 1 and adds 1 to the fan count locally, without
                    // reloading, so the counter updates at once.
                    personalHome.setFollowState(Integer.valueOf(1));
                    user.setFansCount(Integer.valueOf(user.getFansCount().intValue() + 1));

                    refreshPage();
                    showToast2("关注成功");
                    // refreshPage has already set this label from the new state; this sets it
                    // again.
                    attendTx.setText("已关注");


                } else {
                    showToast2(response.getJson().optString("msg"));
                }
                break;
            }

            case 114: {
                if (ret == 0) {
                    // Reverses the follow locally: state 0 and one fewer fan.
                    personalHome.setFollowState(Integer.valueOf(0));
                    user.setFansCount(Integer.valueOf(user.getFansCount().intValue() - 1));
                    refreshPage();
                    showToast2("取消成功");
                    attendTx.setText("+关注");

                } else {
                    showToast2(response.getJson().optString("msg"));
                }

                break;
            }

            case 118: {
                if (ret == 0) {
                    // isQAOver makes finish return a result. Setting sayHelloState to 0 makes
                    // updateSayHelloButton show the greeted state.
                    intent.putExtra("isQAOver", true);
                    user.setSayHelloState(0);
                    // The reply carries the greeting content, extra data and next step that
                    // sendGreetMessage posts through RongIM.
                    sendGreetMessage(ResponseParser.parseGreet(response.getJson()));


                    AppEventTracker.sayHelloSent();
                } else {
                    showToast2(response.getJson().optString("msg"));
                }
                break;
            }

            case 115: {
                if (ret == 0) {
                    // Putting false here means blocking right after an unblock clears the earlier
                    // unblock flag, so finish sets no result for it unless isQAOver is set.
                    personalHome.setBlackState(Integer.valueOf(1));

                    intent.putExtra("removeBlack", false);
                    showToast2("拉黑成功");
                } else {
                    showToast2(response.getJson().optString("msg"));
                }

                break;
            }

            case 116: {
                if (ret == 0) {
                    personalHome.setBlackState(Integer.valueOf(0));

                    // A successful unblock makes finish return a result.
                    intent.putExtra("removeBlack", true);
                    showToast2("取消成功");
                } else {
                    showToast2(response.getJson().optString("msg"));
                }
                break;
            }

            case 117: {
                if (ret == 0) {
                    showToast2("举报成功");
                } else {
                    showToast2(response.getJson().optString("msg"));
                }

                break;
            }

            case 119: {

                JSONObject object = response.getJson();
                int type = object.optInt("ret");
                if (type == 0) {
                    showToast2("已同意约会");
                    // Clears the pending date application so later renders no longer show it, then
                    // re-evaluates the call button.
                    personalHome.setDateApplyId(0L);
                    personalHome.setDateApplyTime(0L);
                    personalHome.setDatePrice(0.0D);
                    updateVoiceCallButton(0L);
                    if ((dateDialog != null) && (dateDialog.isShowing())) {
                        dateDialog.dismiss();
                    }
                    // The agreed-date count only grows when the limit is not -1.
                    if (MyApplication.dataConfig.getAgreeDateLimit() != -1) {
                        MyApplication.dataConfig.setAgreeDateCount(MyApplication.dataConfig.getAgreeDateCount() + 1);

                    }
                    if (shouldRefresh) {
                        MobclickEventUtil.reportDateDetail();
                    }

                    // Takes the new balances from the reply's "coin" and "fcoin" fields.
                    MyApplication.refreshCurrentBalance(
                            Double.valueOf(object.optDouble("coin")),
                            Double.valueOf(object.optDouble("fcoin")));

                    // Sends the agreement message after the local state is updated; its callback
                    // only touches the relation store.
                    sendAgreeDateMessage();
                } else {
                    showToast2(object.optString("msg"));
                }

                break;
            }

            case 120: {
                if (response.getJson().optInt("ret") == 0) {
                    // Replaces the dynamics page; refreshPage then rebuilds the dynamics list from
                    // it.
                    dynamicPage = ResponseParser.parseDynamicList(response.getJson());
                    refreshPage();
                } else {
                    showToast2(response.getString("msg"));
                }
                break;
            }

            case 121: {
                if (response.getJson().optInt("ret") == 0) {
                    // Replaces the want-go list; refreshPage then rebuilds up to three want-go
                    // items from it.
                    wantGoList = ResponseParser.parseWantGoList(response.getJson());
                    refreshPage();
                } else {
                    showToast2(response.getString("msg"));
                }
                break;
            }
            case 331: {
                // The dialog was already dismissed above; this second call repeats it.
                dismissDialog();
                JSONObject object = response.getJson();
                if (object.optInt("ret") == 0) {
                    // An agora_operation of 1 means the call is connecting; any other value is
                    // treated as busy.
                    int state = object.optInt("agora_operation");

                    if (state == 1) {
                        AppEventTracker.callConnecting();
                        agoraInfo = ResponseParser.parseAgora(response.getJson());
                        // A call whose caller and callee accounts match stops here, before the
                        // activity opens and before the balance refresh below.
                        if (TextUtils.equals(agoraInfo.getCallerAccount(), agoraInfo.getCalleeAccount())) {
                            showToast2("不能呼叫自己");
                            return;
                        }

                        this.user.setCallState(1);
                        // Extras are passed as alternating key and value entries: user, call data,
                        // delay flag and signaling code 1002.
                        startActivityWithExtra(ChatSingleCallActivity.class, new Object[]{"showCallUserInfo", this.user, "showCallAgoraInfo", agoraInfo, "bool_audio_talk_delay", Boolean.valueOf(false), "key_signaling", Integer.valueOf(1002)});
                    } else {
                        AppEventTracker.callBusy();
                        String content = object.optString("msg");
                        if (TextUtils.isEmpty(content)) {
                            content = "对方正忙，请稍后再拨!";
                        }
                        showToast2(content);
                    }

                    // Updates the fcoin and ccoin balances from the reply; passing null for the
                    // first balance means this call does not supply a value for it.
                    MyApplication.refreshCurrentBalance((Double) null, object.optDouble("fcoin"), object.optDouble("ccoin"));
                } else {
                    showToast2("当前通话出现异常,请稍后重试");

                    // After a failed call request, it reports the call state with the current time
                    // as request 110.
                    ApiRequest.requestAgoraState(2, 4, System.currentTimeMillis(), 0, 0).execute(getSelf(), 110, "requestAgoraState");



                }
                break;
            }

            case 110: {
                JSONObject object = response.getJson();
                if (object.optInt("ret") == 0) {
                    // Parses the service state and refreshes balances from the "user_" fields; a
                    // failed 110 reply is ignored.
                    agoraInfo = ResponseParser.parseAgoraState(response.getJson());
                    Logger.d("add", "Service_state=" + agoraInfo.getServiceState().intValue());

                    MyApplication.refreshCurrentBalance((Double) null, object.optDouble("user_fcoin"), object.optDouble("user_ccoin"));
                }
                break;
            }

        }

    }


    /**
     * Posts the agreement text with JSON extra data to the target's private conversation. On
     * success it sets a preference flag and updates the relation. A contact state of "1" or "2" is
     * left as it is; any other state becomes "1". Send errors are ignored.
     */
    protected void sendAgreeDateMessage() {
        TextMessage sendMessage = TextMessage.obtain("Hi！我同意了你的应约哦~我们交换一下联系方式吧！");
        sendMessage.setExtra(buildAgreeExtra());
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, user.getUserId() + "", sendMessage, null, null, new RongIMClient.SendMessageCallback() {

            @Override
            public void onSuccess(Integer integer) {
                SharedPrefsUtil.saveAppBoolean("fresh_feel_click_agree_date_op", true);
                contactInfo = MessageRelationHelper.getRelationMap(user.getUserId() + "");
                // getRelationMap may return null here, in which case there is no stored state.
                String state = contactInfo == null ? null : (String) contactInfo.get("contact_state");
                if ((TextUtils.equals(state, "1")) || (TextUtils.equals(state, "2"))) {
                    // The null arguments leave those relation fields as they are; only sex and the
                    // two boolean flags are written.
                    MessageRelationHelper.saveRelation(user.getUserId() + "", null, null, null, null, user.getSex() + "", Boolean.valueOf(false), Boolean.valueOf(true), null);
                } else {
                    MessageRelationHelper.saveRelation(user.getUserId() + "", "1", null, null, null, user.getSex() + "", Boolean.valueOf(false), Boolean.valueOf(true), null);
                }
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
            }
        }, null);
    }

    /**
     * Builds extra data such as {"extratype":"agree_date","date_id":"42"}; the date id is stored
     * as a string. If put throws, whatever was added before the exception is returned.
     */
    private String buildAgreeExtra() {
        JSONObject json = new JSONObject();
        try {
            json.put("extratype", "agree_date");
            json.put("date_id", personalHome.getDateId() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private void updateVoiceCallButton(long reply_num) {
        // 0 and 8 are View.VISIBLE and View.GONE. The chat bar and hello button always become
        // visible.
        chatLayout.setVisibility(0);
        sayHelloButton.setVisibility(0);
        // The call button shows, with drawable level 1, only when calling is enabled and the
        // viewer is an actual VIP; otherwise it gets level 2 and is hidden. The background must be
        // a LevelListDrawable, or the cast throws.
        if ((AgoraCallHelper.isCallButtonEnabled()) && (MyApplication.isActualVip())) {
            ((LevelListDrawable) voiceCallButton.getBackground()).setLevel(1);
            voiceCallButton.setVisibility(0);
        } else {
            ((LevelListDrawable) voiceCallButton.getBackground()).setLevel(2);
            voiceCallButton.setVisibility(8);
        }
    }

    /**
     * Posts the greeting returned by request 118 to the target. On success it records a preference
     * flag, creates or updates the relation with defaults for missing values, and marks the
     * relation type as 1. It then checks the latest messages to decide whether the new
     * conversation stays in the list. A send failure only shows a toast.
     */
    protected void sendGreetMessage(Greet greet) {
        greet.getGreetType();
        // Captured as final so the callback can read it later.
        final Integer nextStep = greet.getNextStep();
        TextMessage sendMessage = TextMessage.obtain(greet.getContent());
        sendMessage.setExtra(greet.getExtra());
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, user.getUserId() + "", sendMessage, null, null, new RongIMClient.SendMessageCallback() {

            @Override
            public void onSuccess(Integer integer) {
                SharedPrefsUtil.saveAppBoolean("fresh_feel_is_say_hello_op", true);
                contactInfo = MessageRelationHelper.getRelationMap(user.getUserId() + "");
                if (contactInfo == null) {
                    contactInfo = new ConcurrentHashMap();
                    // Defaults when a field is null: online state "3", next step "2", sex "2".
                    contactInfo.put("other_user_online", user.getOnlineState() == null ? "3" : user.getOnlineState() + "");
                    contactInfo.put("contact_state", "0");
                    contactInfo.put("next_step", nextStep == null ? "2" : nextStep + "");
                    contactInfo.put("is_active", true);
                    contactInfo.put("other_user_sex", user.getSex() == null ? "2" : user.getSex() + "");
                    MessageRelationHelper.putRelationMap(user.getUserId() + "", contactInfo);
                } else {
                    // An existing relation is updated in place; the null arguments leave those
                    // fields as they are.
                    MessageRelationHelper.saveRelation(user.getUserId() + "", null, nextStep == null ? "2" : nextStep + "", Boolean.valueOf(true), user.getOnlineState() == null ? "3" : user.getOnlineState() + "", user.getSex() == null ? "2" : user.getSex() + "", null, null, null);
                }

                MessageRelationHelper.saveRelationType(user.getUserId() + "", Integer.valueOf(1));
                // Asks for up to two messages, which is enough to tell whether the greeting is the
                // only one.
                RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, user.getUserId() + "", 2, new RongIMClient.ResultCallback<List<Message>>() {


                    @Override
                    public void onSuccess(List<Message> messages) {
                        boolean enableAgreenDate = false;
                        if ((messages == null) || (messages.size() <= 1)) {
                            // only the greeting exists, keep it out of the conversation list
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    RongIM.getInstance()
                                            .removeConversation(Conversation.ConversationType.PRIVATE, user.getUserId() + "", null);
                                }
                            });
                        } else {
                            enableAgreenDate = true;
                        }
                        // Always passes true as the second value, so the button switches to the
                        // greeted state on this path.
                        updateSayHelloButton(enableAgreenDate, true);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // On lookup failure the button still switches to the greeted state.
                        updateSayHelloButton(true, true);
                    }
                });
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                showToast2("打招呼失败，再试试吧");
            }
        }, null);

    }

    /**
     * Needs user and its sayHelloState to be loaded; intValue throws if the state is null. The
     * reply comes back as 118.
     */
    protected void requestSayHelloInfo() {
        showLoadingDialog(null);
        ApiRequest.getSayHelloInfo(user.getUserId() + "", user.getSex() + "", user.getSayHelloState().intValue()).execute(getSelf(), 118, "obtain_sayHello_info");
    }

    /**
     * Redraws the whole page from personalHome, user, dynamicPage and wantGoList, so any handler
     * can call it after changing state. Text fields are written only when their value is present,
     * so a missing value keeps whatever an earlier render or the layout put there. It ends by
     * starting the asynchronous say-hello check.
     */
    void refreshPage() {
        if (personalHome == null || user == null) {
            return;
        }

        headImage1.setImageURI(ImageUrlUtils.getFullUrl(personalHome.getUser().getHeadUrl()));
        headImage2.setImageURI(ImageUrlUtils.getFullUrl(personalHome.getUser().getHeadUrl()));
        nicknameTx1.setText(personalHome.getUser().getNickname());
        nicknameTx2.setText(personalHome.getUser().getNickname());
        // Sex 0 shows the woman badge with the age; any other value shows the man badge.
        if (personalHome.getUser().getSex() == 0) {
            womanTx1.setVisibility(View.VISIBLE);
            womanTx2.setVisibility(View.VISIBLE);
            manTx1.setVisibility(View.GONE);
            manTx2.setVisibility(View.GONE);
            womanTx1.setText(personalHome.getUser().getAge() + "");
            womanTx2.setText(personalHome.getUser().getAge() + "");
        } else {
            womanTx1.setVisibility(View.GONE);
            womanTx2.setVisibility(View.GONE);
            manTx1.setVisibility(View.VISIBLE);
            manTx2.setVisibility(View.VISIBLE);
            manTx1.setText(personalHome.getUser().getAge() + "");
            manTx2.setText(personalHome.getUser().getAge() + "");
        }

        // A null follow state leaves the label unchanged.
        if (personalHome.getFollowState() != null && personalHome.getFollowState() == 0) {
            attendTx.setText("+关注");
        } else if (personalHome.getFollowState() != null && personalHome.getFollowState() == 1) {
            attendTx.setText("已关注");
        }
        if (!TextUtils.isEmpty(personalHome.getUser().getSignature())) {
            signatureTx.setText(personalHome.getUser().getSignature());
        }

        userIdTx.setText(userId + "");
        // Values 1 to 5 map to single, dating, married, divorced and private; any other value
        // leaves the text unchanged.
        if (user.getMaritalStatus() != null) {
            switch (user.getMaritalStatus()) {
                case 1:
                    maritalStatusTx.setText("单身");
                    break;
                case 2:
                    maritalStatusTx.setText("恋爱");
                    break;
                case 3:
                    maritalStatusTx.setText("已婚");
                    break;
                case 4:
                    maritalStatusTx.setText("离异");
                    break;
                case 5:
                    maritalStatusTx.setText("保密");
                    break;
            }
        }

        // Shown only when both values exist. For example, 170 and 55 become "170cm，55kg".
        if (user.getHeight() != null && user.getWeight() != null) {
            heightWeightTx.setText(user.getHeight() + "cm，" + user.getWeight() + "kg");
        }

        if (!TextUtils.isEmpty(user.getOccupation())) {
            occupationTx.setText(user.getOccupation());
            occupationTx1.setText(user.getOccupation());
            occupationTx2.setText(user.getOccupation());
        }

        if (!TextUtils.isEmpty(user.getInterest())) {
            interestTx.setText(user.getInterest());
        }


        Integer numDate = personalHome.getDateCount();
        // The date card needs both a date and a positive date count; otherwise the placeholder
        // shows.
        if ((personalHome.getDate() != null) && (numDate != null) && (numDate > 0)) {
            dateLayout.setVisibility(View.VISIBLE);
            dateMoreButton.setVisibility(View.VISIBLE);
            datePlaceholderLayout.setVisibility(View.GONE);

            themeTx.setText(personalHome.getDate().getTheme());
            // The date part uses the "MM月dd日" pattern. Time types 1 to 5 append a fixed suffix,
            // type 0 adds an "HH:mm" time, and any other type leaves the text unchanged.
            String date = DateFormatUtils.format(personalHome.getDate().getDateTime(), "MM月dd日", null);
            if (personalHome.getDate().getTimeType() == 1) {
                datetimeTx.setText(date + " 时间随意");
            } else if (personalHome.getDate().getTimeType() == 2) {
                datetimeTx.setText(date + "前有效");
            } else if (personalHome.getDate().getTimeType() == 3) {
                datetimeTx.setText(date + " 上午");
            } else if (personalHome.getDate().getTimeType() == 4) {
                datetimeTx.setText(date + " 下午");
            } else if (personalHome.getDate().getTimeType() == 5) {
                datetimeTx.setText(date + " 晚上");
            } else if (personalHome.getDate().getTimeType() == 0) {
                datetimeTx.setText(DateFormatUtils.format(personalHome.getDate().getDateTime(), "MM月dd日", "HH:mm"));
            }
            addressTx.setText(personalHome.getDate().getAddress());
            dateTypeTx.setText(personalHome.getDate().getTypeName());
            // A null date type falls back to 0; a type with no color entry, such as 12, uses the
            // color of type 0.
            int type = personalHome.getDate().getDateType() == null ? 0 : personalHome.getDate().getDateType();
            Integer color = dateTypeColors.get(Integer.valueOf(type));
            dateTypeTx.setTextColor(getResources().getColor(
                    (color == null ? dateTypeColors.get(Integer.valueOf(0)) : color).intValue()));
            // Unlike the color, the icon has no fallback: the type must be a key of
            // MyApplication.dateTypeMap.
            dateTypeIcon.setImageResource(MyApplication.dateTypeMap.get(Integer.valueOf(type))
                    .intValue());
            // Pay types 0, 1 and 2 map to my treat, your treat and split the bill; any other value
            // leaves the label unchanged.
            switch (personalHome.getDate().getPayType()) {
                case 0:
                    payTypeTx.setText("我请客");
                    break;
                case 1:
                    payTypeTx.setText("你请客");
                    break;
                case 2:
                    payTypeTx.setText("AA制");
                    break;

            }
            DisplayInfo info = MyApplication.phoneInfo;
            // Limits the theme to the screen width minus 180 dp so that it leaves room for the
            // other items on its row.
            themeTx.setMaxWidth(info.width - (dpToPx(getSelf(), 180)));
        } else {
            dateLayout.setVisibility(View.GONE);
            dateMoreButton.setVisibility(View.GONE);
            datePlaceholderLayout.setVisibility(View.VISIBLE);
        }
        if (personalHome.getLatestDynamic() == null) {
            dynamicLayout.setVisibility(View.GONE);
            noDynamicLayout.setVisibility(View.VISIBLE);
            dynamicMoreButton.setVisibility(View.GONE);
        } else {
            dynamicLayout.setVisibility(View.VISIBLE);
            noDynamicLayout.setVisibility(View.GONE);
            dynamicMoreButton.setVisibility(View.VISIBLE);
            // Once the full page is loaded, the list is rebuilt from it on every refresh.
            if (dynamicPage != null) {
                dynamicLayout.removeAllViews();
                Vector<Dynamic> dynamics = dynamicPage.getItems();
                if (dynamics != null && dynamics.size() != 0) {
                    // show at most three items
                    int dynamicSize = dynamics.size() >= 3 ? 2 : dynamics.size() - 1;
                    for (int i = 0; i <= dynamicSize; i++) {
                        View view = createDynamicItem(((Dynamic) dynamics.get(i)));
                        dynamicLayout.addView(view);
                    }
                }
            } else if (dynamicLayout.getChildCount() == 0) {
                View view = createDynamicItem(personalHome.getLatestDynamic());
                dynamicLayout.addView(view);
                loadMyDynamics();
            }

        }

        if (personalHome.getWantGo() != null) {
            wantGoLayout.setVisibility(View.VISIBLE);
            wantGoMoreButton.setVisibility(View.VISIBLE);
            noWantGoLayout.setVisibility(View.GONE);
            if (wantGoList != null) {
                wantGoLayout.removeAllViews();
                Vector<WantGo> wantGos = wantGoList;
                if (wantGos != null && wantGos.size() != 0) {
                    // Uses the same three-item limit as the dynamics list. For example, 2 entries
                    // draw indices 0 and 1.
                    int wantGoSize = wantGos.size() >= 3 ? 2 : wantGos.size() - 1;
                    for (int i = 0; i <= wantGoSize; i++) {
                        View view = createWantGoItem(((WantGo) wantGos.get(i)));
                        wantGoLayout.addView(view);
                    }
                }
            } else if (wantGoLayout.getChildCount() == 0) {
                View view = createWantGoItem(personalHome.getWantGo());
                wantGoLayout.addView(view);
                loadWantGoList();
            }
        } else {
            wantGoLayout.setVisibility(View.GONE);
            wantGoMoreButton.setVisibility(View.GONE);
            noWantGoLayout.setVisibility(View.VISIBLE);
        }

        // Hides all three slots first, so a shorter picture list does not leave earlier images
        // showing.
        pic1.setVisibility(View.GONE);
        pic2.setVisibility(View.GONE);
        pic3.setVisibility(View.GONE);
        picPlayIcon1.setVisibility(View.GONE);
        picPlayIcon2.setVisibility(View.GONE);
        picPlayIcon3.setVisibility(View.GONE);

        // Only the first three pictures are drawn; indices from 3 upward match no case. A picture
        // of type 1 also shows the play icon.
        if ((personalHome.getPics() != null) && (personalHome.getPics().size() > 0))
            for (int i = 0; i < personalHome.getPics().size(); i++) {
                pictureWallPlaceholder.setVisibility(View.GONE);
                switch (i) {
                    case 0:
                        pic1.setVisibility(View.VISIBLE);
                        pic1.setImageURI(Uri.parse(((Pic) personalHome.getPics().get(0)).getUrl()));

                        if (((Pic) personalHome.getPics().get(0)).getType() != 1) {
                            break;
                        }
                        picPlayIcon1.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        pic2.setVisibility(View.VISIBLE);
                        pic2.setImageURI(Uri.parse(((Pic) personalHome.getPics().get(1)).getUrl()));

                        if (((Pic) personalHome.getPics().get(1)).getType() != 1) {
                            break;
                        }
                        picPlayIcon2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        pic3.setVisibility(View.VISIBLE);
                        pic3.setImageURI(Uri.parse(((Pic) personalHome.getPics().get(2)).getUrl()));
                        if (((Pic) personalHome.getPics().get(2)).getType() != 1) {
                            break;
                        }
                        picPlayIcon3.setVisibility(View.VISIBLE);
                }

            }
        else {
            pictureWallPlaceholder.setVisibility(View.VISIBLE);
            pic1.setVisibility(View.GONE);
            pic2.setVisibility(View.GONE);
            pic3.setVisibility(View.GONE);
        }
        if (user != null) {
            fansCountTx.setText(user.getFansCount() + "");
            followsCountTx.setText(user.getFollowsCount() + "");
        }
        // The button state is set later, inside the RongIM callback.
        checkSayHelloState();
    }

    /**
     * Reads up to two recent messages in the private conversation. The hello counts as already
     * sent only when there is exactly one message, it is outgoing, and it is a text whose extra
     * JSON has extratype "sayhello". In every other case the button stays available.
     */
    private void checkSayHelloState() {
        RongIM.getInstance().getLatestMessages(
                Conversation.ConversationType.PRIVATE, user.getUserId() + "", 2,
                new RongIMClient.ResultCallback<List<Message>>() {

                    @Override
                    public void onSuccess(List<Message> messages) {
                        boolean isEnableContact = true;
                        boolean isAlreadySendSayHello = false;
                        // a single sent greeting means a hello was already said
                        if ((messages != null) && (messages.size() == 1)) {
                            Message m = (Message) messages.get(0);
                            if (m.getMessageDirection() == Message.MessageDirection.SEND) {
                                if ((m.getContent() instanceof TextMessage)) {
                                    TextMessage tm = (TextMessage) m.getContent();
                                    String extra = tm.getExtra();
                                    try {
                                        // A null extra makes JSONObject throw
                                        // NullPointerException, and invalid JSON throws
                                        // JSONException; both are caught and leave the default
                                        // state.
                                        JSONObject json = new JSONObject(extra);
                                        String type = json.optString("extratype");
                                        if (TextUtils.equals(type, "sayhello")) {
                                            isAlreadySendSayHello = true;
                                            isEnableContact = false;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } catch (NullPointerException e) {
                                        e.printStackTrace();
                                    }

                                }

                            }

                        }

                        updateSayHelloButton(isEnableContact, isAlreadySendSayHello);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // If the lookup fails, the button stays available.
                        updateSayHelloButton(true, false);
                    }
                });
    }

    /**
     * A loaded sayHelloState of 0 always wins and disables the button. Otherwise the second
     * argument decides. The tag stored here is what the click handler switches on: "say_hello"
     * sends request 118, and "already_say_hello" matches no branch there.
     */
    private void updateSayHelloButton(boolean isEnableContact,
                                      boolean isAlreadySendSayHello) {
        if ((user != null) && (user.getSayHelloState() != null) && (user.getSayHelloState() == 0)) {
            sayHelloButton.setText("已打招呼");
            sayHelloButton.setEnabled(false);
            sayHelloButton.setTag("already_say_hello");
            return;
        }
        if (isAlreadySendSayHello) {
            sayHelloButton.setText("已打招呼");
            sayHelloButton.setEnabled(false);
            sayHelloButton.setTag("already_say_hello");
        } else {
            sayHelloButton.setText("打招呼");
            sayHelloButton.setEnabled(true);
            sayHelloButton.setTag("say_hello");
        }
    }

    @Override
    public void onClick(View view) {
        // Many cases read personalHome or user, so most of them show a refresh toast instead of
        // acting when the profile is not loaded.
        switch (view.getId()) {
            case R.id.user_others_home_back_ly1:
                finish();
                break;
            case R.id.user_others_home_top_main_more_img_rl1:
                // The popup needs a black state to choose its label, so it is not built before the
                // profile loads.
                if ((personalHome == null) || (personalHome.getBlackState() == null)) {
                    showToast2("请刷新页面");
                    return;
                }
                PopupWindow pop = createMorePopup();
                pop.showAsDropDown(moreButton);
                break;
            case R.id.user_others_home_attend_img:
                MobclickAgent.onEvent(getSelf(), " yonghu_zhuye_guanzhu_01");

                // A follow state of 0 sends follow request 113. A state of 1 only makes the label
                // unclickable, so this branch sends no unfollow request.
                if ((personalHome != null) && (personalHome.getFollowState() != null) && (personalHome.getFollowState() == 0)) {
                    attendTx.setClickable(true);
                    showLoadingDialog("follow");
                    ApiRequest.follow(userId).execute(getSelf(), 113, "follow");
                } else if ((personalHome != null) && (personalHome.getFollowState() != null) && (personalHome.getFollowState() == 1)) {
                    attendTx.setClickable(false);
                } else {
                    showToast2("请刷新页面");
                }

                break;
            case R.id.user_others_home_personal_detail_head_iv1:
            case R.id.user_others_home_personal_detail_head_iv2:
                MobclickAgent.onEvent(getSelf(), "yonghu_zhuye_touxiang_01");
                // personalHome starts empty, so its user is checked before the avatar URLs are
                // built.
                if (personalHome.getUser() == null) {
                    showToast2("请检查网络状况，稍后再试!");
                    return;
                }
                Intent intent = new Intent(getSelf(), ImageDetailActivity.class);
                intent.putExtra("photoUri", Uri.parse(ImageUrlUtils.getFullUrl(personalHome.getUser().getBigHeadUrl())));
                intent.putExtra("thumbUri", Uri.parse(ImageUrlUtils.getFullUrl(personalHome.getUser().getHeadUrl())));
                // A head-image audit value of 1 adds the "审核中" (under review) mark to the image
                // viewer.
                intent.putExtra("textMark", personalHome.getHeadImgAudit() == 1 ? "审核中" : null);
                startActivity(intent);
                break;
            case R.id.user_others_home_date_more:
                // Hands the target id to PublishDateActivity through a preference, not an intent
                // extra.
                if ((personalHome.getDate() != null) && (personalHome.getDateCount().intValue() > 0)) {
                    MobclickAgent.onEvent(getSelf(), "yonghu_zhuye_yuehui_01");
                    SharedPrefsUtil.saveAppLong("PublishDate_userid", userId);
                    startActivity2(PublishDateActivity.class);
                }
                break;
            case R.id.user_others_home_date_rl:
                if ((personalHome != null) && (personalHome.getDate() != null)) {
                    personalHome.getDateCount().intValue();
                }
                break;
            case R.id.user_others_home_want_go_more:
            case R.id.user_others_home_want_go_ll:
                MobclickAgent.onEvent(getSelf(), "yonghu_zhuye_xiangqu_01");
                // Passes the target id and sex to the want-go screen as extras.
                startActivityWithExtra(WantGoActivity.class, new Object[]{"wantgo_person_id", userId, "wantgo_sex", Integer.valueOf(userSex)});

                break;
            case R.id.user_others_home_dynamic_more:
                MobclickAgent.onEvent(getSelf(), "yonghu_zhuye_dongtai_01");

                // Both dynamics entries hand the target id to DynamicMyselfActivity through the
                // "DynamicMyself_userid" preference.
                SharedPrefsUtil.saveAppLong("DynamicMyself_userid", personalHome.getUser().getUserId());
                startActivity2(DynamicMyselfActivity.class);
                break;
            case R.id.user_others_home_dynamic_ly:
                MobclickAgent.onEvent(getSelf(), "yonghu_zhuye_dongtai_01");

                SharedPrefsUtil.saveAppLong("DynamicMyself_userid", userId);
                startActivity2(DynamicMyselfActivity.class);
                break;
            case R.id.user_others_home_personal_picture_wall_ll:
                // The album opens only when there is at least one picture; its target id also goes
                // through a preference.
                if ((personalHome == null) || (personalHome.getPics() == null) || (personalHome.getPics().size() <= 0)) {
                    return;
                }
                MobclickAgent.onEvent(getSelf(), "yonghu_zhuye_xiangce_01");
                SharedPrefsUtil.saveAppLong("videoAndPhoto_userId", userId);
                startActivity2(VideoAndPhotoActivity.class);
                break;
            case R.id.user_others_home_chat_say_hello_ly:
                MobclickAgent.onEvent(getSelf(), "yonghu_zhuye_siliao_01");
                if ((personalHome == null) || (user == null)) {
                    showToast2("未获取到信息,请刷新页面重试");
                    return;
                }
                // Saves the target's profile for RongIM before any chat or greeting starts.
                UserInfoDao.saveUserInfo(new UserInfo(userId + "", user.getNickname(), Uri
                        .parse(user.getHeadUrl())));
                // The button tag decides the action: "private_chat" opens a RongIM chat,
                // "say_hello" asks the server for a greeting, and other tags do nothing.
                if ("private_chat".equals(sayHelloButton.getTag())) {
                    RongIM.getInstance().startPrivateChat(this, userId + "", user.getNickname());
                } else if ("say_hello".equals(sayHelloButton.getTag())) {
                    MobclickEventUtil.reportSayHello();
                    requestSayHelloInfo();
                }
                break;
            case R.id.user_others_home_chat_voice_call_ll:
                // Only actual VIPs can call. With enough call coins the dialog offers the call
                // (mode 1); otherwise it offers a recharge (mode 2).
                if (MyApplication.isActualVip()) {
                    if (!(AgoraCallHelper.isServiceAvailable())) {
                        showToast2("抱歉，语音功能正在维护");
                    } else if (MyApplication.user.getCallCoin() >= MyApplication.dataConfig.getVoiceCallMinCoin())
                        showPayDialog(1, 1);
                    else {
                        AppEventTracker.callBalanceShort();
                        showPayDialog(2, 1);
                    }
                }
                break;


        }
    }

    /**
     * The mode decides what confirm does: mode 1 starts the call with the given consumption, and
     * mode 2 opens the recharge screen. The dialog is dismissed after the switch as well, so it
     * closes for any mode.
     */
    private void showPayDialog(int callMode, int consumption) {
        final PayDialog dialog = new PayDialog(getSelf(), callMode);

        dialog.setCallback(new PayDialog.PayDialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                switch (callMode) {
                    case 1:
                        requestVoiceCall(consumption, 0);
                        dialog.dismiss();
                        break;
                    case 2:
                        startActivityWithExtra(RechargeVoiceActivity.class, new Object[]{"int_jump_class_after_buy_coin_success", Integer.valueOf(1)});
                        dialog.dismiss();
                        break;
                }
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends call request 331 only when AgoraCallHelper.canRequestCall allows it; otherwise the tap
     * does nothing.
     */
    private void requestVoiceCall(int consumption, int inviteSource) {
        if (AgoraCallHelper.canRequestCall()) {
            showLoadingDialog("requestCallTalk");
            ApiRequest.requestCallTalk(user.getUserId().longValue(), consumption, inviteSource).execute(getSelf(), 331, "requestCallTalk");
        }
    }

    @Override
    public void finish() {
        // -1 is Activity.RESULT_OK. The result is set only when a greeting was sent or the user
        // was unblocked; the early exits in onCreate set neither flag.
        if (intent.getBooleanExtra("isQAOver", false)
                || intent.getBooleanExtra("removeBlack", false))
            setResult(-1, intent);
        super.finish();
    }


    /**
     * Inflates one dynamic row. A media type of 0 shows the play icon. The thumbnail uses the
     * cover URL, else the first picture, else null, and is decoded at an 82 dp square with
     * auto-rotation. Tapping the row opens the detail screen with a one-item list.
     */
    private View createDynamicItem(final Dynamic item) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dynamicItem = inflater.inflate(R.layout.yh_user_me_home_dynamic_item, null);

        SimpleDraweeView iv = (SimpleDraweeView) dynamicItem.findViewById(R.id.user_me_home_situatsion_img);
        TextView contentTx = (TextView) dynamicItem.findViewById(R.id.user_me_home_situation_content_tx);
        TextView timeTx = (TextView) dynamicItem.findViewById(R.id.user_me_home_situation_time_tx);
        ImageView playImg = (ImageView) dynamicItem.findViewById(R.id.user_me_home_pic_play_img);
        if ((item.getMediaType() != null) && (item.getMediaType() == 0)) {
            playImg.setVisibility(View.VISIBLE);
        } else {
            playImg.setVisibility(View.GONE);
        }
        String url = null;
        if (!TextUtils.isEmpty(item.getCoverUrl())) {
            url = item.getCoverUrl();
        } else if ((item.getPictures() != null) && (item.getPictures().size() != 0)) {
            url = ((MultiPictureBean) item.getPictures().get(0)).getUrl();
        }

        // Passing the old controller to the builder lets the view keep using its existing
        // controller.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(ImageUrlUtils.getFullUrl(url)))
                .setAutoRotateEnabled(true)
                .setResizeOptions(new ResizeOptions(ImageUrlUtils.dpToPx(this, 82), ImageUrlUtils.dpToPx(this, 82)))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(iv.getController())
                .build();
        iv.setController(controller);

        if (item.getReplaceContent() != null) {
            // The "@REPLACE_CONTENT@" marker in the content is swapped for the replacement text
            // when one is present.
            contentTx.setText(item.getContent().replace("@REPLACE_CONTENT@", item.getReplaceContent()));
        } else {
            contentTx.setText(item.getContent());
        }
        timeTx.setText(item.getTimeText());

        dynamicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OthersHomeActivity.this, DynamicDetailActivity.class);
                Dynamic dy = item;
                List<Dynamic> temp = new ArrayList();
                temp.add(dy);
                // ArrayList is Serializable, so the one-item list can travel as an intent extra.
                intent.putExtra("dynamic", (Serializable) temp);
                startActivity(intent);
            }

        });
        return dynamicItem;
    }

    /**
     * Builds a theme row with the same layout as the want-go rows; tapping it opens the theme
     * detail by the theme's own id.
     */
    private View createDateThemeItem(final DateTheme theme) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View wantGoItem = inflater.inflate(R.layout.user_me_home_want_go_content_item, null);

        SimpleDraweeView iv = (SimpleDraweeView) wantGoItem
                .findViewById(R.id.user_me_home_want_go_img);
        TextView site = (TextView) wantGoItem
                .findViewById(R.id.user_me_home_want_go_site);
        TextView area = (TextView) wantGoItem
                .findViewById(R.id.user_me_home_want_go_area);

        site.setText(theme.getName());
        area.setText(theme.getArea());

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(
                        Uri.parse(ImageUrlUtils
                                .getFullUrl(theme.getImage())))
                .setAutoRotateEnabled(true)
                .setResizeOptions(
                        new ResizeOptions(ImageUrlUtils.dpToPx(
                                this, 82), ImageUrlUtils.dpToPx(
                                this, 82))).build();
        AbstractDraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(iv.getController())
                .build();
        iv.setController(controller);
        wantGoItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityWithExtra(DateThemeDetailActivity.class,
                        new Object[]{"theme_id", theme.getId() + ""});
            }
        });

        return wantGoItem;
    }

    /**
     * Builds one want-go row with an 82 dp thumbnail. Tapping it opens the theme detail by
     * getThemeId, not by the entry's own id.
     */
    private View createWantGoItem(final WantGo wantGo) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View wantGoItem = inflater.inflate(
                R.layout.user_me_home_want_go_content_item, null);

        SimpleDraweeView iv = (SimpleDraweeView) wantGoItem
                .findViewById(R.id.user_me_home_want_go_img);
        TextView site = (TextView) wantGoItem
                .findViewById(R.id.user_me_home_want_go_site);
        TextView area = (TextView) wantGoItem
                .findViewById(R.id.user_me_home_want_go_area);

        site.setText(wantGo.getName());
        area.setText(wantGo.getArea());

        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(
                        Uri.parse(ImageUrlUtils
                                .getFullUrl(wantGo.getImage())))
                .setAutoRotateEnabled(true)
                .setResizeOptions(
                        new ResizeOptions(ImageUrlUtils.dpToPx(
                                this, 82), ImageUrlUtils.dpToPx(
                                this, 82))).build();
        AbstractDraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(iv.getController())
                .build();
        iv.setController(controller);
        wantGoItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivityWithExtra(DateThemeDetailActivity.class,
                        new Object[]{"theme_id", wantGo.getThemeId() + ""});
            }
        });
        return wantGoItem;
    }


    /**
     * Requests the target's dynamics as type 120 and passes null as the first argument. The reply
     * fills dynamicPage.
     */
    private void loadMyDynamics() {
        ApiRequest.loadMyselfDynamic(null, personalHome.getUser().getUserId()).execute(this,
                120, "loadMyselfDynamic");
    }

    /**
     * Requests the target's want-go ranking as type 121, with 1 as the second argument.
     */
    private void loadWantGoList() {
        ApiRequest.getWantGoRank(personalHome.getUser().getUserId().longValue(), 1).execute(this, 121, "rankList");
    }

    /**
     * Maps date type to text color; there is no entry for 12, and refreshPage uses the type 0
     * color for any type without one.
     */
    private void initDateTypeColors() {
        // Keys are boxed Integers, so refreshPage's lookup with Integer.valueOf(type) matches by
        // value.
        dateTypeColors = new HashMap();
        dateTypeColors.put(Integer.valueOf(0), Integer.valueOf(R.color.date_type_custom));
        dateTypeColors.put(Integer.valueOf(1), Integer.valueOf(R.color.date_type_dining));
        dateTypeColors.put(Integer.valueOf(2), Integer.valueOf(R.color.date_type_movice));
        dateTypeColors.put(Integer.valueOf(3), Integer.valueOf(R.color.date_type_ktv));
        dateTypeColors.put(Integer.valueOf(4), Integer.valueOf(R.color.date_type_sport));
        dateTypeColors.put(Integer.valueOf(5), Integer.valueOf(R.color.date_type_game));
        dateTypeColors.put(Integer.valueOf(6), Integer.valueOf(R.color.date_type_bar));
        dateTypeColors.put(Integer.valueOf(7), Integer.valueOf(R.color.date_type_travel));
        dateTypeColors.put(Integer.valueOf(8), Integer.valueOf(R.color.date_type_savor));
        dateTypeColors.put(Integer.valueOf(9), Integer.valueOf(R.color.date_type_show));
        dateTypeColors.put(Integer.valueOf(10), Integer.valueOf(R.color.date_type_study));
        dateTypeColors.put(Integer.valueOf(11), Integer.valueOf(R.color.date_type_skill));
        dateTypeColors.put(Integer.valueOf(13), Integer.valueOf(R.color.date_type_shopping));
        dateTypeColors.put(Integer.valueOf(14), Integer.valueOf(R.color.date_type_play));
        dateTypeColors.put(Integer.valueOf(15), Integer.valueOf(R.color.date_type_holiday));
        dateTypeColors.put(Integer.valueOf(16), Integer.valueOf(R.color.date_type_beauty_health));
        dateTypeColors.put(Integer.valueOf(17), Integer.valueOf(R.color.date_type_adventure));
    }
}
