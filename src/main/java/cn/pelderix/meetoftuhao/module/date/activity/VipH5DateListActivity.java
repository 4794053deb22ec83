/*
 * Shows a CityDateFragment, created with argument 0, in the content container under a back bar.
 * The bar closes the screen at once, while the system back key needs two presses within 2 seconds.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.date.fragment.CityDateFragment;

public class VipH5DateListActivity extends BaseActivity {
    private LinearLayout backLayout;
    private CityDateFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_activity_viph5_date_list);
        initViews();
        initListFragment();
    }

    private void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.vip_h5_date_list_back_ly);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bar closes the screen straight away, without the double press that
                // onBackPressed asks for.
                finish();
            }
        });
    }
    private void initListFragment(){
        listFragment = CityDateFragment.newInstance(0);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.vip_h5_date_list_content_rl, listFragment);
        transaction.commitAllowingStateLoss();
    }
    private long lastBackTime = 0;
    @Override
    public void onBackPressed() {
        // lastBackTime starts at 0, so the first press always shows the toast; a second press
        // within 2000 ms, for example 1500 ms later, goes through to the default back handling.
        if ((System.currentTimeMillis() - lastBackTime) > 2000) {//连续点两次退出
            lastBackTime = System.currentTimeMillis();
            showToast2("再按一次返回聊天页");
        } else {
            super.onBackPressed();
        }
    }
}
