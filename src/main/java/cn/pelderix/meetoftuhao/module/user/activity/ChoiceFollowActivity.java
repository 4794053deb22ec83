/*
 * Lets the signed-in user pick one followed user as a gift recipient and returns that user to the
 * caller. onCreate redirects to login when there is no user id. It reads an optional title and an
 * optional Goods from the intent and shows the gift limit prompt. It then adds a
 * FollowListFragment, which is given the ChoiceContactsAdapter, the user id and the goods. The
 * adapter reports a pick through the handler as message 111, which checks the gift's level limit
 * and then finishes with RESULT_OK and a "user" extra.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.user.adapter.ChoiceContactsAdapter;
import cn.pelderix.meetoftuhao.module.user.lists.FollowListFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;

import org.json.JSONObject;

public class ChoiceFollowActivity extends BaseActivity {

    private FollowListFragment fragment;

    /**
     * Starts empty and is shared with the adapter, which the fragment receives.
     */
    private PageList<User> users;
    private ChoiceContactsAdapter adapter;
    private User selectedUser;
    /**
     * Null when the screen is not opened for a gift; then no prompt is shown and no level check is
     * made.
     */
    private Goods goods; //礼物
    private LinearLayout promptLayout;
    private TextView promptText;  //提示文本

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    selectedUser = (User) msg.obj;
                    // A pick is refused only when there is a gift, the user's level is known and
                    // above the limit. With a limit of 3, a level-4 user gets the toast and the
                    // screen stays open; a level-3 user or one with a null level is accepted.
                    if (goods != null && selectedUser.getLevel() != null
                            && selectedUser.getLevel() > goods.getLevelLimit()) {
                        showToast2("对不起，无法赠送");
                        return;
                    }
                    Intent intent = new Intent();
                    // The extra is read from the adapter's selectedUser field, not from the field
                    // just set from msg.obj.
                    intent.putExtra("user", adapter.selectedUser);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }

    };

    private String titleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.getUserId_2() == null) {
            Navigator.toLogin(getSelf(), ChoiceFollowActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_user_myfollows);
        titleName = getIntent().getStringExtra("title_name");
        goods = (Goods) getIntent().getSerializableExtra("good_object");
        // Runs after setContentView because it looks up the prompt views.
        initGiftLimitPrompt();
        // A missing or empty title falls back to the default gift list title.
        if (TextUtils.isEmpty(titleName)) {
            titleName = "赠送列表";
        }
        TitleBar titleBar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
        titleBar.setBackAndTitle(R.drawable.x_yh_top_back, titleName);
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        users = new PageList<User>();
        adapter = new ChoiceContactsAdapter(getSelf(), users, handler);

        fragment = new FollowListFragment(adapter, MyApplication.getUserId_2(),goods);


        FragmentTransaction beginTransaction = getSupportFragmentManager()
                .beginTransaction();

        beginTransaction.add(R.id.choice_myfollows_rl, fragment);
        beginTransaction.commit();

    }

    private void initGiftLimitPrompt() {
        promptLayout = (LinearLayout) findViewById(R.id.choice_promt_ll);
        promptText = (TextView) findViewById(R.id.choice_promt_tx);

        if (goods != null) {

            String sex = getSexLimitText();
            int level = goods.getLevelLimit();
            // For example, a limit of 5 with sex limit 1 reads as a prompt for male users of LV5
            // and below.
            promptText.setText("当前礼物只能赠送给LV" + level + "及以下的" + sex + "用户");
            promptLayout.setVisibility(View.VISIBLE);
        } else {
            promptLayout.setVisibility(View.GONE);
        }

    }

    private String getSexLimitText() {
        String sex = "";
        // 0 maps to female and 1 to male; any other value leaves an empty string, so the prompt
        // names no sex.
        switch (goods.getSexLimit()) {
            case 0:
                sex = "女性";
                break;
            case 1:
                sex = "男性";
                break;
        }
        return sex;
    }


    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject joRoot = response.getJson();
        int ret = joRoot.optInt("ret");
        // Any failing request shows the server message.
        if (ret != 0) {
            showToast2("" + joRoot.optString("msg"));
        }
        // A successful request 662 ends the screen with RESULT_OK and an intent with no extras.
        if (ret == 0 && requestCode == 662) {
            showToast2("赠送成功");
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
