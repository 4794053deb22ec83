/*
 * Shows the logged-in user's appointment replies in a list fragment and carries out the actions
 * chosen on each row. The adapter gets the Handler below, so a row action arrives as a Message
 * whose what picks the action and whose obj is the Appointment. Each handler case stores that
 * Appointment in selectedItem, then opens a dialog, starts another screen or sends an API request
 * tagged with a numeric flag. onResponse routes each reply by that flag, updates the stored
 * Appointment in place and refreshes the adapter, so the list changes without a reload.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Appointment;
import cn.pelderix.meetoftuhao.module.date.adapter.ReplyDateAdapter;
import cn.pelderix.meetoftuhao.module.date.fragment.ReceivedAppointmentFragment;
import cn.pelderix.meetoftuhao.module.date.view.DateManageTopBar;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.date.view.CreditDialog;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;

import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import org.json.JSONObject;

public class ReplyDateListActivity extends BaseActivity {
    private DateManageTopBar topBar;
    private RelativeLayout contentLayout;
    private FragmentTransaction fragmentTransaction;
    private ReceivedAppointmentFragment replyFragment;
    private PageList<Appointment> dateList;
    /**
     * Passed unchanged to the fragment when it is built; nothing here assigns it afterwards.
     */
    private int listType = -1;
    private ReplyDateAdapter adapter;
    /**
     * The response handlers change whatever Appointment this holds when the reply arrives, so it
     * must be set before each request is sent.
     */
    private Appointment selectedItem;
    /**
     * Added to the selected item's amount when a flag 116 reply succeeds.
     */
    private double addPrice;
    private ListDialog confirmDialog;
    private CreditDialog scoreDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a logged-in user this goes to login and finishes before any layout, adapter or
        // fragment exists, and the return stops the rest of onCreate from running.
        if (MyApplication.user == null) {
            Navigator.toLogin(getSelf(), ReplyDateListActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_date_replydatelist);
        initViews();
        dateList = new PageList<Appointment>();
        // Handing the handler to the adapter is what lets row actions reach the switch below.
        adapter = new ReplyDateAdapter(handler, getSelf(), dateList);
        replyFragment = new ReceivedAppointmentFragment(adapter, listType);
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The fragment goes into the same container view that initViews stores in contentLayout.
        fragmentTransaction.add(R.id.replydatelist_content_rl, replyFragment);
        fragmentTransaction.commit();
    }

    @Override protected void onResume() {
        super.onResume();
        // Selects the reply tab again each time the screen comes back to the front.
        topBar.selectTab(topBar.replyBtn);
    }

    void initViews() {
        topBar = new DateManageTopBar(getSelf(), findViewById(R.id.datemanage_top));
        // The larger text size marks the reply tab as the current one.
        topBar.createBtn.setTextSize(16);
        topBar.replyBtn.setTextSize(20);
        contentLayout = (RelativeLayout) findViewById(R.id.replydatelist_content_rl);
    }

    // flag is the request code that was passed when the request was sent
    @Override public void onResponse(ApiResponse aResponse, int flag) {
        JSONObject datajson = aResponse.getJsonObject();
        // Flags 118 and 119 come from handler cases 11 and 10, 113 from case 50 and 117 from case
        // 51; every branch first removes the loading dialog.
        if (flag == 112) {
            onCancelResult(datajson);
        }
        else if (flag == 113) {
            onDeleteResult(datajson);
        }
        else if (flag == 114) {
            onRefundResult(datajson);
        }
        else if (flag == 115) {
            onStatusUpdateResult(datajson);
        }
        else if (flag == 116) {
            onAddPriceResult(datajson);
        }
        else if (flag == 117) {
            dismissDialog();
            // optInt gives 0 when "ret" is missing or not numeric, so such a reply takes the
            // success path here and in the methods below.
            if (datajson.optInt("ret") == 0) {
                showToast2("评价成功");
                // Marks the item as rated locally so the adapter can redraw it without a new
                // fetch.
                selectedItem.setRateState(1);
                adapter.notifyDataSetChanged();
            }
            else {
                showToast2(datajson.optString("msg"));
            }
        }
        else if (flag == 119) {
            dismissDialog();
            if (datajson.optInt("ret") == 0) {
                // A confirm sent with isConfirm 2 sets status 3, the same status
                // onStatusUpdateResult sets.
                selectedItem.setStatus(3);
                adapter.notifyDataSetChanged();
            }
            else {
                showToast2(datajson.optString("msg"));
            }
        }
        else if (flag == 118) {
            dismissDialog();
            if (datajson.optInt("ret") == 0) {
                // The analytics event is logged only after the server accepts the isConfirm 3
                // request.
                MobclickEventUtil.onDateFailConfirmed();
                selectedItem.setStatus(9);
                adapter.notifyDataSetChanged();
            }
            else {
                showToast2(datajson.optString("msg"));
            }
        }
    }

    void onAddPriceResult(JSONObject datajson) {
        dismissDialog();
        dismissDialog();
        if (datajson.optInt("ret") == 0) {
            showToast2("加价成功");
            // For example, an amount of 100 with addPrice 20 becomes 120; is_top becomes 0 if the
            // reply lacks it.
            selectedItem.setAmount(selectedItem.getAmount() + addPrice);
            selectedItem.setIsTop(datajson.optInt("is_top"));
            adapter.notifyDataSetChanged();
        }
        else {
            showToast2(datajson.optString("msg"));
        }
    }

    void onStatusUpdateResult(JSONObject datajson) {
        dismissDialog();
        if (datajson.optInt("ret") == 0) {
            showToast2("成功");
            selectedItem.setStatus(3);
            adapter.notifyDataSetChanged();
        }
        else {
            showToast2(datajson.optString("msg"));
        }
    }

    void onCancelResult(JSONObject datajson) {
        dismissDialog();
        if (datajson.optInt("ret") == 0) {
            showToast2("取消成功");
            selectedItem.setStatus(5);
            // The parent date's reply count drops by one, so 4 becomes 3.
            selectedItem.getDate().setReplyCount(selectedItem.getDate().getReplyCount() - 1);
            adapter.notifyDataSetChanged();
        }
        else {
            showToast2(datajson.optString("msg"));
        }
    }

    void onRefundResult(JSONObject datajson) {
        dismissDialog();
        if (datajson.optInt("ret") == 0) {
            showToast2("取消成功");
            selectedItem.setStatus(7);
            // A successful refund sets status 7 and keeps half the amount.
            selectedItem.setAmount(selectedItem.getAmount() / 2);
            adapter.notifyDataSetChanged();
        }
        else {
            showToast2(datajson.optString("msg"));
        }
    }

    void onDeleteResult(JSONObject datajson) {
        dismissDialog();
        if (datajson.optInt("ret") == 0) {
            showToast2("删除成功");
            // The item is removed from the adapter's list instead of getting a new status, so its
            // row disappears.
            adapter.dataList.remove(selectedItem);
            adapter.notifyDataSetChanged();
        }
        else {
            showToast2(datajson.optString("msg"));
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After topBar.finish2 runs, the key still goes to the superclass, so the default back
        // handling also takes place.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            topBar.finish2();
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void sendConfirm(String appointmentId, int isConfirm, int flag) {
        // The same tag is passed to the loading dialog and to the request, and the reply comes
        // back through onResponse with the given flag.
        showLoadingDialog("confirm_jm");
        ApiRequest.confirmDate(appointmentId, isConfirm).send(getSelf(), flag, "confirm_jm");
    }

    /**
     * Each case casts msg.obj to Appointment, so a message carrying any other object would throw a
     * ClassCastException.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    MobclickEventUtil.onDateConfirmClick();
                    selectedItem = (Appointment) msg.obj;
                    // Case 10 sends isConfirm 2 under flag 119, and case 11 sends isConfirm 3
                    // under flag 118.
                    sendConfirm(selectedItem.getId(), 2, 119);
                    break;
                case 11:
                    selectedItem = (Appointment) msg.obj;
                    sendConfirm(selectedItem.getId(), 3, 118);
                    break;
                case 50:
                    selectedItem = (Appointment) msg.obj;
                    confirmDialog = new ListDialog(ReplyDateListActivity.this, R.style.Dialog);
                    confirmDialog.setCustomText("删除应约");
                    // Nothing is deleted until the user picks the dialog's custom item, and the id
                    // is read from selectedItem at that moment.
                    confirmDialog.setCustomListener(new ListDialog.OnCustomClickListener() {
                        @Override public void onCustomClick() {
                            showLoadingDialog("replyDatelist");
                            ApiRequest.deleteRecord("" + selectedItem.getId(), null, 1)
                                    .send(getSelf(), 113, "replyDatelist");
                        }
                    });
                    confirmDialog.show();
                    break;
                case 37:
                    selectedItem = (Appointment) msg.obj;
                    confirmDialog = new ListDialog(ReplyDateListActivity.this, R.style.Dialog);
                    confirmDialog.setCustomText("取消约会");
                    confirmDialog.setCustomListener(new ListDialog.OnCustomClickListener() {
                        @Override public void onCustomClick() {
                            showLoadingDialog(null);
                        }
                    });
                    confirmDialog.show();
                    break;
                case 33:
                    selectedItem = (Appointment) msg.obj;
                    // The user id reaches the next screen through app-wide shared preferences, not
                    // as an Intent extra.
                    SharedPrefsUtil.saveAppLong("othersHome_userId", selectedItem.getDate().getUser().getUserId());
                    startActivity2(OthersHomeActivity.class);
                    break;
                case 35:
                    selectedItem = (Appointment) msg.obj;
                    SharedPrefsUtil.saveAppLong("appointmentID", selectedItem.getDate().getAppointmentId());
                    // pageTag records which list opened the detail screen, next to the appointment
                    // id saved just above it.
                    SharedPrefsUtil.saveAppString("pageTag", "ReplyDateList");
                    startActivity2(DetailTestActivitiy.class);
                    break;
                case 51:
                    selectedItem = (Appointment) msg.obj;
                    scoreDialog = new CreditDialog(ReplyDateListActivity.this, R.style.Dialog);
                    scoreDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            // stars stays null until the user picks a level, and the request is
                            // sent only after that.
                            if (scoreDialog.stars == null) {
                                showToast2("请选择评价级别");
                            }
                            else {
                                // The rating dialog is closed before the loading dialog appears,
                                // so the two never show at once.
                                scoreDialog.dismiss();
                                showLoadingDialog("scoreDate");
                                // Each star is worth 20 points, so 4 stars sends 80 and 5 stars
                                // sends 100.
                                ApiRequest.rateDate(scoreDialog.stars * 20,
                                        selectedItem.getDate().getUser().getUserId(),
                                        selectedItem.getDate().getAppointmentId())
                                        .send(getSelf(), 117, "scoreDate");
                            }
                        }
                    });
                    scoreDialog.show();
                    break;
            }
        }
    };
}
