/*
 * Shows one user's dynamics in a DynamicListFragment under a title bar with back, scroll-to-top
 * and publish controls, for an id read from the "DynamicMyself_userid" preference. Publishing is
 * offered only when that id matches the signed-in user. Otherwise the button starts hidden; for
 * the owner, the public scrollListener fades it out after sustained upward scrolling and shows it
 * again after downward scrolling. The inherited upload-status refresh hook makes the owner's
 * fragment re-find its views.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.dynamic.detail.DynamicListFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.VideoPlayer;

import frame.cache.SharedPrefsUtil;

public class DynamicMyselfActivity extends DynamicShowStateActivity {

    /**
     * Compared with the signed-in user's id to decide whether the publish button is offered.
     */
    private long userId;//用户id
    private LinearLayout backLayout, topLayout;//返回按钮，第一条
    private RelativeLayout publishLayout;//发布按钮
    private FragmentTransaction fragmentTransaction;//动态
    private DynamicListFragment dynamicFragment;
    private long lastClickTime;//上次点击时间

    private Animation alphaAnimation;
    //当前Activity的点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.yh_dynamic_myself_back_ly:
                    finish();
                    break;
                case R.id.yh_dynamic_myself_top_ly://第一条位置
                    // Math.abs keeps the gap positive if the clock moves back; e.g. taps at 1000
                    // and 1300 ms give 300, so the second is ignored and lastClickTime stays 1000.
                    long currentTime = System.currentTimeMillis();
                    long diffTime = Math.abs(currentTime - lastClickTime);
                    //连续点击的时间间隔超过500ms才执行
                    if (diffTime > 500) {
                        lastClickTime = currentTime;
                        if (dynamicFragment != null) {
                            dynamicFragment.scrollListToTop();
                        }
                    }
                    break;
                case R.id.yh_dynamic_publish_rl:
                    if(MyApplication.user == null){
                        // Signed out, the tap opens login with this class and a "goBackOnlyFinish"
                        // flag, and publishes nothing.
                        Navigator.toLogin(getSelf(), DynamicMyselfActivity.class,"goBackOnlyFinish",true);
                        return;
                    }
                    startActivityWithExtra(PublishDynamicActivity.class, "PublishDynamic", "Dynamic");
                    break;

            }
        }
    };
    private int lastFirstVisibleItem = 0;
    private int lastChildTop = 0;
    /**
     * Last state set from scrolling, so repeated triggers in one direction do not restart the
     * fade.
     */
    private boolean publishHidden = false;
    /**
     * Net direction steps: up adds 1, down subtracts 1, and it resets to 0 once its size passes 2.
     */
    private int scrollDelta = 0;
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (view.getChildCount() > 0) {
                View firstItem = view.getChildAt(0);
                if (firstItem == null) {
                    return;
                }
                int[] location = new int[2];
                firstItem.getLocationOnScreen(location);
                // Direction comes from a change of first visible position, or, when that is
                // unchanged, from how the first child's screen top moved, so scrolls within one
                // item also count.
                boolean scrollUp = false;
                //判断滑动方向
                if (firstVisibleItem != lastFirstVisibleItem) {
                    //手指向上滑动
                    if (firstVisibleItem > lastFirstVisibleItem) {
                        scrollUp = true;
                        scrollDelta++;
                    } else {
                        scrollUp = false;
                        scrollDelta--;
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                    lastChildTop = location[1];
                } else {
                    //手指向上滑动
                    if (lastChildTop > location[1]) {
                        scrollUp = true;
                        scrollDelta++;
                    } else if (lastChildTop < location[1]) {
                        scrollUp = false;
                        scrollDelta--;
                    }
                    lastChildTop = location[1];
                }
                // e.g. three upward calls take scrollDelta to 3, which resets it and asks to hide
                // the button; steps +1, -1 cancel and trigger nothing.
                if (Math.abs(scrollDelta) > 2) {
                    scrollDelta = 0;
                    // Acts only on a change of state and only on the owner's list.
                    if (publishHidden != scrollUp && MyApplication.user.getId().longValue() == userId) {
                        updatePublishButton(scrollUp);
                        publishHidden = scrollUp;
                    }
                }
            }

        }
    };
    /**
     * True from the fade's start to its end; lets showPublishButton cancel a fade still running.
     */
    private boolean animating = false;
    /**
     * Marks a fade cleared early so its end callback leaves the button visible.
     */
    private boolean animationCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(MyApplication.user == null){
            Navigator.toLogin(getSelf(), DynamicMyselfActivity.class);
            finish();
            return;
        }
        MyApplication.dynamic = null;
        MyApplication.deDynamic = null;
        setContentView(R.layout.yh_dynamic_myself);
        // Read before initTitleBar, which compares it with the signed-in user's id.
        userId = SharedPrefsUtil.loadAppLong("DynamicMyself_userid");//用户id
        initTitleBar();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();//动态列表
        dynamicFragment = new DynamicListFragment(Long.valueOf(userId));//创建动态列表
        fragmentTransaction.replace(R.id.yh_dynamic_myself_content_rl, dynamicFragment);
        fragmentTransaction.commit();
        initAnimation();
        // Runs after setContentView so the status views it looks up exist.
        initViews();
    }


    /**
     * On return to this screen the list redraws from the adapter's current data.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(dynamicFragment != null){
            if(dynamicFragment.adapter != null){
                dynamicFragment.adapter.notifyDataSetChanged();
            }
        }
    }

    void initTitleBar() {
        backLayout = (LinearLayout) findViewById(R.id.yh_dynamic_myself_back_ly);
        topLayout = (LinearLayout) findViewById(R.id.yh_dynamic_myself_top_ly);
        publishLayout = (RelativeLayout) findViewById(R.id.yh_dynamic_publish_rl);
        backLayout.setOnClickListener(clickListener);
        topLayout.setOnClickListener(clickListener);
        publishLayout.setOnClickListener(clickListener);
        if (MyApplication.user.getId().longValue() != userId) {
            publishLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Runs after every upload-status refresh; only the owner's fragment re-finds its views.
     */
    @Override
    protected void onStateRefreshed() {
        super.onStateRefreshed();
        if (MyApplication.user.getId().longValue() == userId) {
            dynamicFragment.findViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VideoPlayer.currentPlayer != null) {
            VideoPlayer.currentPlayer.stop();
        }
        hideKeyboard();
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(topLayout.getApplicationWindowToken(), 0); //强制隐藏键盘
        }
    }

    /**
     * true fades the button out; false shows it at once.
     */
    private void updatePublishButton(boolean hide) {
        if (hide) {
            startPublishAnimation();
        } else {
            showPublishButton();
        }
    }

    /**
     * Shows the button and resets the flag so the next sustained upward scroll can hide it again.
     */
    public void restorePublish() {
        publishHidden = false;
        publishLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the button at once and records it, so a downward scroll brings it back.
     */
    public void hidePublish() {
        publishHidden = true;
        publishLayout.setVisibility(View.GONE);
    }

    /**
     * The cancel mark is set before clearAnimation so that the end callback, if clearing triggers
     * it, does not set GONE.
     */
    private void showPublishButton() {
        if (animating) {
            animationCancelled = true;
            publishLayout.clearAnimation();
        }
        publishLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only starts the fade; the listener sets GONE when it ends uncancelled.
     */
    private void startPublishAnimation() {
        publishLayout.startAnimation(alphaAnimation);
    }

    private void initAnimation() {
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationCancelled = false;
                animating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                if (!animationCancelled) {
                    publishLayout.setVisibility(View.GONE);
                }
            }
        });
    }
}
