/*
 * Lists the places (HotPlace items) under one theme in a SingleThemeFragment and keeps each item's
 * interested flag, interest count and user list in step with the user's taps and with the detail
 * screen. messageHandler5 is handed to the adapter and handles opening details for a result,
 * opening the same-theme or interest lists, and toggling interest. A toggle edits the shared
 * PageList in place through applyInterestChange, redraws the adapter and sends updateInterest with
 * request code 201, whose reply reaches onResponse. When the detail screen returns,
 * onActivityResult uses the position stored under "refresh_index" to apply the same local change,
 * sending no request.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.HotPlace;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.date.adapter.SingleThemeAdapter;
import cn.pelderix.meetoftuhao.module.date.fragment.SingleThemeFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.Logger;

import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import java.util.List;

import org.json.JSONObject;

public class SingleThemeActivity extends BaseActivity {

    private RelativeLayout listLayout;
    private ImageView backImage;
    private String themeId;
    /**
     * The same PageList object is given to the adapter, so in-place edits here show up after
     * notifyDataSetChanged.
     */
    private PageList<HotPlace> places = new PageList<>();
    private FragmentTransaction transaction;
    private SingleThemeAdapter adapter;
    private SingleThemeFragment listFragment;
    private BackClickListener backListener = new BackClickListener();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the detail screen started by message 11; -1 is Activity.RESULT_OK.
        if (requestCode == 1 && resultCode == -1) {
            boolean hasInterest = data.getBooleanExtra("hasInterest", false);
            int index = SharedPrefsUtil.loadAppIntOr("refresh_index", -1);
            //非法值直接无视
            if (index == -1 || places.getItems().size() <= index) return;

            HotPlace place = (HotPlace) places.getItems().get(index);
            //如果前面和后面的 HotPlace 的 interest 状态相等则无需刷新数据
            if (hasInterest != place.isInterested()) {
                // Removing and reinserting at the same index keeps the item's place in the list,
                // and the flag is set before the user list and count are adjusted.
                places.removeAt(index);
                place.setInterested(hasInterest);
                Logger.d("xxx", hasInterest + "  " + index);
                if (hasInterest) {
                    Logger.d("xxx", "add");
                    places.getItems().add(index, applyInterestChange(place, "add"));
                } else {
                    Logger.d("xxx", "remove");
                    places.getItems().add(index, applyInterestChange(place, "remove"));
                }
                adapter.setPageList(places);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        themeId = getIntent().getStringExtra("theme_id");
        // Falls back to the id that onSaveInstanceState stored when the activity is recreated
        // without the extra.
        if (themeId == null) {
            themeId = savedInstanceState.getString("yk_single_theme_themeId");
        }
        setContentView(R.layout.yh_date_single_theme);
        initData();
        initViews();
        setupList(themeId);
    }

    private Handler messageHandler5 = new Handler() {
        private String value;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    value = (String) msg.obj;
                    // arg1 holds the item's position, saved so onActivityResult can find the item
                    // after the detail screen closes.
                    SharedPrefsUtil.saveAppInt("refresh_index", msg.arg1);
                    Intent intent = new Intent(getSelf(), DateThemeDetailActivity.class);
                    intent.putExtra("theme_id", value);
                    startActivityForResult(intent, 1);
                    break;
                case 12:// 进入同主题列表页面
                    value = (String) msg.obj;
                    startActivitySingleTopWithExtra(SameThemeDatesActivity.class, "theme_id", value);
                    break;
                case 13:// 进入兴趣列表 ;传递了主题ID和主题的标题，描述，图片地址
                    HotPlace hotPlace = (HotPlace) msg.obj;
                    // The numeric id becomes a string by concatenation, for example 42 gives "42".
                    value = hotPlace.getId() + "";
                    SharedPrefsUtil.saveAppString("interestlist_theme_id", value);
                    SharedPrefsUtil.saveAppString("yk_theme_detail_invite_title", hotPlace.getTitle());
                    SharedPrefsUtil.saveAppString("yk_theme_detail_invite_content", hotPlace.getContent());
                    SharedPrefsUtil.saveAppString("yk_theme_detail_invite_imgurl", hotPlace.getImgUrl());
                    startActivitySingleTopWithExtra(InterestListActivity.class, "theme_id", value);
                    break;
                case 14:
                    // A user who is not signed in is sent to login and the item stays unchanged.
                    if (MyApplication.user==null){
                        Navigator.toLogin(getSelf(),SingleThemeActivity.class,"goBackOnlyFinish",true);
                        return;
                    }
                    int index = msg.arg1;
                    HotPlace hotPlace2 = (HotPlace) msg.obj;

                    String action ;
                    // The flag flips and the list updates at once; onResponse later shows the
                    // server's message on a nonzero ret and leaves the local change in place.
                    if (hotPlace2.isInterested()) {//点了不想去
                        hotPlace2.setInterested(false);
                        action = "remove";
                    } else {//点了想去
                        hotPlace2.setInterested(true);
                        action = "add";

                    }
                    /**
                     * 更新数据
                     */
                    Logger.d("xxx", "ddd");
                    places.removeAt(index);
                    places.getItems().add(index, applyInterestChange(hotPlace2, action));
                    adapter.setPageList(places);
                    adapter.notifyDataSetChanged();
                    setInterested(action, hotPlace2.getId());
            }
        }
    };

    /**
     * "remove" sends 1 and "add" sends 0 as the second argument, both with request code 201; any
     * other action sends nothing.
     */
    protected void setInterested(String action, long id) {
        if ("remove".equals(action)) {
            ApiRequest.updateInterest(id, 1).send(getSelf(), 201);
        } else if ("add".equals(action))
            ApiRequest.updateInterest(id, 0).send(getSelf(), 201);
    }

    /**
     * Changes hotPlace and its user list in place and needs MyApplication.user to be set. "remove"
     * drops the first user whose id matches the signed-in user and lowers the count, for example 5
     * to 4; if no user matches, the count stays the same. "add" puts the signed-in user first and
     * raises the count.
     */
    protected HotPlace applyInterestChange(HotPlace hotPlace, String action) {
        List<User> users = hotPlace.getUsers();
        if ("remove".equals(action)) {
            for (int j = 0; j < users.size(); j++) {
                if (MyApplication.user.getUserId().longValue() == users.get(j).getUserId().longValue()) {
                    users.remove(j);//去掉不想去的
                    hotPlace.setInterestCount(hotPlace.getInterestCount() - 1);
                    Logger.d("xxx", -1 + "操作     " + users.size());
                    break;


                }
            }

        } else if ("add".equals(action)) {
            users.add(0, MyApplication.user);
            hotPlace.setInterestCount(hotPlace.getInterestCount() + 1);
        }
        hotPlace.setUsers(users);
        return hotPlace;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("yk_single_theme_themeId", themeId);
    }

    private void setupList(String themeId) {
        // The list key is "child_themes" plus the theme id; the same key goes to the fragment.
        adapter = new SingleThemeAdapter(getSelf(), places, messageHandler5, "child_themes" + themeId);
        listFragment = new SingleThemeFragment(adapter, themeId, "child_themes" + themeId);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.yh_date_theme_single_lv_rl, listFragment);
        // commitAllowingStateLoss lets the replace go ahead even if state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    private void initData() {

    }


    private void initViews() {
        listLayout = (RelativeLayout) findViewById(R.id.yh_date_theme_single_lv_rl);
        backImage = (ImageView) findViewById(R.id.yh_date_theme_single_back_img);
        backImage.setOnClickListener(backListener);
    }

    class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Reacts only to the back image's id, the one view this listener is attached to.
            if (v.getId() == R.id.yh_date_theme_single_back_img) {
                finish();
            }
        }
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject json = response.getJson();
        switch (requestCode) {
            case 201:
                dismissDialog();
                int flag = json.optInt("ret");
                if (flag == 0) {
                    Logger.d("xxx", "想去请求成功");
                } else {
                    String error = json.optString("msg");
                    showToast2(error);
                }
                break;
        }
    }
}
