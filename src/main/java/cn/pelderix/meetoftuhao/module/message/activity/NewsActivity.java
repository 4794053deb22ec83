package cn.pelderix.meetoftuhao.module.message.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.ItemBean;
import cn.pelderix.meetoftuhao.bean.RedPointNews;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.view.MainBottomBar;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import io.rong.imkit.RongIM;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

/**
 * 消息 Tab：我的会话列表（最后一条消息、未读数，点开进入聊天），上方是服务器的公告和红点通知数，
 * 底部导航栏消息按钮上的红点是未读消息总数
 */
public class NewsActivity extends BaseWithRedActivity {

    /** 消息页公告（getAppNotice 的类型 0：通用公告） */
    private static final int NOTICE_TYPE = 0;

    private TextView noticeText;
    private TextView redPointText;

    private final RongIM.IUnReadMessageObserver unreadObserver = new RongIM.IUnReadMessageObserver() {
        @Override
        public void onCountChanged(int count) {
            showUnreadCount(count);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.user == null) {
            Navigator.toLogin(getSelf(), NewsActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_message_news);
        noticeText = (TextView) findViewById(R.id.yh_news_notice_tx);
        redPointText = (TextView) findViewById(R.id.yh_news_red_point_tx);
        bottomBar = new MainBottomBar(getSelf(), findViewById(R.id.yh_bottom));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.yh_news_conversation_list, new ConversationListFragment())
                .commitAllowingStateLoss();
        ApiRequest.getAppNotice(1, NOTICE_TYPE).send(getSelf(), 110, "appNotice");
    }

    @Override
    protected void onResume() {
        super.onResume();
        bottomBar.selectButton(bottomBar.newsBtn);
        RongIM.getInstance().addUnReadMessageCountChangedObserver(unreadObserver, Conversation.ConversationType.PRIVATE);
        onRedPointChanged();
    }

    @Override
    protected void onPause() {
        RongIM.getInstance().removeUnReadMessageCountChangedObserver(unreadObserver);
        super.onPause();
    }

    /** 未读消息总数，超过 99 显示 99+，没有未读时不显示 */
    private void showUnreadCount(int count) {
        TextView badge = bottomBar.messageNewsTx;
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /** NewsService 刷新的红点：约会通知、动态通知和新粉丝数，都为 0 时不显示 */
    @Override
    public void onRedPointChanged() {
        RedPointNews rp = MyApplication.redPointNews;
        if (rp == null || rp.getDateNoticeNum() + rp.getDynamicNoticeNum() + rp.getNewFansNum() <= 0) {
            redPointText.setVisibility(View.GONE);
            return;
        }
        redPointText.setText(getString(R.string.h12_red_points, rp.getDateNoticeNum(), rp.getDynamicNoticeNum(), rp.getNewFansNum()));
        redPointText.setVisibility(View.VISIBLE);
    }

    @Override
    public void handleResult(JSONObject result, int ret, int threadId) {
        if (threadId == 110 && ret == 0) {
            ItemBean notice = ResponseParser.parseNotice(result);
            if (notice != null && !TextUtils.isEmpty(notice.getContent())) {
                noticeText.setText(notice.getContent());
                noticeText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        handleBackPressed();
        return true;
    }
}
