package cn.pelderix.meetoftuhao.module.find.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.ArrayList;
import java.util.List;

import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

/**
 * 搜索用户：按昵称或 id 向服务端查询，点击结果打开该用户主页
 */
public class SearchActivity extends BaseActivity {
    private EditText keywordEdit;
    private ArrayAdapter<String> adapter;
    private final List<User> users = new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_find_search);
        TitleBar titleBar = new TitleBar(getSelf(), findViewById(R.id.yh_top));
        titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "搜索");
        titleBar.backView.setOnClickListener(backClickListener);
        keywordEdit = (EditText) findViewById(R.id.find_search_et);
        ListView listView = (ListView) findViewById(R.id.find_search_lv);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openUser(users.get(position));
            }
        });
        findViewById(R.id.find_search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        MobclickEventUtil.reportSearchView();
    }

    private void search() {
        String keyword = keywordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            showToast2("请输入昵称或ID");
            return;
        }
        showLoading(null);
        ApiRequest.searchUser(keyword, 1).send(getSelf(), 111);
    }

    private void openUser(User user) {
        if (MyApplication.user != null && user.getUserId().longValue() == MyApplication.getUserId_2().longValue()) {
            startActivity2(MeHomeActivity.class);
            return;
        }
        SharedPrefsUtil.saveAppLong("othersHome_userId", user.getUserId().longValue());
        startActivity2(OthersHomeActivity.class);
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        dismissDialog();
        if (requestCode != 111) {
            return;
        }
        if (response.getJson().optInt("ret") != 0) {
            showToast2(response.getJson().optString("msg"));
            return;
        }
        PageList<User> page = ResponseParser.parseUserList(response.getJson());
        users.clear();
        users.addAll(page.getItems());
        adapter.clear();
        for (User user : users) {
            adapter.add(user.getNickname() + "（ID " + user.getUserId() + "）");
        }
        if (users.isEmpty()) {
            showToast2("没有找到相关用户");
        }
    }
}
