/*
 * Lists VIP renewal packages and sends the chosen one to payment. onCreate binds the views and
 * requests VIP info with id 123, and onResponse gives the parsed packages to a VipTagAdapter that
 * holds payHandler. A message with what 123 builds a PayTag at the package's full price, with no
 * coupon, and opens PayActivity1. It then finishes this screen, so returning from payment skips
 * it.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.find.activity.GainFcionActivity;
import cn.pelderix.meetoftuhao.module.pay.adapter.VipTagAdapter;

import frame.callback.http.ApiResponse;

import org.json.JSONObject;

public class VipRenewActivity extends BaseActivity {
    private VipTagAdapter adapter;
    private ListView packageListView;
    private LinearLayout backLayout;
    private Vip vip;
    /**
     * Hold the last selection and are overwritten by each message in payHandler.
     */
    private Integer selectedIndex;
    private VipTag selectedTag;
    private PayTag payTag;
    private Boolean isVip = false;

    @Override
    protected void enableHostUnlessPaying() {
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.vip_renew_main);

        initViews();

        showLoadingDialog("");
        ApiRequest.getVipInfo(0).send(getSelf(), 123);
    }

    /**
     * Binds the list and the back button.
     */
    private void initViews() {
        packageListView = (ListView) findViewById(R.id.vip_renew_package_lv);

        backLayout = (LinearLayout) findViewById(R.id.vip_renew_back_ly);
        backLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResponse(ApiResponse apiResponse, int apiIdentify) {
        // Closes the loading dialog shown in onCreate for every reply, whether it succeeded or
        // not.
        dismissDialog();
        switch (apiIdentify) {
            case 123:
                JSONObject json = apiResponse.getJson();
                // A nonzero ret shows the server's msg and leaves the list without an adapter.
                if (json.optInt("ret") == 0) {
                    vip = ResponseParser.parseVip(json);
                    adapter = new VipTagAdapter(getSelf(),
                            vip.getVipTags(), payHandler);
                    packageListView.setAdapter(adapter);
                    GainFcionActivity
                            .setListViewHeight(packageListView);
                } else {
                    showToast2(apiResponse.getString("msg"));
                }
                break;
        }
    }

    Handler payHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 123:
                    selectedIndex = (Integer) msg.obj;
                    if (selectedIndex != null) {
                        selectedTag = vip.getVipTags().get(selectedIndex);
                        payTag = new PayTag();
                        payTag.setTitle(selectedTag.getTitle());
                        payTag.setId(selectedTag.getId());
                        payTag.setPrice(selectedTag.getPrice() + "");
                        // Appending an empty string turns a null description into the text "null".
                        payTag.setDesc(selectedTag.getDesc() + "");
                        payTag.setType("Vip");
                        // Any nonzero vip flag marks the tag as VIP.
                        if (selectedTag.getVipFlag() == 0)
                            isVip = false;
                        else
                            isVip = true;
                        payTag.setVipFlag(isVip);

                        Intent intent = new Intent();
                        intent.setClass(VipRenewActivity.this,
                                PayActivity1.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("PayTag", payTag);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Finishing here removes the renewal screen from the back stack before
                        // payment begins.
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
    };
}
