/*
 * Shows the signed-in user's blacklist and lets them open a listed user's home page or remove that
 * user from the list. onCreate redirects to login when there is no user id. Otherwise it attaches
 * a BlacklistAdapter with no data and requests the list with code 1111. The adapter is given the
 * handler, whose messages set the shared user field. The unblock dialog, the request-99 response
 * and onActivityResult all read that field to know which entry to remove.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.user.adapter.BlacklistAdapter;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import java.util.Vector;

import org.json.JSONObject;

/**
 * 类描述：黑名单
 */
public class BlackListActivity extends BaseActivity {

    private ListView listView;
    private BlacklistAdapter adapter;
    /**
     * The user most recently picked through the handler; it must be set before the dialog, the 99
     * response or the OthersHomeActivity result act on it.
     */
    private User user;
    /**
     * Lets onActivityResult tell the result of the home page it started apart from other results.
     */
    private final int otherHomeRequestCode =114;

    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // Messages come from the adapter, with the picked User in msg.obj.
            switch (msg.what) {
                case 110:
                    user = (User) msg.obj;   //他的用户id
                    // Nothing is opened while there is no signed-in user.
                    if (MyApplication.user != null) {
                        long selfId = MyApplication.user.getUserId();
                        if (user.getUserId() == selfId) { //我的用户id
                            startActivity2(MeHomeActivity.class);
                        } else {
                            // The intent below carries no extras, so the target id is passed
                            // through shared preferences under "othersHome_userId".
                            SharedPrefsUtil.saveAppLong("othersHome_userId", user.getUserId());  //他人主页用户id
                            Intent otherIntent=new Intent(BlackListActivity.this,OthersHomeActivity.class);
                            startActivityForResult(otherIntent,otherHomeRequestCode);
                        }
                    }
                    break;
                case 1111:
                    user = (User) msg.obj;  //黑名单
                    showUnblockDialog();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a user id the login screen is opened, and this activity finishes before any
        // layout is set.
        if (MyApplication.getUserId_2() == null) {
            Navigator.toLogin(getSelf(), BlackListActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_user_blacklist);

        TitleBar titleBar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
        titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "黑名单");
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (ListView) findViewById(R.id.user_blacklist_listview);
        // Starts with null data; the list arrives later through setData in onResponse.
        adapter = new BlacklistAdapter(getSelf(), null, handler);
        listView.setAdapter(adapter);
        showLoadingDialog(null);
        ApiRequest.getBlackList().send(getSelf(), 1111); //获取黑名单
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        // Dismissed for every response, before ret is checked.
        dismissDialog();
        JSONObject joRoot = response.getJson();
        int ret = joRoot.optInt("ret");
        // Any failing request, list fetch or unblock, shows the server message, and neither branch
        // below runs.
        if (ret != 0) {
            showToast2("" + joRoot.optString("msg"));
        }
        if (requestCode == 1111 && ret == 0) {
            Vector<User> list = ResponseParser.parseBlackList(joRoot);
            adapter.setData(list);
        }
        // Only the entry held in user is removed locally; the list is not fetched again.
        if (requestCode == 99 && ret == 0) {  //解除黑名单
            adapter.list.remove(user);
            adapter.notifyDataSetChanged();  //刷新
        }
    }

    /**
     * 解除黑名单对话框
     */
    private void showUnblockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getSelf());
        builder.setTitle(user.getName());
        String[] items = new String[]{"解除黑名单"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog has a single item, so 0 is the only choice.
                switch (which) {
                    case 0://解除黑名单
                        showLoadingDialog("cancelBlack");
                        // 99 is the request code onResponse treats as a finished unblock.
                        ApiRequest.cancelBlack(user.getUserId()).send(getSelf(), 99, "cancelBlack");
                        break;
                }
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The other user's page reports an unblock made there through the "removeBlack" extra, and
        // the same local removal as a 99 response follows.
        if (resultCode == RESULT_OK && requestCode == otherHomeRequestCode) {
            if (data!=null){
                if (data.getBooleanExtra("removeBlack",false)){  //已经解除了黑名单
                    //刷新
                    adapter.list.remove(user);
                    adapter.notifyDataSetChanged();  //刷新
                }
            }
        }
    }
}
