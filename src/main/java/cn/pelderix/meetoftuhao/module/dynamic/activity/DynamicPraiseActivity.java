/*
 * Lists the users who praised one dynamic. The dynamic id comes from the "dynamic_id" extra, and a
 * PraiseListFragment gets that id plus a DynamicPraiseAdapter over an initially empty page list.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicPraiseAdapter;
import cn.pelderix.meetoftuhao.module.dynamic.detail.PraiseListFragment;

import frame.base.PageAdapter;
import frame.base.bean.PageList;

public class DynamicPraiseActivity extends BaseActivity {

    private PraiseListFragment praiseFragment;
    /**
     * Set from the intent; -111 is the value used when the extra is absent.
     */
    long dynamicId;
    /**
     * Empty list wrapped by the adapter; the fragment receives the adapter, not this list.
     */
    PageList<User> users = new PageList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_dynamic_praise_main);
        LinearLayout back = (LinearLayout) findViewById(R.id.dynamic_praise_top_return_ll);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dynamicId = getIntent().getLongExtra("dynamic_id", -111);
        // A missing id, still -111, makes the screen finish.
        if (dynamicId == -111) {
            finish();
        }
        praiseFragment = new PraiseListFragment(createAdapter(users),dynamicId);
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.dynamic_praise_listview_rl, praiseFragment);
        fragmentTransaction.commit();
    }

    /**
     * Wraps the list in the praise adapter, typed as the base PageAdapter the fragment takes.
     */
    private PageAdapter<User> createAdapter(PageList<User> users) {
        return new DynamicPraiseAdapter(getSelf(), users);
    }

}
