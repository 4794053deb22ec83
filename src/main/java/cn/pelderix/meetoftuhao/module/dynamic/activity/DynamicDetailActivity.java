/*
 * Pages through a list of Dynamic items passed in the intent, starting at the index in the "p"
 * extra, and tells its caller whether a QA flow ended. The adapter gets the handler, and a message
 * from it with what == 1 sets qaOver. A returned result with code 200 and a true "isQAOver" extra
 * sets the same flag and calls the adapter's onQaOver. finish() turns the flag into RESULT_OK, and
 * swiping to another page or pausing stops the shared VideoPlayer.currentPlayer.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.DynamicDetailAdapter;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.VideoPlayer;

import java.util.ArrayList;

/**
 * Covers the deprecated no-argument Handler constructor and setOnPageChangeListener used below.
 */
@SuppressWarnings("deprecation")
public class DynamicDetailActivity extends BaseActivity {

    ViewPager viewPager;
    DynamicDetailAdapter adapter;
    ArrayList<Dynamic> dynamics;

    /**
     * Once true it is never cleared here, so finish() reports RESULT_OK.
     */
    private boolean qaOver = false;
    private final int requestCode = 200;


    /**
     * Created while the activity object is built, so it uses the main thread's looper; what values
     * other than 1 are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                qaOver = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_dynamic_detail);
        MyApplication.dynamicMap = null;
        MyApplication.deDynamic = null;
        viewPager = (ViewPager) findViewById(R.id.dynamic_detail_viewpage);
        dynamics = (ArrayList<Dynamic>) getIntent().getSerializableExtra("dynamic");
        int p = getIntent().getIntExtra("p", 0);
        adapter = new DynamicDetailAdapter(this, dynamics,handler);
        viewPager.setAdapter(adapter);
        // p defaults to 0 when absent; e.g. p = 3 opens on the fourth item.
        viewPager.setCurrentItem(p);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                if (VideoPlayer.currentPlayer != null) {
                    if (VideoPlayer.currentPlayer.isPlaying()) {
                        VideoPlayer.currentPlayer.stop();
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the stored intent changes; the pager keeps the pages it was built with.
        this.setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (VideoPlayer.currentPlayer != null) {
            VideoPlayer.currentPlayer.stop();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The parameter shadows the field, so this.requestCode is the expected 200; a canceled
        // result or missing data is ignored.
        if (resultCode == RESULT_OK && requestCode == this.requestCode && data != null) {
            boolean isQAOver = data.getBooleanExtra("isQAOver", false);
            if (isQAOver) {
                qaOver = true;
                if(adapter != null){
                    adapter.onQaOver();
                }
            }
        }
    }

    @Override
    public void finish() {
        if(qaOver){
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
