package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;
import cn.pelderix.meetoftuhao.module.user.activity.RegistActivity;

public class LoginViewFactory {
    /**
     * The two custom TextViews are added to the one-key login page. tv_regist sits 16+41+30 dp
     * from the bottom, at the same height as the boy button whose offset is bottomMargin1.
     */
    public static com.chuanglan.shanyan_sdk.e.a_2 buildOneKeyLoginView(Context context) {
        TextView tv_regist = new TextView(context);
        tv_regist.setText("我是女生");
        tv_regist.setTextColor(Color.parseColor("#FFFFFFFF"));
        tv_regist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // dip2px turns dp into pixels for this screen density.
        tv_regist.setWidth(ImageUrlUtils.dip2px(context, 115));
        tv_regist.setHeight(ImageUrlUtils.dip2px(context, 47));
        tv_regist.setGravity(Gravity.CENTER);
        tv_regist.setBackgroundResource(R.drawable.btn_regist_girl);
        final RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Bottom margin of 87 dp puts this button one 30 dp step above tv_login.
        rl1.setMargins(0, 0, 0, ImageUrlUtils.dip2px(context, 16) + ImageUrlUtils.dip2px(context, 41) + ImageUrlUtils.dip2px(context, 30));
        rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv_regist.setLayoutParams(rl1);

        TextView tv_login = new TextView(context);
        tv_login.setText("已有账号 点击登录");
        tv_login.setTextColor(Color.parseColor("#FFFFFFFF"));
        tv_login.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_login.setWidth(ImageUrlUtils.dip2px(context, 147));
        tv_login.setHeight(ImageUrlUtils.dip2px(context, 16));
        tv_login.setGravity(Gravity.CENTER);
        tv_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_login.getPaint().setAntiAlias(true);//抗锯齿
        final RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int bottomMargin = ImageUrlUtils.dip2px(context, 16) + ImageUrlUtils.dip2px(context, 41);
        rl2.setMargins(0, 0, 0, bottomMargin);
        rl2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv_login.setLayoutParams(rl2);

        Drawable onekeyDrawable = context.getResources().getDrawable(R.drawable.yh_user_onekey_login);
        Drawable boyDrawable = context.getResources().getDrawable(R.drawable.btn_regist_boy);

        // bottomMargin1 is in pixels; it is converted back to dp below with px2dip.
        int bottomMargin1 = bottomMargin + ImageUrlUtils.dip2px(context, 30);

        // one-key login page config with the custom register and login views
        return new com.chuanglan.shanyan_sdk.e.a_2.a_3()
                .a(true, getScreenWidth(context, true) - 90, 500, 0, 0, true)
                .a(Color.parseColor("#ffffff"))
                .a("")
                .b(0xff080808)
                .c(true)
                .a(true)
                .a(onekeyDrawable)
                .b(true)
                .c(0)
                .b("我是男生")
                .g(0xffffffff)
                .b(boyDrawable)
                .e(ImageUrlUtils.px2dip(context, bottomMargin1))
                .f(getScreenWidth(context, true) - 90 - 115)
                .d(14)
                .h(115).i(47)
                .a("", "", "", "", "")
                .j(13)
                .e(true)
                .a(0, 0)
                .k(-40)
                .l(16)
                .d(true)
                .n(0xff999999)
                .m(86)
                .f(true)
                .a(tv_regist, false, false, new com.chuanglan.shanyan_sdk.d.g() {
                    @Override
                    public void a(Context context, View view) {
                        Intent intent = new Intent();
                        if (BaseActivity.appContext != null) {
                            intent.setClass(BaseActivity.appContext, RegistActivity.class);
                            intent.putExtra("sex", 0);
                            BaseActivity.appContext.startActivity(intent);
                        }
                    }
                }).a(tv_login, false, false, new com.chuanglan.shanyan_sdk.d.g() {
                    @Override
                    public void a(Context context, View view) {
                        Intent intent = new Intent();
                        if (BaseActivity.appContext != null) {
                            intent.setClass(BaseActivity.appContext, LoginActivity.class);
                            BaseActivity.appContext.startActivity(intent);
                        }
                    }
                }).a();
    }

    /**
     * With isDp true, returns the width in dp. Example: 1080 px at density 3.0 gives 360.
     */
    private static int getScreenWidth(Context context, boolean isDp) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        if (isDp) {
            return (int) (screenWidth / dm.density);
        } else {
            return screenWidth;
        }

    }
}
