package cn.pelderix.meetoftuhao.module.calling;

import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.follow;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.launch;
import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.database.UserInfoDao;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.module.base.activity.StartDriver;
import cn.pelderix.meetoftuhao.module.calling.activity.CallingMainActivity;
import cn.pelderix.meetoftuhao.module.calling.activity.VideoGiftActivity;
import cn.pelderix.meetoftuhao.module.calling.data.CallingUser;
import cn.pelderix.meetoftuhao.module.calling.hall.HallAdapter;
import cn.pelderix.meetoftuhao.module.calling.view.GroupCallDialog;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginDownloader;
import cn.pelderix.meetoftuhao.utils.PluginManager;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import com.alipay.sdk.app.PayTask;
import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.plugin.PluginReceiver;
import com.qihoo360.replugin.RePlugin;

import frame.view.RefreshListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The call jobs as a signed-in member meets them, against the backend stand-in, the signaling service and the Agora stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class CallJobsTest extends StartDriver.OnDevice {
    private static int phones;
    private String token;
    private ChatSingleCallActivity open;

    @Before
    public void signIn() throws Exception {
        token = StartDriver.signIn(register("阿强", 1)).getToken();
        MyApplication.rongConcet();
        // The operators' call settings come with the data config: calls open, 1 coin a minute.
        StartDriver.fetchDataConfig();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void close() {
        // a call still going is hung up, as the member leaves it (its timer would run on)
        if (open != null && !open.isFinishing()) {
            open.findViewById(R.id.yh_chat_voip_call_hang_up).performClick();
            waitUntil(open::isFinishing, 10000);
        }
        AgoraCallHelper.logout();
        RePlugin.uninstall(PluginManager.PLUGIN_NAME);
        HostCommUtils.getInstance().logout();
        PluginManager.getInstance().setCalling(false); // the hall's call mode ends with the test (it is static)
        PayTask.answerForTests(null);
    }

    @Test
    public void hallListsAnchorsFromTheServerAndLoadsMoreUntilTheLastPage() throws Exception {
        for (int i = 0; i < 31; i++) {
            register("主播" + i, 0);
        }
        int all = ((List<?>) driver.call("spectator/plaza/getHotAnchors.do", token, "pagesize", 100).get("result")).size();
        CallingMainActivity hall = hall();
        RefreshListView list = hall.findViewById(R.id.plugin_fgt_refresh_lv);
        assertTrue(waitUntil(() -> anchors(list).size() == 30, 10000));

        scrollToEnd(list);
        assertTrue(waitUntil(() -> anchors(list).size() == all, 10000));
        assertEquals(all, new HashSet<>(anchors(list)).size());

        scrollToEnd(list); // the last page was short: loading more is over and its footer goes
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void aCallFromTheChatRingsIsAcceptedJoinsTheChannelAndHangingUpChargesByTheMinuteAndLeavesTheEndInTheChat() throws Exception {
        long callee = userId(register("小美", 0));
        addCoins(100);
        ChatSingleCallActivity call = connectedCall(callee);
        assertEquals(2L, myNumber("call_state"));

        call.findViewById(R.id.yh_chat_voip_call_hang_up).performClick();
        assertTrue(waitUntil(call::isFinishing, 10000));
        assertNull(SignalingService.signaling.getChannel());
        assertTrue(waitUntil(() -> myNumber("call_state") == 4 && myNumber("fcoin") == 99, 10000));
        assertTrue(chatWith(callee).stream().anyMatch(m -> m.getContent() instanceof TextMessage
                && String.valueOf(((TextMessage) m.getContent()).getExtra()).contains("/AudioTalk")));
    }

    @Test
    public void aDelayedVoiceInviteOpensTheCallScreenRinging() throws Exception {
        long member = userId(register("小美", 0));
        Application app = RuntimeEnvironment.getApplication();
        MineActivity mine = launch(MineActivity.class, new Intent()); // where the member is when it comes
        RongIMClient.getInstance().deliverFromCloud(Conversation.ConversationType.PRIVATE, String.valueOf(member), String.valueOf(member),
                CommandMessage.obtain("audio_talk_delay", "{\"virtual_id\":" + member + ",\"virtual_nickname\":\"小美\",\"call_type\":1}"));

        Intent ring = null;
        for (Intent next = shadowOf(mine).getNextStartedActivity(); next != null; next = shadowOf(mine).getNextStartedActivity()) {
            if (next.getComponent() != null && ChatSingleCallActivity.class.getName().equals(next.getComponent().getClassName())) {
                ring = next;
            }
        }
        assertNotNull(ring);
        open = launch(ChatSingleCallActivity.class, ring);
        assertTrue(StartDriver.screen(open).contains("小美"));
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    @Test
    public void withoutTheCallsMinimumCoinsTheChatsCallButtonOffersARecharge() throws Exception {
        ChatFragmentActivity chat = callFromChat(userId(register("小美", 0)));
        ShadowDialog.getLatestDialog().findViewById(R.id.yh_pay_prompt_confirm_btn).performClick();
        follow(chat, RechargeVoiceActivity.class); // not the call screen
    }

    @Test
    public void aRefusedInvitationEndsTheCallUnjoinedAndReportsIt() throws Exception {
        long callee = userId(register("小美", 0));
        addCoins(100);
        ChatSingleCallActivity call = placeCall(callee);
        answer(call, SignalingService.REMOTE_REFUSE);
        assertTrue(waitUntil(call::isFinishing, 10000));
        assertNull(SignalingService.signaling.getChannel());
        assertTrue(waitUntil(() -> myNumber("call_state") == 3, 10000));
        assertEquals(100L, myNumber("fcoin"));
    }

    @Test
    public void aGiftSentDuringTheCallReachesTheCalleeAndIsCharged() throws Exception {
        long callee = userId(register("小美", 0));
        giveAGiftDuringACall(callee, 100);
        assertTrue(waitUntil(() -> myNumber("fcoin") == 90, 10000));
        assertEquals(10L, number(driver.call("user/info.do", null, "target_id", callee), "ccoin"));
        assertTrue(waitUntil(() -> chatWith(callee).stream().anyMatch(m -> m.getContent() instanceof TextMessage
                && String.valueOf(((TextMessage) m.getContent()).getExtra()).contains("chat_gift")), 10000));
    }

    @Test
    public void aGiftDearerThanTheBalanceLeftAfterTheMinutesTalkedIsRefused() throws Exception {
        giveAGiftDuringACall(userId(register("小美", 0)), 5);
        assertTrue(waitUntil(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(5L, myNumber("fcoin"));
    }

    @Test
    public void aVideoGiftWithTooFewSilverCoinsOffersARechargeAndChargesNothing() throws Exception {
        long anchor = userId(register("小美", 0));
        CallingMainActivity from = hall();
        VideoGiftActivity.start(from, "u" + anchor, "", "", "");
        VideoGiftActivity gifts = follow(from, VideoGiftActivity.class);
        TextView number = gifts.findViewById(R.id.gift_num_tv);
        assertTrue(waitUntil(() -> number.getText().toString().contains("一心一意"), 10000));
        gifts.findViewById(R.id.presents_give_btn).performClick();
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        assertFalse(gifts.isFinishing());
        assertEquals(0L, number(driver.call("user/info.do", null, "target_id", anchor), "ccoin"));
    }

    @Test
    public void groupCallGreetsTheWholeBatchAtOnce() throws Exception {
        long anchor = userId(register("小美", 0));
        CallingMainActivity hall = hall();
        GroupCallDialog dialog = new GroupCallDialog(hall);
        dialog.requestAnchors();
        assertTrue(waitUntil(dialog::isShowing, 10000));
        dialog.findViewById(R.id.group_call_send).performClick();
        assertTrue(waitUntil(() -> "给所有美女打招呼成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The anchor greeted by the batch: the next greeting to her is the second.
        assertEquals(2L, number(driver.call("user/sayHello.do", token, "target_id", anchor, "step", 1), "say_hello_count"));
    }

    // ---------------------------------------------------------------- the call as the app places it

    /** From the chat with the callee, as the app opens it: its call button, the pay prompt's 呼叫, then the call screen. */
    private ChatSingleCallActivity placeCall(long callee) throws Exception {
        // NewsService started the engine and asked for the signaling service when the config it fetched named the Agora app.
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(AgoraCallHelper.getRtcEngine());
        Robolectric.buildService(SignalingService.class, new Intent(app, SignalingService.class)).create();

        ChatFragmentActivity chat = callFromChat(callee);
        // while the prompt is read the chat loads its partner from the server (the call screen is opened for that partner)
        assertTrue(waitUntil(() -> UserInfoDao.queryUserInfo(String.valueOf(callee)) != null, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.yh_pay_prompt_confirm_btn).performClick();
        ChatSingleCallActivity call = follow(chat, ChatSingleCallActivity.class);
        Agora agora = agoraOf(call);
        assertTrue(waitUntil(() -> SignalingService.signaling.isInvited(agora.getChannelId(), agora.getAccount()), 20000));
        assertTrue(waitUntil(() -> myNumber("call_state") == 1, 10000));
        open = call;
        return call;
    }

    /** The chat with the callee as the app opens it, its call button tapped: the pay prompt is up. */
    private ChatFragmentActivity callFromChat(long callee) {
        ChatFragmentActivity chat = launch(ChatFragmentActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("rong://cn.pelderix.meetoftuhao/conversation/private?targetId=" + callee + "&title=小美")));
        chat.findViewById(R.id.yh_chat_bottom_voice_btn).performClick();
        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return chat;
    }

    private ChatSingleCallActivity connectedCall(long callee) throws Exception {
        ChatSingleCallActivity call = placeCall(callee);
        answer(call, SignalingService.REMOTE_ACCEPT);
        String channel = agoraOf(call).getChannelId();
        assertTrue(waitUntil(() -> channel.equals(SignalingService.signaling.getChannel()), 10000));
        long joined = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() > joined + 1500, 5000); // the first minute is under way
        return call;
    }

    /** With these coins, a connected call to the callee, its first minute under way, where the first present is given. */
    private void giveAGiftDuringACall(long callee, long coins) throws Exception {
        addCoins(coins);
        connectedCall(callee).findViewById(R.id.yh_chat_voip_present).performClick();
        assertTrue(waitUntil(() -> giveButton() != null, 10000));
        giveButton().performClick();
    }

    /** The callee's answer to the invitation, as signaling brings it. */
    private static void answer(Activity call, String event) {
        Agora agora = agoraOf(call);
        assertTrue(SignalingService.instance.receive(event, agora.getChannelId(), agora.getAccount(), ""));
    }

    private static Agora agoraOf(Activity call) {
        return (Agora) call.getIntent().getSerializableExtra("showCallAgoraInfo");
    }

    private static View giveButton() {
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null || !popup.isShowing() ? null : popup.getContentView().findViewById(R.id.jm_conversation_presents_give_btn);
    }

    private static List<Message> chatWith(long userId) {
        List<Message> messages = RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE,
                String.valueOf(userId), 50);
        return messages == null ? new ArrayList<>() : messages;
    }

    // ---------------------------------------------------------------- the hall

    /** A paid VIP's way in: Nearby installs the live plug-in downloaded into the app's files, whose sign-in opens the bottom bar's hall. */
    private CallingMainActivity hall() throws Exception {
        payVip();
        PluginReceiver.writePackage(new File(PluginDownloader.getPluginApkPath()), 1);
        ActivityController<NearbyActivity> nearby = Robolectric.buildActivity(NearbyActivity.class,
                new Intent().putExtra("isLocationSuccess", true)).setup(); // as the start opens it, the device located
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "发现新的直播插件".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(HostCommUtils.getInstance()::isPluginInit, 10000));
        nearby.pause().resume(); // the plug-in's welcome is left: Nearby is back, its bottom bar offers the hall
        View videoTab = nearby.get().bottomBar.videoBtn;
        assertEquals(View.VISIBLE, videoTab.getVisibility());
        videoTab.performClick();
        return follow(nearby.get(), CallingMainActivity.class);
    }

    private static List<String> anchors(RefreshListView list) {
        HallAdapter adapter = (HallAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount() * 2; i++) {
            try {
                ids.add(((CallingUser) adapter.getItem(i)).getId());
            } catch (IndexOutOfBoundsException end) {
                break;
            }
        }
        return ids;
    }

    /** The user's scroll to the last row, as the list reports it. */
    private static void scrollToEnd(RefreshListView list) {
        int total = list.getCount();
        list.onScroll(list, 0, total, total);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    // ---------------------------------------------------------------- the server

    private Map<String, Object> register(String nickname, int sex) {
        return driver.signUp("1370000" + (1000 + ++phones), "secret1", nickname, sex);
    }

    private long userId(Map<String, Object> account) {
        return number(driver.call("user/info.do", String.valueOf(account.get("token"))), "user_id");
    }

    /** VIP bought on the VIP page, the payment paid by the test's own call; the pay page refreshes the app's user. */
    private void payVip() throws Exception {
        VipActivity vip = launch(VipActivity.class, new Intent().putExtra("is_show_free_desc", "no"));
        ListView plans = vip.findViewById(R.id.vip_package_lv);
        assertTrue(waitUntil(() -> plans.getAdapter() != null, 10000));
        plans.getAdapter().getView(0, null, plans).performClick();
        driver.payPaidWithAlipay(follow(vip, PayActivity1.class));
        assertTrue(waitUntil(MyApplication::isActualVip, 10000));
    }

    private void addCoins(long coins) {
        driver.server.backend.addExchangeCode("CODE" + coins, coins);
        driver.call("user/exchangeCode.do", token, "exchange_code", "CODE" + coins);
        launch(MineActivity.class, new Intent()); // my page reads the balance from the server
        assertTrue(waitUntil(() -> Double.valueOf(coins).equals(MyApplication.user.getFcoin()), 10000));
    }

    private long myNumber(String key) {
        return number(driver.call("user/info.do", token), key);
    }

    private static long number(Map<String, Object> answer, String key) {
        Object value = answer.get(key);
        return value instanceof Number ? ((Number) value).longValue() : -1;
    }
}
