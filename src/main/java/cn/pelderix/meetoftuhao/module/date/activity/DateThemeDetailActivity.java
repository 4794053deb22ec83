/*
 * Shows one date theme. It reads a theme id from the launch intent or from saved state, draws any
 * cached detail at once, then always asks the server for fresh detail and redraws when the reply
 * arrives. The header posts messages to the handler for avatar taps, for opening the interest list
 * and for toggling "want to go". Each toggle sends request 201; on success it updates the header
 * count, the detail's interested flag and some shared-preference flags. A vertical swipe on the
 * list shows the bottom create-date bar or fades it out, and leaving by the back view or a key
 * sets a result saying whether the theme is marked interested.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.DateThemeDetail;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.LongContentSection;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.date.adapter.LongContentAdapter;
import cn.pelderix.meetoftuhao.module.date.view.DateThemeHeader;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.view.DetailListView;

import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 约会主题详情
 */
public class DateThemeDetailActivity extends BaseActivity {

    /**
     * Bar state for the swipe logic: 1 means the create-date bar is shown and may be hidden, 2
     * means a fade-out finished and the bar may be shown again. Each direction acts only from its
     * own state, so repeated swipes in the same direction do nothing.
     */
    private int state = 1;
    private LinearLayout backLayout;
    private RelativeLayout topClickLayout;
    private TextView topTitleText;
    private RelativeLayout mapButton;
    private DetailListView listView;
    private LongContentAdapter adapter;
    private DateThemeHeader header;
    private RelativeLayout createDateLayout;
    private String themeId;
    private CacheStore<DateThemeDetail> themeCache;
    private DateThemeDetail themeDetail;
    private int imageHeight;
    private int mapButtonWidth;
    /**
     * Boxed because the handler fills it from msg.obj; onResponse for request 201 reads it to
     * decide whether the count goes up or down.
     */
    private Integer interestState;
    /**
     * Row index passed in by the caller, -1 when absent; after a successful interest change it
     * decides what is stored under the same preference key.
     */
    private int wantGoPosition;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The -1 default keeps the preference writes in onResponse switched off when the caller
        // gave no position.
        wantGoPosition = getIntent().getIntExtra("wantGoPositiob", -1);
        themeId = getIntent().getStringExtra("theme_id");
        // When the intent has no id, the id stored by onSaveInstanceState is used instead.
        if (themeId == null) {
            themeId = savedInstanceState.getString("bundle_themeId");
        }
        setContentView(R.layout.yh_date_theme_detail_list);

