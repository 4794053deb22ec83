/*
 * Shows the appointments that share one theme, with a panel that slides down to filter them by
 * sex. The theme id comes from the "theme_id" intent extra and is part of the list key given to
 * both the adapter and the AppointmentTypeFragment that fills the content container. The filter is
 * kept in app shared preferences under sexKey. restoreSexChoice() checks the matching radio button
 * at start-up. Confirming the panel saves the choice and posts message 30, so the handler pushes
 * the saved value into the fragment and refreshes it. selectShowing records whether the panel is
 * open and decides what the back key, the left bar button and the dimmed background do.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;
import cn.pelderix.meetoftuhao.module.date.fragment.AppointmentTypeFragment;
import cn.pelderix.meetoftuhao.module.date.adapter.PushListDateAdapter;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;

public class SameThemeDatesActivity extends BaseActivity {
    private String themeId;
    private PageList<AppointmentMessage> appointments;
    private PushListDateAdapter adapter;
    private AppointmentTypeFragment dateListFragment;
    private FragmentTransaction transaction;
    private TopBarView topBar;
    private RelativeLayout overflowFloat;
    private RelativeLayout overflowFloatBg;
    private LinearLayout selectLayout;
    /**
     * Preference key for the sex filter; stored values are 2 for all, 1 for male and 0 for female,
     * and reads fall back to 2 when nothing is saved.
     */
    private String sexKey = "same_theme_dates_sex";
    private RadioGroup sexGroup;
    private RadioButton allRadio;
    private RadioButton maleRadio;
    private RadioButton femaleRadio;
    private Animation showAnimation;
    private Animation hideAnimation;

    /**
     * Created as a field initializer, so it binds to the looper of the thread that builds the
     * activity, the main thread in normal launches.
     */
    private Handler messageHandler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            switch (type) {
                // Message 11 carries a User in obj. The signed-in user's own id opens
                // MeHomeActivity; any other id is first saved under "othersHome_userId" and then
                // OthersHomeActivity is started.
                case 11:
                    User user = (User) msg.obj;
                    if (user.getUserId().longValue() == MyApplication.getUserId_2().longValue()) {
                        startActivity2(MeHomeActivity.class);
                    } else {
                        SharedPrefsUtil.saveAppLong("othersHome_userId", user.getUserId().longValue());
                        startActivity2(OthersHomeActivity.class);
                    }
                    break;
                case 30:
                    if (dateListFragment != null) {
                        // The stored value is read again here because saveSexChoice() has just saved the
                        // new choice; reading it first would show the old filter.
                        dateListFragment.setCategory(SharedPrefsUtil.loadAppIntOr(sexKey, 2));//刷新
                        dateListFragment.listView.refreshNow();//刷新
                    } else {
                        showList(2);
                    }
                    break;
            }
        }
    };
    private int defaultSex = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_dates_same_theme);
        themeId = getIntent().getStringExtra("theme_id");
        initTopBar();
        // The first list uses the saved filter, or 2 (all) when none is stored.
        showList(SharedPrefsUtil.loadAppIntOr(sexKey, 2));
    }

    /**
     * Each call builds a new empty PageList, adapter and fragment and replaces whatever is in the
     * container, so earlier items are dropped; commit() needs the activity's state not to have
     * been saved yet.
     */
    private void showList(int category) {
        appointments = new PageList<AppointmentMessage>();
        // The list key joins a prefix and the theme id, for example id "7" gives "theme_date7"; a
        // missing extra gives "theme_datenull" by Java string concatenation.
        adapter = new PushListDateAdapter(getSelf(), appointments, "theme_date" + themeId);
        dateListFragment = new AppointmentTypeFragment(adapter, "theme_date" + themeId, themeId, category);
        transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.date_sameTheme_cont_rl, dateListFragment);
        transaction.commit();
    }

    /**
     * Sets up the top bar and then the filter panel views.
     */
    void initTopBar() {
        topBar = new TopBarView(getSelf(), findViewById(R.id.yh_top));
        topBar.titleText.setText("主题约会");
        topBar.titleText.setVisibility(View.VISIBLE);
        // The back image is hidden, and leftLayout acts as the back button through clickListener.
        topBar.backImage.setVisibility(View.GONE);

        topBar.rightLayout.setVisibility(View.VISIBLE);
        topBar.leftLayout.setVisibility(View.VISIBLE);
        topBar.filterImage.setVisibility(View.VISIBLE);
        topBar.filterImage.setImageResource(R.drawable.btn_bar_icon_default_normal);//筛选
        // Only the label is set here; showFloat and dismissFloat switch the finish text's
        // visibility.
        topBar.finishText.setText("完成");//显示完成

        topBar.leftLayout.setOnClickListener(clickListener);
        topBar.filterImage.setOnClickListener(clickListener);
        topBar.finishText.setOnClickListener(clickListener);

        initViews();
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (selectShowing) {//显示就隐藏
            dismissFloat(selectLayout);
            return false;
        } else {
            return super.handleKeyDown(keyCode, event);
        }
    }

    /**
     * Set true only in showFloat and false only in dismissFloat, so it turns false as soon as the
     * hide animation starts, not when it ends.
     */
    private boolean selectShowing = false;

    private void initViews() {
        overflowFloat = (RelativeLayout) findViewById(R.id.same_theme_overflow_float_rl);
        overflowFloatBg = (RelativeLayout) findViewById(R.id.same_theme_overflow_float_bg_rl);
        selectLayout = (LinearLayout) findViewById(R.id.same_theme_select_ll);
        sexGroup = (RadioGroup) findViewById(R.id.same_theme_float_sex_rg);
        allRadio = (RadioButton) findViewById(R.id.same_theme_float_sex_all_rb);
        maleRadio = (RadioButton) findViewById(R.id.same_theme_float_sex_male_rb);
        femaleRadio = (RadioButton) findViewById(R.id.same_theme_float_sex_female_rb);
        // Must come after the radio buttons are found; the panel then opens showing the stored
        // filter.
        restoreSexChoice();
        // Tapping the dimmed area outside the panel closes it without saving the choice.
        overflowFloatBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectShowing) {
                    dismissFloat(selectLayout);
                }
            }
        });
        // setOnClickListener makes the view clickable even when the listener is null, so the panel
        // consumes the taps itself.
        selectLayout.setOnClickListener(null);//挡住事件，不穿透
        initAnimations();
    }

    private void initAnimations() {
        // The show animation moves the panel from one parent height above its place (Y -1) down to
        // 0 in 200 ms; the hide animation moves it from 0 to -1 in 150 ms.
        showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1, Animation.RELATIVE_TO_PARENT, 0);
        showAnimation.setDuration(200);
        hideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -1);
        hideAnimation.setDuration(150);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // overflowFloat is hidden only once the slide-out ends, so the background stays on
                // screen for those 150 ms; taps on it then do nothing because selectShowing is
                // already false.
                overflowFloat.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }


    /**
     * A single listener shared by the left layout, the filter image and the finish text, told
     * apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.top_main_left_ll:
                    if (selectShowing) {
                        dismissFloat(selectLayout);
                    } else {
                        finish();
                    }
                    break;
                case R.id.top_main_cratedate_img:
                    // The guard keeps a second tap from restarting the show animation.
                    if (!selectShowing) {
                        showFloat(selectLayout);
                    }
                    break;
                // saveSexChoice() must save the choice before message 30 is sent, because that handler
                // reloads the filter from preferences.
                case R.id.top_main_finish_tx:
                    // Closing the panel any other way saves nothing but leaves the radio buttons
                    // as the user set them, so a later Finish saves that state.
                    if (selectShowing) {
                        dismissFloat(selectLayout);
                        saveSexChoice();
                        messageHandler4.obtainMessage(30).sendToTarget();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * overflowFloat becomes visible before the animation starts, so the panel is on screen while
     * it slides in; the finish text replaces the filter image.
     */
    void showFloat(View float_layout) {
        selectShowing = true;
        topBar.finishText.setVisibility(View.VISIBLE);
        topBar.filterImage.setVisibility(View.GONE);
        overflowFloat.setVisibility(View.VISIBLE);
        float_layout.startAnimation(showAnimation);
    }

    /**
     * Leaves overflowFloat visible; the hide animation's end callback hides it.
     */
    public void dismissFloat(View float_layout) {
        selectShowing = false;
        topBar.finishText.setVisibility(View.GONE);
        topBar.filterImage.setVisibility(View.VISIBLE);
        float_layout.startAnimation(hideAnimation);
    }

    /**
     * Maps 2 to all and 1 to male; any other value, including 0, checks female.
     */
    private void restoreSexChoice() {
        int sex = SharedPrefsUtil.loadAppIntOr(sexKey, 2);//默认全部
        if (sex == 2) {
            allRadio.setChecked(true);
        } else if (sex == 1) {
            maleRadio.setChecked(true);
        } else {
            femaleRadio.setChecked(true);
        }
    }

    /**
     * Turns the checked button id back into a value: male gives 1, female gives 0, and all or no
     * checked button (id -1) gives 2.
     */
    public void saveSexChoice() {
        int id = sexGroup.getCheckedRadioButtonId();
        int sex;
        switch (id) {
            case R.id.same_theme_float_sex_male_rb:
                sex = 1;
                break;
            case R.id.same_theme_float_sex_female_rb:
                sex = 0;
                break;
            default:
                sex = 2;
                break;
        }
        SharedPrefsUtil.saveAppInt(sexKey, sex);
    }
}
