package cn.pelderix.meetoftuhao.module.calling;

import static cn.pelderix.meetoftuhao.module.base.activity.StartDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import apistandin.ApiServer;
import apistandin.Backend;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.module.calling.activity.CallingMainActivity;
import cn.pelderix.meetoftuhao.module.calling.activity.VideoGiftActivity;
import cn.pelderix.meetoftuhao.module.calling.data.CallingUser;
import cn.pelderix.meetoftuhao.module.calling.hall.HallAdapter;
import cn.pelderix.meetoftuhao.module.calling.view.GroupCallDialog;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.UserMode;

import frame.view.RefreshListView;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The call jobs as a signed-in member meets them, against the backend stand-in, the signaling service and the Agora stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class CallJobsTest {
    private static ApiServer server;
    private static int phones;
    private String token;
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ApiServer().start(0);
        server.trustInThisJvm();
        System.setProperty("app.server", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void signIn() throws Exception {
        HostCommUtils.getInstance().initServerInfo("127.0.0.1:" + server.getTlsPort(), "1.0", "yuehui");
        Map<String, Object> account = register("阿强", 1);
        token = String.valueOf(account.get("token"));
        User me = ResponseParser.parseUser(new JSONObject(call("user/info.do", token)));
        me.setToken(token);
        me.setRcToken(String.valueOf(account.get("rctoken")));
        MyApplication.user = me;
        MyApplication.rongConcet();
        // The live plug-in's sign-in hands the host its session and user (no plug-in is installed here).
        HostCommUtils.getInstance().setSession(token);
        UserMode mode = new UserMode();
        mode.setId(String.valueOf(me.getUserId()));
        HostCommUtils.getInstance().setmUserMode(mode);
        // The operators' call settings come with the data config: calls open, 1 coin a minute.
        ResponseParser.parseDataConfig(new JSONObject(call("config/dataConfig.do", token)), false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
        AgoraCallHelper.logout();
    }

    @Test
    public void hallListsAnchorsFromTheServerAndLoadsMoreUntilTheLastPage() {
        for (int i = 0; i < 31; i++) {
            register("主播" + i, 0);
        }
        int all = ((List<?>) call("spectator/plaza/getHotAnchors.do", token, "pagesize", 100).get("result")).size();
        PluginManager.getInstance().setCalling(true); // as the bottom bar's call tab sets it
        CallingMainActivity hall = launch(CallingMainActivity.class, new Intent());
        RefreshListView list = hall.findViewById(R.id.plugin_fgt_refresh_lv);
        assertTrue(waitUntil(() -> anchors(list).size() == 30, 10000));

        scrollToEnd(list);
        assertTrue(waitUntil(() -> anchors(list).size() == all, 10000));
        assertEquals(all, new HashSet<>(anchors(list)).size());

        scrollToEnd(list); // the last page was short: loading more is over and its footer goes
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void oneToOneCallIsAcceptedJoinsTheChannelAndHangingUpReportsChargesAndLeavesTheEndInTheChat() throws Exception {
        long callee = userId(register("小美", 0));
        addCoins(100);
        ChatSingleCallActivity call = placeCall(callee);
        Agora agora = agoraOf(call);
        assertTrue(SignalingService.instance.receive(SignalingService.REMOTE_ACCEPT, agora.getChannelId(), agora.getAccount(), ""));
        assertTrue(waitUntil(() -> agora.getChannelId().equals(SignalingService.signaling.getChannel()), 10000));
        assertEquals(2L, myNumber("call_state"));

        long joined = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() > joined + 1500, 5000);
        call.findViewById(R.id.yh_chat_voip_call_hang_up).performClick();
        assertTrue(waitUntil(call::isFinishing, 10000));
        assertNull(SignalingService.signaling.getChannel());
        assertTrue(waitUntil(() -> myNumber("call_state") == 4 && myNumber("fcoin") == 99, 10000));
        assertTrue(chatWith(callee).stream().anyMatch(m -> m.getContent() instanceof TextMessage
                && String.valueOf(((TextMessage) m.getContent()).getExtra()).contains("/AudioTalk")));
    }

    @Test
    public void aRefusedInvitationEndsTheCallUnjoinedAndReportsIt() throws Exception {
        long callee = userId(register("小美", 0));
        addCoins(100);
        ChatSingleCallActivity call = placeCall(callee);
        Agora agora = agoraOf(call);
        assertTrue(SignalingService.instance.receive(SignalingService.REMOTE_REFUSE, agora.getChannelId(), agora.getAccount(), ""));
        assertTrue(waitUntil(call::isFinishing, 10000));
        assertNull(SignalingService.signaling.getChannel());
        assertTrue(waitUntil(() -> myNumber("call_state") == 3, 10000));
        assertEquals(100L, myNumber("fcoin"));
    }

    @Test
    public void aGiftSentDuringTheCallReachesTheCalleeAndIsCharged() throws Exception {
        long callee = userId(register("小美", 0));
        addCoins(100);
        ChatSingleCallActivity call = connectedCall(callee);
        call.findViewById(R.id.yh_chat_voip_present).performClick();
        assertTrue(waitUntil(() -> giveButton() != null, 10000));
        giveButton().performClick();
        assertTrue(waitUntil(() -> myNumber("fcoin") == 90, 10000));
        assertEquals(10L, number(call("user/info.do", null, "target_id", callee), "ccoin"));
        assertTrue(waitUntil(() -> chatWith(callee).stream().anyMatch(m -> m.getContent() instanceof TextMessage
                && String.valueOf(((TextMessage) m.getContent()).getExtra()).contains("chat_gift")), 10000));
    }

    @Test
    public void aGiftDearerThanTheBalanceLeftAfterTheMinutesTalkedIsRefused() throws Exception {
        long callee = userId(register("小美", 0));
        addCoins(5);
        ChatSingleCallActivity call = connectedCall(callee);
        call.findViewById(R.id.yh_chat_voip_present).performClick();
        assertTrue(waitUntil(() -> giveButton() != null, 10000));
        giveButton().performClick();
        assertTrue(waitUntil(() -> "余额不足，请充值".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(5L, myNumber("fcoin"));
    }

    @Test
    public void aVideoGiftWithTooFewSilverCoinsOffersARechargeAndChargesNothing() {
        long anchor = userId(register("小美", 0));
        CallingMainActivity from = launch(CallingMainActivity.class, new Intent());
        VideoGiftActivity.start(from, "u" + anchor, "", "", "");
        VideoGiftActivity gifts = (VideoGiftActivity) follow(from);
        TextView number = gifts.findViewById(R.id.gift_num_tv);
        assertTrue(waitUntil(() -> number.getText().toString().contains("一心一意"), 10000));
        gifts.findViewById(R.id.presents_give_btn).performClick();
        assertTrue(waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        assertFalse(gifts.isFinishing());
        assertEquals(0L, number(call("user/info.do", null, "target_id", anchor), "ccoin"));
    }

    @Test
    public void groupCallGreetsTheWholeBatchAtOnce() {
        long anchor = userId(register("小美", 0));
        CallingMainActivity hall = launch(CallingMainActivity.class, new Intent());
        GroupCallDialog dialog = new GroupCallDialog(hall);
        dialog.requestAnchors();
        assertTrue(waitUntil(dialog::isShowing, 10000));
        dialog.findViewById(R.id.group_call_send).performClick();
        assertTrue(waitUntil(() -> "给所有美女打招呼成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The anchor greeted by the batch: the next greeting to her is the second.
        assertEquals(2L, number(call("user/sayHello.do", token, "target_id", anchor, "step", 1), "say_hello_count"));
    }

    // ---------------------------------------------------------------- the call as the app places it

    /** As a profile's call button does: the call is asked of the server, then the call screen opens with its answer. */
    private ChatSingleCallActivity placeCall(long callee) throws Exception {
        // NewsService starts the engine and the signaling service once the config names the Agora app.
        Application app = RuntimeEnvironment.getApplication();
        AgoraCallHelper.init(app, 1L);
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!SignalingService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(SignalingService.class, service).create();

        JSONObject answer = new JSONObject(call("call/request.do", token, "target_id", callee, "price", 1, "type", 0));
        assertEquals(1, answer.optInt("agora_operation"));
        Agora agora = ResponseParser.parseAgora(answer);
        User peer = ResponseParser.parseUser(answer);
        ChatSingleCallActivity call = launch(ChatSingleCallActivity.class, new Intent().putExtra("showCallUserInfo", peer)
                .putExtra("showCallAgoraInfo", agora).putExtra("bool_audio_talk_delay", false).putExtra("key_signaling", 1002));
        assertTrue(waitUntil(() -> SignalingService.signaling.isInvited(agora.getChannelId(), agora.getAccount()), 10000));
        assertTrue(waitUntil(() -> myNumber("call_state") == 1, 10000));
        return call;
    }

    private ChatSingleCallActivity connectedCall(long callee) throws Exception {
        ChatSingleCallActivity call = placeCall(callee);
        Agora agora = agoraOf(call);
        SignalingService.instance.receive(SignalingService.REMOTE_ACCEPT, agora.getChannelId(), agora.getAccount(), "");
        assertTrue(waitUntil(() -> agora.getChannelId().equals(SignalingService.signaling.getChannel()), 10000));
        long joined = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() > joined + 1500, 5000); // the first minute is under way
        return call;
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
        String phone = "1370000" + (1000 + ++phones);
        call("user/sendVerifyCode.do", null, "phone", phone);
        return call("user/phoneRegister.do", null, "phone", phone, "password", "secret1",
                "verify_code", server.backend.verifyCodeOf(phone), "nickname", nickname, "sex", sex, "birthday", "1996-05-01");
    }

    private long userId(Map<String, Object> account) {
        return number(call("user/info.do", String.valueOf(account.get("token"))), "user_id");
    }

    private void addCoins(long coins) {
        server.backend.addExchangeCode("CODE" + coins, coins);
        call("user/exchangeCode.do", token, "exchange_code", "CODE" + coins);
        MyApplication.refreshCurrentBalance(null, (double) coins);
    }

    private long myNumber(String key) {
        return number(call("user/info.do", token), key);
    }

    private static long number(Map<String, Object> answer, String key) {
        Object value = answer.get(key);
        return value instanceof Number ? ((Number) value).longValue() : -1;
    }

    private Map<String, Object> call(String path, String session, Object... params) {
        Backend.Req req = new Backend.Req();
        req.path = path;
        if (session != null) {
            req.params.put("token", session);
        }
        for (int i = 0; i < params.length; i += 2) {
            req.params.put((String) params[i], params[i + 1]);
        }
        return server.backend.handle(req);
    }

    private <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return launch(type, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