        DisplayInfo di = MyApplication.phoneInfo;
        // The header image keeps a 312:720 height-to-width ratio; a screen 1080 px wide gives 1080
        // * 312 / 720 = 468 px.
        imageHeight = di.width * 312 / 720;
        // Worked out before initViews, which applies it to the map button's layout width.
        mapButtonWidth = di.dpToPx(89);
        // Order matters: views are bound first, then the list and header that use them, then the
        // listeners, and loadTheme last because it fills the header and the adapter.
        initViews();
        initList();
        bindClickListeners();
        loadTheme();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("bundle_themeId", themeId);
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.yh_theme_detail_back_ly);
        topClickLayout = (RelativeLayout) findViewById(R.id.yh_theme_detail_topclick_rl);
        topTitleText = (TextView) findViewById(R.id.yh_theme_detail_top_tx);
        mapButton = (RelativeLayout) findViewById(R.id.yh_theme_detail_map_btn);
        mapButton.getLayoutParams().width = mapButtonWidth;
        listView = (DetailListView) findViewById(R.id.yh_theme_detail_listview);
        createDateLayout = (RelativeLayout) findViewById(R.id.yh_theme_detail_create_date_rl);
    }

    private void initList() {
        // The header gets the activity handler, so its taps arrive as the message codes handled
        // below.
        header = new DateThemeHeader(this, handler);
        listView.addHeaderView(header.headerView);
        List<LongContentSection> sections = new ArrayList<>();
        adapter = new LongContentAdapter(this, sections);
        // The section adapter is attached only when there is no data config or the config does not
        // hide content; otherwise the list gets a null adapter.
        listView.setAdapter(MyApplication.dataConfig == null ||
                !MyApplication.dataConfig.isContentHidden() ?
                adapter : null);
        listView.setCanLoadMore(false);
        listView.setCanRefresh(false);
        listView.setOnRefreshListener(null);
        listView.setOnLoadListener((DetailListView.OnLoadListener) null);
        // Only records touch positions; returning false passes the event on to the list, so
        // scrolling still works.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getX();
                        moveY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        //手指下滑  显示  发起约会按钮
                        if (moveY - downY > 0 && Math.abs(moveY - downY) > 25) {
                            showCreateDateLayout();
                        } else if (moveY - downY < 0 && Math.abs(moveY - downY) > 25) {//手指上滑   隐藏  发起约会按钮
                            hideCreateDateLayout();
                        }
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Touch coordinates shared by the touch listener across one gesture; the X values are stored
     * but never read.
     */
    private float downX, downY, moveX, moveY;

    /**
     * Message codes: 11 opens a user's home, 12 opens the interest list for this theme, 10 toggles
     * interest from the state in msg.obj, and 111 marks the theme as wanted without a prior state.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11: {
                    User user = (User) msg.obj;
                    // Without a logged-in user, a tap on a user leads to login instead of a
                    // profile.
                    if (MyApplication.user == null) {
                        Navigator.toLogin(getSelf(), DateThemeDetailActivity.class, "goBackOnlyFinish", true);
                    } else {
                        // The user's own id opens the personal home; any other id is stored in
                        // preferences for the other-user home screen to read.
                        if (user.getUserId().longValue() == MyApplication.getUserId_2().longValue()) {
                            startActivity2(MeHomeActivity.class);
                        } else {
                            SharedPrefsUtil.saveAppLong("othersHome_userId", user.getUserId().longValue());
                            startActivity2(OthersHomeActivity.class);
                        }
                    }
                    break;
                }
                case 12: {
                    // The theme id reaches the interest list through preferences, not through an
                    // intent extra.
                    SharedPrefsUtil.saveAppString("interestlist_theme_id", themeId);
                    startActivity2(InterestListActivity.class);
                    break;
                }

                case 10: {
                    interestState = (Integer) msg.obj;
                    int isWant;
                    // State 1 sends 0, and state 0 or any other value sends 1; interestState keeps
                    // the received value, which onResponse uses later.
                    if (interestState == 1) {
                        isWant = 0;
                    } else if (interestState == 0) {
                        isWant = 1;
                    } else {
                        isWant = 1;
                    }
                    showLoadingDialog("date_theme_detail_interest");
                    ApiRequest.setThemeInterest(Long.parseLong(themeId), isWant).send(getSelf(), 201, "date_theme_detail_interesst");
                    break;
                }
                case 111: {
                    // Sets state 1, so onResponse counts this as an increase and marks the detail
                    // interested.
                    interestState = 1;
                    showLoadingDialog("date_theme_detail_interest");
                    ApiRequest.setThemeInterest(Long.parseLong(themeId), 0).send(getSelf(), 201, "date_theme_detail_interesst");
                    break;
                }
            }
        }
    };


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent reads, such as the isShowPublish flag in
        // fillThemeViews, see the new extras; themeId is not read again here.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };

    //显示发起约会按钮
    public void showCreateDateLayout() {
        // The bar is shown without animation, unlike the hide path, and only after a finished
        // fade-out has set state 2.
        if (state == 2) {
            if (createDateLayout != null) {
                if (createDateLayout.getVisibility() == View.GONE) {
                    state = 1;
                    createDateLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 隐藏 发起约会布局
     */
    private void hideCreateDateLayout() {
        if (state == 1) {
            if (createDateLayout != null) {
                if (createDateLayout.getVisibility() == View.VISIBLE) {
                    Animation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(300);
                    // state stays 1 until the animation ends, so another up-swipe during the fade
                    // can start a second animation.
                    createDateLayout.startAnimation(alphaAnimation);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Visibility and state change only in onAnimationEnd, which keeps the
                            // bar visible while it fades.
                            createDateLayout.setVisibility(View.GONE);
                            state = 2;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Each branch compares against a different view id, so at most one branch matches per click.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // 返回监听
            if (v.getId() == backLayout.getId()) {
                // The result is set before finishing, so the caller gets the current interested
                // flag.
                setInterestResult();
                finish();
            }
            // 头部点击监听
            if (v.getId() == topClickLayout.getId()) {
                listView.smoothScrollToPosition(0);
            }
            //地图点击监听
            if (v.getId() == mapButton.getId()) {
                Intent intent = new Intent(DateThemeDetailActivity.this, DateMapActivity.class);
                intent.putExtra("addressLongitude", themeDetail.getLongitude());
                intent.putExtra("addressLatitude", themeDetail.getLatitude());
                intent.putExtra("address", themeDetail.getAddress());
                intent.putExtra("place", themeDetail.getName());
                intent.putExtra("title", "查看地图");
                startActivity(intent);
            }
            // 底部发起约会监听
            if (v.getId() == createDateLayout.getId()) {
                if (themeDetail != null) {
                    // The create-date screen reads these theme fields from preferences; null
                    // coordinates are saved as null rather than as the text "null".
                    SharedPrefsUtil.saveAppString("date_theme_id", themeId + "");// 约会主题id
                    SharedPrefsUtil.saveAppString("date_theme_adress", themeDetail.getName());// 约会主题地址
                    SharedPrefsUtil.saveAppString("date_theme_latitude", themeDetail.getLatitude() == null ? null : themeDetail.getLatitude() + "");// 约会主题地址纬度
                    SharedPrefsUtil.saveAppString("date_theme_longitude", themeDetail.getLongitude() == null ? null : themeDetail.getLongitude() + "");// 约会主题地址经度
                    SharedPrefsUtil.saveAppString("date_theme_img_url", themeDetail.getImgUrl() + "");// 约会主题图片
                    SharedPrefsUtil.saveAppString("date_theme_type_id", themeDetail.getTypeId() + "");// 约会主题地址类型id
                    //判断此用户是否点过想去
                    if (MyApplication.user != null) {
                        if (!themeDetail.isInterested()) {
                            SharedPrefsUtil.saveAppBoolean("interest_" + MyApplication.getUserId_2(), true);
                        }
                    }
                    startActivity2(CreateDateActivity.class);
                }
            }
        }
    };

    private void bindClickListeners() {
        backLayout.setOnClickListener(clickListener);
        topClickLayout.setOnClickListener(clickListener);
        mapButton.setOnClickListener(clickListener);
        createDateLayout.setOnClickListener(clickListener);
    }

    private void loadTheme() {
        // Cached detail keyed by theme id is shown at once; the network request is still always
        // made to refresh it.
        themeCache = new CacheStore<>();
        themeDetail = themeCache.load("themeDetail_" + themeId);
        if (themeDetail != null) {
            fillThemeViews();
            adapter.setSections(themeDetail.getSections());
        }
        requestThemeDetail();
    }

    private void requestThemeDetail() {
        showLoadingDialog("date_theme_detail");
        // Request code 211 sends the reply to the 211 branches of onRetryResponse and onResponse.
        ApiRequest.getThemeDetail(Long.parseLong(themeId)).send(
                this, 211, "date_theme_detail");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume; it needs a logged-in user, the flag set by the create-date tap,
        // and a loaded theme not yet marked interested.
        if (MyApplication.user != null) {
            if (SharedPrefsUtil.loadAppBooleanOr("interest_" + MyApplication.getUserId_2(), false)) {
                if (themeDetail != null) {
                    if (!themeDetail.isInterested()) {
                        handler.obtainMessage(111).sendToTarget();
                    }
                }
            }
        }
    }

    @Override
    public void onRetryResponse(ApiResponse response, int requestCode) {
        switch (requestCode) {
            case 211: {
                // Within this class, the 211 response is parsed and cached only here; onResponse
                // for 211 then draws from the themeDetail field.
                JSONObject root = response.getJson();
                int ret = root.optInt("ret");
                if (ret == 0) {
                    themeDetail = ResponseParser.parseThemeDetail(root);
                    CacheStore.save("themeDetail_" + themeId,
                            themeDetail);
                    List<LongContentSection> sections = themeDetail.getSections();
                    SharedPrefsUtil.saveAppString("yk_theme_detail_invite_title", themeDetail.getName());
                    // An empty section list stores null as the invite content; otherwise the first
                    // section's text is stored.
                    SharedPrefsUtil.saveAppString("yk_theme_detail_invite_content", sections.size() == 0 ? null : sections.get(0).getContent());
                    SharedPrefsUtil.saveAppString("yk_theme_detail_invite_imgurl", themeDetail.getImgUrl());
                }
                break;
            }
        }
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject root = response.getJson();
        switch (requestCode) {
            case 201: {
                dismissDialog();
                int ret = root.optInt("ret");
                if (ret == 0) {
                    // The counter then changes by +1 for state 1 and by -1 for state 0, and stays
                    // the same for other values; the stored create-date flag is cleared only for
                    // state 0.
                    header.addInterestView(interestState, MyApplication.user, 0);
                    if (1 == interestState) {
                        header.interestNum += 1;
                        if (themeDetail != null) {
                            themeDetail.setInterested(true);
                        }
                    } else if (interestState == 0) {
                        header.interestNum -= 1;
                        if (themeDetail != null) {
                            themeDetail.setInterested(false);
                        }
                        SharedPrefsUtil.saveAppBoolean("interest_" + MyApplication.getUserId_2(), false);
                    }
                    header.setInterestNum(header.interestNum);
                    header.setCollectState(interestState);
                    // With a known position, state 0 stores that position and state 1 stores -1
                    // under the same key.
                    if (interestState == 0) {
                        if (wantGoPosition != -1) {
                            SharedPrefsUtil.saveAppInt("wantGoPositiob", wantGoPosition);
                        }
                    } else if (interestState == 1) {
                        if (wantGoPosition != -1) {
                            SharedPrefsUtil.saveAppInt("wantGoPositiob", -1);
                        }
                    }

                } else {
                    showToast2(root.optString("msg"));
                }
                break;
            }

            case 211: {
                int ret = root.optInt("ret");
                // Draws from the themeDetail field, set either by the cache read in loadTheme or
                // by onRetryResponse; this branch does not parse the response itself.
                if (ret == 0) {
                    Logger.d("xxx", themeDetail.getDescription() + "");
                    fillThemeViews();
                    adapter.setSections(themeDetail.getSections());
                } else {
                    showToast2(root.optString("msg"));
                }
                dismissDialog();
                break;
            }
        }
    }

    @Override
    public void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key passed here, not only back, before the base handling.
        setInterestResult();

        return super.handleKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:

                break;

            default:
                break;
        }
    }

    private void fillThemeViews() {
        topTitleText.setText(themeDetail.getName());
        // The map is shown only when both coordinates are present and not NaN and the longitude is
        // nonzero; a latitude of 0 still passes.
        if (themeDetail.getLatitude() != null && !themeDetail.getLatitude().isNaN() && themeDetail.getLongitude() != null && themeDetail.getLongitude() != 0 && !themeDetail.getLongitude().isNaN())
            mapButton.setVisibility(View.VISIBLE);
        else
            mapButton.setVisibility(View.GONE);
        // Callers can hide the create-date bar with isShowPublish=false; without the extra the bar
        // is shown.
        if (getIntent().getBooleanExtra("isShowPublish", true)) {
            createDateLayout.setVisibility(View.VISIBLE);
        } else {
            createDateLayout.setVisibility(View.GONE);
        }
        header.themePic.getLayoutParams().height = imageHeight;
        header.themePic.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(themeDetail.getImgUrl())));
        List<User> headSections = themeDetail.getInterestUsers();
        long interestNum = themeDetail.getInterestNum();
        // fillThemeViews can run twice, once for cached and once for fresh data, so old avatars
        // are removed before setData adds them again.
        if (header.interestContainer.getChildCount() > 0) {
            Logger.d("头像有缓存", "头像有缓存");
            header.interestContainer.removeAllViews();
        }
        header.setData(themeDetail.getName(), headSections,
                themeDetail.isInterested(),
                interestNum);
    }

    protected void setInterestResult() {
        // If no detail has loaded, no result is set.
        if (themeDetail != null) {
            Intent intent = new Intent();
            intent.putExtra("hasInterest", themeDetail.isInterested());
            setResult(RESULT_OK, intent);
        }
    }
}
