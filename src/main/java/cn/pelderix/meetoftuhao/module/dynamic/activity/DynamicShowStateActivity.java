/*
 * Base screen that reports the upload status of queued publishes in a notification bar. Each
 * refresh reads the static PublishQueue.publishStates and hides the bar when the list is null or
 * empty. It shows "uploading" when any entry has state 0, and otherwise "failed" with an icon,
 * then calls the onStateRefreshed hook for subclasses. Refreshes run on each resume and on each
 * "refreshState" broadcast received while resumed, and tapping the bar opens
 * DynamicUploadStateActivity.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;
import cn.pelderix.meetoftuhao.module.dynamic.publish.PublishQueue;

public class DynamicShowStateActivity extends BaseActivity {

    private LinearLayout notifyLayout;
    private ImageView failedIcon;
    private TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Registered in onResume and removed in onPause, so refreshes arrive only while the screen is
     * in front; other actions are ignored.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("refreshState")) {
                refreshState();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intent = new IntentFilter();
        intent.addAction("refreshState");
        registerReceiver(stateReceiver, intent);
        // Refreshes at once too, because broadcasts sent while paused were missed.
        refreshState();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(stateReceiver);
    }

    /**
     * Looks up the bar in the subclass's layout; must run before the first onResume because every
     * refresh uses these fields.
     */
    protected void initViews() {
        notifyLayout = (LinearLayout) findViewById(R.id.dynamic_publish_status_notifi);

        failedIcon = (ImageView) findViewById(R.id.dynamic_publish_failed_icon);

        stateText = (TextView) findViewById(R.id.dynamic_publish_state_tx);

        notifyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DynamicShowStateActivity.this, DynamicUploadStateActivity.class);
                startActivity(intent);
            }
        });
    }

    private void showUploading() {

        notifyLayout.setVisibility(View.VISIBLE);
        failedIcon.setVisibility(View.GONE);
        stateText.setText("正在上传......");
    }

    private void showFailed() {
        notifyLayout.setVisibility(View.VISIBLE);
        failedIcon.setVisibility(View.VISIBLE);
        stateText.setText("上传失败");
    }


    protected void hideNotification() {
        notifyLayout.setVisibility(View.GONE);
    }

    private void refreshState() {
        boolean isUploading = false;
        if (PublishQueue.publishStates == null || PublishQueue.publishStates.isEmpty()) {
            hideNotification();
        } else {
            // Stops at the first entry still at state 0; e.g. states [1, 0] show uploading and [1,
            // 1] show failed.
            for (PublishStateBean stateBean : PublishQueue.publishStates) {
                // state 0: still uploading
                if (stateBean.getState() == 0) {
                    isUploading = true;
                    break;
                }
            }
            if (isUploading) {
                showUploading();
            } else {
                showFailed();
            }
        }
        // Runs after every refresh, including one with an empty queue.
        onStateRefreshed();
    }

    protected void onStateRefreshed() {

    }
}
