/*
 * Shows the dynamics of one topic in a DynamicFragment under a title bar with back, scroll-to-top
 * and publish-to-topic controls; the topic's id and title come from shared preferences. The public
 * scrollListener counts a list's direction steps. It fades the publish button out after sustained
 * upward scrolling or shows it after downward scrolling, with no check on which user is signed in.
 * The inherited upload-status refresh hook makes the fragment re-find its views.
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
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.dynamic.detail.DynamicFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.VideoPlayer;

import frame.cache.SharedPrefsUtil;

public class DynamicTopicActivity extends DynamicShowStateActivity {

    private LinearLayout returnLayout, themeLayout;
    private TextView themeText;
    private RelativeLayout publishLayout;
    private FragmentTransaction fragmentTransaction;
    private DynamicFragment topicFragment;
    /**
     * -1 when the "newhome_topicsId" preference is missing; passed to the fragment as is.
     */
    private long topicId;
    /**
     * Shown in the title bar and sent with a new post.
     */
    private String topicContent;
    private long lastClickTime;
    private Animation alphaAnimation;
    //当前Activity的点击事件
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dynamic_topics_return_ly:
                    finish();
                    break;
                case R.id.dynamic_topics_theme_ly:
                    // Taps 500 ms or less apart are dropped: taps at 2000 and 2400 ms give 400, so
                    // only the first scrolls to the top.
                    long currentTime = System.currentTimeMillis();
                    long diffTime = Math.abs(currentTime - lastClickTime);
                    //连续点击的时间间隔超过500ms才执行
                    if (diffTime > 500) {
                        lastClickTime = currentTime;
                        if (topicFragment != null) {
                            topicFragment.scrollToTop();
                        }
                    }
                    break;
                case R.id.yh_dynamic_publish_rl:
                    // Signed-out users go to login instead of publishing.
                    if (MyApplication.user == null) {
                        Navigator.toLogin(getSelf(), DynamicTopicActivity.class,"goBackOnlyFinish",true);
                        return;
                    }
                    // Carries the origin tag and the topic title as extras.
                    startActivityWithTwoExtras(PublishDynamicActivity.class, "PublishDynamic", "DynamicTopic",
                            "topic_content", topicContent);
                    break;
            }
        }
    };
    private int lastFirstVisibleItem = 0;
    private int lastChildTop = 0;
    /**
     * Last state set from scrolling, so repeated same-direction triggers do nothing.
     */
    private boolean publishHidden = false;
    /**
     * Net direction steps, reset to 0 once its size passes 2.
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
                // Direction comes from a change of first visible position or, within one item,
                // from how the first child's screen top moved; an unmoved top changes nothing.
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
                    // Keeps the new item's top so the next in-item comparison starts from it.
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
                // e.g. steps +1, +1, -1, +1, +1 give 1, 2, 1, 2, 3; at 3 it resets and, if the
                // state differs, the button changes.
                if (Math.abs(scrollDelta) > 2) {
                    scrollDelta = 0;
                    if (publishHidden != scrollUp) {
                        updatePublishButton(scrollUp);
                        publishHidden = scrollUp;
                    }
                }
            }

        }
    };
    /**
     * True from the fade's start to its end so showPublishButton can cancel it.
     */
    private boolean animating = false;
    /**
     * Tells the end callback a fade was cut short, so the button stays visible.
     */
    private boolean animationCancelled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.dynamic = null;
        MyApplication.deDynamic = null;
        setContentView(R.layout.yh_dynamic_topic_mian);
        // Preferences are read before initTitleBar, which shows the title.
        topicId = SharedPrefsUtil.loadAppLongOr("newhome_topicsId", -1L);//话题id
        topicContent = SharedPrefsUtil.loadAppString("newhome_topic_content");//话题标题
        initTitleBar();
        fragmentTransaction = getSupportFragmentManager().beginTransaction();//话题动态
        topicFragment = new DynamicFragment(Long.valueOf(topicId));//创建动态列表
        fragmentTransaction.replace(R.id.dynamic_topics_main_rl, topicFragment);
        fragmentTransaction.commit();
        initAnimation();
        // After setContentView, so the status views it looks up exist.
        initViews();
    }

    void initTitleBar() {
        themeText = (TextView) findViewById(R.id.dynamic_topics_theme_tx);
        // TextView needs the selected state for marquee scrolling when the layout enables it.
        themeText.setSelected(true);
        themeText.setText(topicContent);
        returnLayout = (LinearLayout) findViewById(R.id.dynamic_topics_return_ly);
        themeLayout = (LinearLayout) findViewById(R.id.dynamic_topics_theme_ly);
        publishLayout = (RelativeLayout) findViewById(R.id.yh_dynamic_publish_rl);
        returnLayout.setOnClickListener(clickListener);
        themeLayout.setOnClickListener(clickListener);
        publishLayout.setOnClickListener(clickListener);
    }

    /**
     * After every upload-status refresh the fragment re-finds its views.
     */
    @Override
    protected void onStateRefreshed() {
        super.onStateRefreshed();
        topicFragment.findViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VideoPlayer.currentPlayer != null) {
            VideoPlayer.currentPlayer.stop();
        }
        // Hides the soft keyboard on pause, using the title bar's window token.
        hideKeyboard();
    }

    void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(themeLayout.getApplicationWindowToken(), 0); //强制隐藏键盘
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
     * Shows the button and clears the flag so scrolling up can hide it again.
     */
    public void restorePublish(){
        publishHidden = false;
        publishLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the button at once and records it as hidden.
     */
    public void hidePublish() {
        publishHidden = true;
        publishLayout.setVisibility(View.GONE);
    }

    /**
     * Setting the cancel mark before clearAnimation keeps an end callback fired by the clear from
     * setting GONE.
     */
    private void showPublishButton() {
        if (animating) {
            animationCancelled = true;
            publishLayout.clearAnimation();
        }
        publishLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The listener sets GONE when this fade ends uncancelled.
     */
    private void startPublishAnimation() {
        publishLayout.startAnimation(alphaAnimation);
    }

    /**
     * A 500 ms fade from opaque to transparent.
     */
    private void initAnimation() {
        alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new AlphaAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Each run clears any earlier cancel mark.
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
