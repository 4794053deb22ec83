package cn.pelderix.meetoftuhao.module.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.message.activity.NewsActivity;
import cn.pelderix.meetoftuhao.module.message.activity.RecallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.VideoCallActivity;
import cn.pelderix.meetoftuhao.module.message.util.FreeChatManager;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.service.NewsService;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.TestMyApplication;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushNotificationMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The message jobs, from the start against the backend stand-in, with the chat cloud played by RongIMClient. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestMyApplication.class)
public class StartMessagesTest extends StartDriver.OnDevice {
    private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;
    private Activity home;
    private String memberToken;

    /** Signs up through the start (reaching Home through the bottom bar) next to a member; returns the member's id. */
    private String startBeside(String phone, String nickname) throws Exception {
        String member = registerBeside(phone, nickname);
        home = StartDriver.openFeed(home, null);
        return member;
    }

    /** Signs up through the start next to a member, on the screen a new install lands on (the messages); returns the member's id. */
    private String registerBeside(String phone, String nickname) throws Exception {
        memberToken = driver.addMember(phone, "secret1", nickname, null);
        driver.call("user/location.do", memberToken, "latitude", "39.9310", "longitude", "116.4400");
        // a new install with its own SIM: this test's user, whose chat starts empty
        System.setProperty("standin.phone", "139" + phone.substring(3));
        home = StartDriver.registerThroughLoading(null);
        return String.valueOf(driver.call("user/login.do", null, "phone", phone, "password", "secret1").get("user_id"));
    }

    private NewsActivity openMessageTab() throws Exception {
        ((BaseWithRedActivity) home).bottomBar.newsBtn.performClick();
        return (NewsActivity) StartDriver.follow(home);
    }

    private static ChatFragmentActivity openChat(Intent viewIntent) {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(ChatFragmentActivity.class.getName(), app.getPackageManager().resolveActivity(viewIntent, 0).activityInfo.name);
        ChatFragmentActivity chat = StartDriver.launch(ChatFragmentActivity.class, viewIntent);
        StartDriver.waitUntil(() -> chat.findViewById(R.id.rc_extension) != null, 5000);
        return chat;
    }

