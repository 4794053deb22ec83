/*
 * Lists date themes in a fragment and opens the one chosen. The adapter gets the activity handler,
 * and message 666 carrying a DateTheme opens either the single-theme screen or the theme detail
 * screen, with the id passed as a "theme_id" string extra. The header has a back view and, only
 * when a user id exists, a link to the user's wanted themes.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.module.date.adapter.DateThemeAdapter;
import cn.pelderix.meetoftuhao.module.date.fragment.DateThemeListFragment;
import cn.pelderix.meetoftuhao.module.user.activity.WantGoActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.bean.PageList;

public class DateThemeListActivity extends BaseActivity {

    private BackWantClickListener clickListener = new BackWantClickListener();
    private LinearLayout backLayout;
    private TextView wantGoText;
    /**
     * Starts empty and is shared with the adapter built in initListFragment.
     */
    private PageList<DateTheme> themes = new PageList<>();
    private DateThemeAdapter adapter;
    private DateThemeListFragment listFragment;
    private DateTheme selectedTheme;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_date_theme_main);

        // Binds the header views, so it must run after setContentView.
        initViews();
        initListFragment();
    }
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 666: {
                    selectedTheme = (DateTheme) msg.obj;
                    // Single themes and other themes open different screens, both in single-top
                    // mode, with the id turned into a string.
                    if (selectedTheme.isSingleTheme()) {
                        startActivitySingleTopWithExtra(SingleThemeActivity.class,
                                "theme_id", "" + selectedTheme.getId());

                    } else {
                        startActivitySingleTopWithExtra(DateThemeDetailActivity.class,
                                "theme_id", "" + selectedTheme.getId());
                    }
                    break;
                }
            }
        }
    };
    protected void initListFragment() {
        adapter = new DateThemeAdapter(getSelf(),
                themes, handler, "DateThemeAdapter");
        // The fragment gets the adapter and the same tag string that the adapter was given.
        listFragment = new DateThemeListFragment(adapter, "DateThemeAdapter");
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.yh_date_theme_lv_rl, listFragment);
        // commitAllowingStateLoss lets the commit go through even after the activity state has
        // been saved.
        transaction.commitAllowingStateLoss();
    }
    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.yh_date_theme_back_ly);
        backLayout.setOnClickListener(clickListener);
        wantGoText = (TextView) findViewById(R.id.yh_date_theme_want_tx);
        wantGoText.setOnClickListener(clickListener);
        // The want-to-go link is shown only when there is a user id.
        if (MyApplication.getUserId_2() != null) {
            wantGoText.setVisibility(View.VISIBLE);
        } else {
            wantGoText.setVisibility(View.GONE);
        }
    }

    class BackWantClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int i = v.getId();
            // Dispatches by view id; clicks on any other id are ignored.
            if (i == R.id.yh_date_theme_back_ly) {
                finish();
            } else if (i == R.id.yh_date_theme_want_tx) {//点击想去的主题
                startActivity2(WantGoActivity.class);
            }

        }
    }
}
