/*
 * Shows the mall home screen for a logged-in user: a grid of twelve garment categories built
 * locally, plus brand and special-offer grids filled from one mall-home request. onCreate first
 * sends a user with no session to login and finishes. Otherwise it lays out the views, sizes the
 * category grid from the screen width and fires the request under code 111 with a loading
 * indicator. onResponse closes that indicator. For code 111 with ret 0 it parses brands and
 * specials from the same JSON object and attaches fresh adapters; any other ret shows the server's
 * msg.
 */
package cn.pelderix.meetoftuhao.module.mall.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.BrandBean;
import cn.pelderix.meetoftuhao.bean.SpecialBean;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.mall.adapter.BrandAdapter;
import cn.pelderix.meetoftuhao.module.mall.adapter.GarmentAdapter;
import cn.pelderix.meetoftuhao.module.mall.adapter.SpecialAdapter;
import cn.pelderix.meetoftuhao.module.mall.search.SearchTitleBar;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.view.MyGridView;

import frame.callback.http.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MallActivity extends BaseActivity {
    private GridView commodityGridView;
    private MyGridView brandGridView;
    private MyGridView specialGridView;
    private List<GarmentItem> garments;
    private List<BrandBean> brands;
    private List<SpecialBean> specials;

    private GarmentAdapter garmentAdapter;
    private BrandAdapter brandAdapter;
    private SpecialAdapter specialAdapter;
    private int spacing, gridHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no logged-in user the screen hands off to login, naming this class as the return
        // target, and closes. The return skips all view setup, so no field below is set in that
        // case.
        if (MyApplication.user  == null) {
            Navigator.toLogin(getSelf(), MallActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_mall_main);
        commodityGridView = (GridView) findViewById(R.id.mall_commodity_gridview);
        brandGridView = (MyGridView) findViewById(R.id.mall_brand_gridview);
        specialGridView = (MyGridView) findViewById(R.id.mall_special_gridview);

        // 初始化标题
        SearchTitleBar searchTitleBar = new SearchTitleBar(getSelf(), findViewById(R.id.mall_head));
        searchTitleBar.titleText.setText("商城");
        searchTitleBar.searchButton.setVisibility(View.GONE);

        // 计算GridView高度
        spacing = dpToPx(this, 28);
        spacing = dpToPx(this, 20);
        // Integer division runs first: width / 3 * 4 - spacing. A 1080-pixel width gives 360 * 4 =
        // 1440; at density 3, spacing is 20dp = 60 px, so the height is 1380 px.
        gridHeight = getWindowManager().getDefaultDisplay().getWidth()/3*4 - spacing;
        LinearLayout.LayoutParams res2 = (LinearLayout.LayoutParams) commodityGridView.getLayoutParams();
        // The height is written into the view's existing LayoutParams object, and no
        // setLayoutParams call follows. It takes effect at the view's first layout pass, which has
        // not happened yet during onCreate.
        res2.height = gridHeight;

        // 按icon和名字 初始化商品icon数据
        garments = new ArrayList<GarmentItem>();
        // The first argument is the category id and does not follow list order (1, 6, 3, 7, ...).
        // List order sets grid position, so reordering these lines moves icons without changing
        // their ids. Every entry passes type 0.
        garments.add(new GarmentItem(1, R.drawable.profile_garment_icon_head, "头部", 0));
        garments.add(new GarmentItem(6, R.drawable.profile_garment_icon_shoulder, "包包", 0));
        garments.add(new GarmentItem(3, R.drawable.profile_garment_icon_coat, "上装", 0));
        garments.add(new GarmentItem(7, R.drawable.profile_garment_icon_hand, "手部", 0));
        garments.add(new GarmentItem(5, R.drawable.profile_garment_icon_foot, "鞋子", 0));
        garments.add(new GarmentItem(4, R.drawable.profile_garment_icon_leg, "下装", 0));
        garments.add(new GarmentItem(2, R.drawable.profile_garment_icon_neck, "颈部", 0));
        garments.add(new GarmentItem(8, R.drawable.profile_garment_icon_trinket, "美妆", 0));
        garments.add(new GarmentItem(9, R.drawable.profile_garment_icon_pet, "宠物", 0));
        garments.add(new GarmentItem(10, R.drawable.profile_garment_icon_house, "房产", 0));
        garments.add(new GarmentItem(11, R.drawable.profile_garment_icon_car, "代步", 0));
        garments.add(new GarmentItem(12, R.drawable.profile_garment_icon_more, "其它", 0));

        // 初始化商品适配器
        garmentAdapter = new GarmentAdapter(this, garments);
        // A fully transparent ColorDrawable removes the default pressed and selected highlight on
        // items. The brand grid gets the same; the special grid keeps its default selector.
        commodityGridView.setSelector(new ColorDrawable(0));
        commodityGridView.setAdapter(garmentAdapter);
        brandGridView.setSelector(new ColorDrawable(0));

        // 取得品牌和特惠产品数据
        showLoading(null);
        // onResponse matches request code 111 to recognise this reply; the tag string is handed to
        // the request layer alongside it.
        ApiRequest.mallHome().send(getSelf(), 111, "mallhome");

    }

    /**
     * Holds one category cell: id, drawable resource, label and type. As a non-static inner class,
     * each instance keeps a reference to the activity.
     */
    public class GarmentItem {
        public int id;
        public int iconRes;
        public String name;
        public int type;

        public GarmentItem(int id, int iconRes, String name, int type) {
            super();
            this.id = id;
            this.iconRes = iconRes;
            this.name = name;
            this.type = type;
        }


    }

    View.OnClickListener itemClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
        }
    };


    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject obj = response.getJson();
        dismissDialog();
        if(requestCode == 111) {
            if(obj.optInt("ret") == 0) {
                // 设置品牌数据
                brands = ResponseParser.parseBrands(obj);
                brandAdapter = new BrandAdapter(this, brands);
                brandGridView.setAdapter(brandAdapter);
                // 设置特惠数据
                specials = ResponseParser.parseSpecials(obj);
                specialAdapter = new SpecialAdapter(this, specials);
                specialGridView.setAdapter(specialAdapter);
            }
            else
            {
                // Only a nonzero ret reaches this toast. A reply without ret makes optInt return
                // 0, so it takes the success path above.
                showToast2(obj.optString("msg"));
            }
        }
    }

    /**
     * dp转px
     */
    public int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating. 15dp
        // at density 1.5 is 22.5 + 0.5 = 23.0, which casts to 23.
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Centre-pad and Enter events, both down and up, are consumed here and never reach the
        // focused view. All other keys take the normal dispatch path.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || keyCode == KeyEvent.KEYCODE_ENTER){
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