    private static Intent chatIntent(String targetId, String title) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("rong://cn.pelderix.meetoftuhao/conversation/private?targetId="
                + targetId + "&title=" + title));
    }

    private static List<Message> messages(String targetId) {
        return RongIMClient.getInstance().getLatestMessages(PRIVATE, targetId, 100);
    }

    private static void send(ChatFragmentActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.rc_edit_text)).setText(text);
        chat.findViewById(R.id.yh_rc_send_toggle).performClick();
        // a user types for a while before the next tap (the send button ignores a double tap)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void messageTabListsMyConversationsWithUnreadCountsAndOpensOne() throws Exception {
        driver.server.backend.addNotice(0, "七夕全城约会季");
        String member = registerBeside("13800001101", "小雨");
        driver.call("user/follow.do", memberToken, "target_id", MyApplication.getUserId_2());
        NewsActivity news = (NewsActivity) home;
        // the red-point service the start asked for, run as Android would (a new install lands on the messages)
        assertTrue(StartDriver.runStartedServices().contains(NewsService.class));

        RongIMClient.getInstance().deliverFromCloud(PRIVATE, member, member, TextMessage.obtain("周末有空吗"));

        assertTrue(StartDriver.waitUntil(() -> StartDriver.screen(news).contains("周末有空吗")
                && StartDriver.screen(news).contains("七夕全城约会季") && StartDriver.screen(news).contains("新粉丝 1"), 5000));
        assertEquals("1", news.bottomBar.messageNewsTx.getText().toString());
        assertEquals(1, RongIMClient.getInstance().getUnreadCount());
        ListView list = findList(news.findViewById(R.id.yh_news_conversation_list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(member, opened.getData().getQueryParameter("targetId"));
        ChatFragmentActivity chat = openChat(opened);
        assertTrue(StartDriver.waitUntil(() -> StartDriver.screen(chat).contains("周末有空吗"), 5000));
        // reading the conversation clears its unread count
        assertEquals(0, RongIMClient.getInstance().getUnreadCount());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void chatSendsTextPictureAndVoiceAndShowsReceivedMessages() throws Exception {
        String member = startBeside("13800001201", "阿月");
        MyApplication.user.setGender(0);
        ChatFragmentActivity chat = openChat(chatIntent(member, "阿月"));

        send(chat, "你好呀");
        // a picture picked with the extension module's picture button
        File picture = new File(chat.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        shadowOf(chat.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        chat.findViewById(R.id.yh_rc_picture_toggle).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // a voice message held for a second
        chat.findViewById(R.id.rc_voice_toggle).performClick();
        View talk = chat.findViewById(R.id.rc_audio_input_toggle);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Thread.sleep(1100);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 1100, MotionEvent.ACTION_UP, 0, 0, 0));
        RongIMClient.getInstance().deliverFromCloud(PRIVATE, member, member, TextMessage.obtain("收到啦"));

        List<Class<?>> sent = new ArrayList<>();
        for (Message m : messages(member)) {
            if (m.getMessageDirection() == Message.MessageDirection.SEND) {
                assertEquals(Message.SentStatus.SENT, m.getSentStatus());
                sent.add(m.getContent().getClass());
            }
        }
        assertTrue(sent.contains(TextMessage.class) && sent.contains(ImageMessage.class) && sent.contains(VoiceMessage.class));
        // the list follows the conversation down to the newest message
        assertTrue(StartDriver.waitUntil(() -> StartDriver.screen(chat).contains("收到啦"), 5000));
        // the other user, signing in, gets what was sent
        String me = String.valueOf(MyApplication.getUserId_2());
        RongIMClient.connect(member + "@" + member, null);
        List<Message> got = messages(me);
        assertEquals("你好呀", ((TextMessage) got.get(got.size() - 1).getContent()).getContent());
    }

    @Test
    public void freeChatCountsDownPerMessageAndStopsANonVipAtZeroOfferingVip() throws Exception {
        String member = startBeside("13800001301", "晓晓");
        driver.addMember("13800001302", "secret1", "可可", null);
        String other = String.valueOf(driver.call("user/login.do", null, "phone", "13800001302", "password", "secret1").get("user_id"));
        // a man without VIP; the operators' config allows free messages to one woman, two each
        MyApplication.user.setGender(1);
        ChatFragmentActivity chat = openChat(chatIntent(member, "晓晓"));
        assertTrue(FreeChatManager.canSendFreeChat(member));

        send(chat, "在吗");
        assertTrue(messages(member).get(0).getContent() instanceof TextMessage);
        assertTrue(((TextMessage) messages(member).get(0).getContent()).getExtra().contains("handwrite_relationship"));
        assertTrue(FreeChatManager.canSendFreeChat(member));
        assertFalse(FreeChatManager.canSendFreeChat(other));
        send(chat, "想认识你");

        assertFalse(FreeChatManager.canSendFreeChat(member));
        assertTrue(StartDriver.waitUntil(() -> chat.findViewById(R.id.rc_extension).getVisibility() != View.VISIBLE
                && chat.findViewById(R.id.yh_chat_buyvip_prompt_ll).getVisibility() == View.VISIBLE, 5000));
        chat.findViewById(R.id.yh_chat_buyvip_prompt_ll).performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aGiftSentWithAGreetingIsAcceptedInTheChat() throws Exception {
        String member = startBeside("13800001801", "甜甜");
        String giver = memberToken;
        String me = String.valueOf(MyApplication.getUserId_2());
        driver.server.backend.addExchangeCode("GIFT1801", 100);
        driver.call("user/exchangeCode.do", giver, "exchange_code", "GIFT1801");
        // the cheapest present she can afford, bought for me
        Map<String, Object> present = ((List<Map<String, Object>>) driver.call("gift/recommend.do", giver, "target_id", me).get("list")).get(0);
        driver.call("mall/buy.do", giver, "goods_id", present.get("id"), "target_id", me);
        TextMessage greeting = TextMessage.obtain("送你一个小礼物");
        greeting.setExtra(new JSONObject().put("extratype", "hello_gift").put("sender_name", "甜甜")
                .put("expire_time", System.currentTimeMillis() + 3600000).put("goods", new JSONObject(present)).toString());
        RongIMClient.getInstance().deliverFromCloud(PRIVATE, member, member, greeting);

        ChatFragmentActivity chat = openChat(chatIntent(member, "甜甜"));
        assertTrue(StartDriver.waitUntil(() -> StartDriver.screen(chat).contains(String.valueOf(present.get("name")))
                && chat.findViewById(R.id.jm_conversation_accept_gift_accept_btn) != null, 5000));
        chat.findViewById(R.id.jm_conversation_accept_gift_accept_btn).performClick();

        assertTrue(StartDriver.waitUntil(() -> ((List<Map<String, Object>>) driver.call("mall/recycleConfig.do", MyApplication.getToken())
                .get("list")).stream().anyMatch(g -> "1".equals(String.valueOf(g.get("accepted")))), 5000));
    }

    @Test
    public void commandMessageRunsItsHandlerAndShowsNothingInTheChat() throws Exception {
        String member = startBeside("13800001401", "小雨");
        NewsActivity news = openMessageTab();

        RongIMClient.getInstance().deliverFromCloud(PRIVATE, member, member,
                CommandMessage.obtain("AtMessageShake", "{\"user_id\":\"" + member + "\",\"nickname\":\"小雨\"}"));

        // the shake opens the sender's chat
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(member, opened.getData().getQueryParameter("targetId"));
        assertTrue(messages(member).isEmpty());
        assertEquals(0, RongIMClient.getInstance().getUnreadCount());
    }

    @Test
    public void recallCommandWhileAwayShowsThePopupWhichOpensTheChat() throws Exception {
        String member = startBeside("13800001501", "晴天");
        MyApplication.isBackstage = true;

        RongIMClient.getInstance().deliverFromCloud(PRIVATE, member, member,
                CommandMessage.obtain("AtRecallMessage", "{\"user_id\":\"" + member + "\",\"content\":\"还在忙吗\"}"));

        assertEquals("还在忙吗", ((TextMessage) messages(member).get(0).getContent()).getContent());
        Intent popup = shadowOf(home).getNextStartedActivity();
        assertEquals(RecallActivity.class.getName(), popup.getComponent().getClassName());
        RecallActivity recall = StartDriver.launch(RecallActivity.class, popup);
        assertTrue(StartDriver.waitUntil(() -> StartDriver.screen(recall).contains("晴天")
                && StartDriver.screen(recall).contains("还在忙吗"), 10000));
        recall.findViewById(R.id.message_notification_response_tv).performClick();
        // the chat, over the message tab started first (the latest started comes first here)
        assertEquals(member, shadowOf(recall).getNextStartedActivity().getData().getQueryParameter("targetId"));
        assertEquals("conversationlist", shadowOf(recall).getNextStartedActivity().getData().getLastPathSegment());
    }

    @Test
    public void videoCallInvitationRefusedLeavesACallRecordInTheChat() throws Exception {
        String member = startBeside("13800001601", "露露");

        RongIMClient.getInstance().deliverFromCloud(PRIVATE, member, member, CommandMessage.obtain("AtQAVideo",
                "{\"user_id\":\"" + member + "\",\"nickname\":\"露露\",\"call_type\":1,\"call_time\":45}"));

        Intent call = null;
        for (Intent next = shadowOf(home).getNextStartedActivity(); next != null; next = shadowOf(home).getNextStartedActivity()) {
            if (next.getComponent() != null && VideoCallActivity.class.getName().equals(next.getComponent().getClassName())) {
                call = next;
            }
        }
        assertNotNull(call);
        VideoCallActivity screen = StartDriver.launch(VideoCallActivity.class, call);
        assertTrue(StartDriver.screen(screen).contains("露露"));
        screen.findViewById(R.id.yh_conversation_video_call_refuse_tv).performClick();
        assertTrue(StartDriver.waitUntil(screen::isFinishing)); // once the hang-up sound has played

        Message record = messages(member).get(0);
        assertEquals("通话已拒绝", ((TextMessage) record.getContent()).getContent());
        assertTrue(((TextMessage) record.getContent()).getExtra().contains("extracall"));
    }

    @Test
    public void pushedNoticeBecomesANotificationThatOpensTheMessages() throws Exception {
        System.setProperty("standin.phone", "13900001701");
        home = StartDriver.registerThroughLoading(null);
        Application app = RuntimeEnvironment.getApplication();
        PushNotificationMessage push = new PushNotificationMessage();
        push.setConversationType(RongPushClient.ConversationType.PUSH_SERVICE);
        push.setPushContent("新的约会邀请");
        push.setExtra("{}");

        app.sendBroadcast(new Intent(RongPushClient.ACTION_MESSAGE_ARRIVED).setPackage(app.getPackageName())
                .putExtra("pushType", "rong").putExtra("message", push));
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        shown.get(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }
}
