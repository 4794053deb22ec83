/*
 * Builds the styling for the one-key login page. The page's main button is captioned "我是男生", and
 * two extra views are added. The first is a left-aligned "我是女生" register text view that opens
 * RegistActivity with sex 0. The second is a centred, underlined "已有账号 点击登录" link that opens
 * LoginActivity. Sizes are written in dp and turned into pixels with ImageUrlUtils where Android
 * layout needs pixels. The dialog width is derived from the screen width in dp.
 */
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
     * Both custom views launch through BaseActivity.appContext and do nothing when it is null. The
     * Context passed into onClick is not used.
     */
    public static com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig buildOneKeyLoginView(Context context) {
        TextView tv_regist = new TextView(context);
        tv_regist.setText("我是女生");
        tv_regist.setTextColor(Color.parseColor("#FFFFFFFF"));
        tv_regist.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv_regist.setWidth(ImageUrlUtils.dpToPx(context, 115));
        tv_regist.setHeight(ImageUrlUtils.dpToPx(context, 47));
        tv_regist.setGravity(Gravity.CENTER);
        tv_regist.setBackgroundResource(R.drawable.btn_regist_girl);
        final RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin of 16 + 41 + 30 = 87 dp sits one 30 dp step above the login link. Each
        // part is converted to pixels separately, so rounding can differ by a pixel from
        // converting 87 dp at once.
        rl1.setMargins(0, 0, 0, ImageUrlUtils.dpToPx(context, 16) + ImageUrlUtils.dpToPx(context, 41) + ImageUrlUtils.dpToPx(context, 30));
        rl1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rl1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv_regist.setLayoutParams(rl1);

        TextView tv_login = new TextView(context);
        tv_login.setText("已有账号 点击登录");
        tv_login.setTextColor(Color.parseColor("#FFFFFFFF"));
        tv_login.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tv_login.setWidth(ImageUrlUtils.dpToPx(context, 147));
        tv_login.setHeight(ImageUrlUtils.dpToPx(context, 16));
        tv_login.setGravity(Gravity.CENTER);
        tv_login.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tv_login.getPaint().setAntiAlias(true);//抗锯齿
        final RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The login link is placed 57 dp (16 + 41) above the bottom.
        int bottomMargin = ImageUrlUtils.dpToPx(context, 16) + ImageUrlUtils.dpToPx(context, 41);
        rl2.setMargins(0, 0, 0, bottomMargin);
        rl2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tv_login.setLayoutParams(rl2);

        Drawable onekeyDrawable = context.getResources().getDrawable(R.drawable.yh_user_onekey_login);
        Drawable boyDrawable = context.getResources().getDrawable(R.drawable.btn_regist_boy);

        // This is the same 87 dp used for the register view. It is converted back to dp for the
        // login button's bottom offset, so the register view and that button sit at the same
        // height.
        int bottomMargin1 = bottomMargin + ImageUrlUtils.dpToPx(context, 30);

        // one-key login page config with the custom register and login views
        return new com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig.Builder()
                .setDialogTheme(true, getScreenWidth(context, true) - 90, 500, 0, 0, true)
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("")
                .setNavTextColor(0xff080808)
                .setNavReturnImgHidden(true)
                .setAuthNavHidden(true)
                .setAuthBGImgPath(onekeyDrawable)
                .setLogoHidden(true)
                .setNumFieldOffsetY(0)
                .setLogBtnText("我是男生")
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath(boyDrawable)
                .setLogBtnOffsetBottomY(ImageUrlUtils.pxToDp(context, bottomMargin1))
                .setLogBtnOffsetX(getScreenWidth(context, true) - 90 - 115)
                .setLogBtnTextSize(14)
                .setLogBtnWidth(115).setLogBtnHeight(47)
                .setPrivacyText("", "", "", "", "")
                .setPrivacyTextSize(13)
                .setPrivacyOffsetGravityLeft(true)
                .setAppPrivacyColor(0, 0)
                .setPrivacyOffsetX(-40)
                .setPrivacyOffsetBottomY(16)
                .setCheckBoxHidden(true)
                .setSloganTextColor(0xff999999)
                .setSloganOffsetBottomY(86)
                .setShanYanSloganHidden(true)
                .addCustomView(tv_regist, false, false, new com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface() {
                    // Opens registration with extra "sex" set to 0.
                    @Override
                    public void onClick(Context context, View view) {
                        Intent intent = new Intent();
                        if (BaseActivity.appContext != null) {
                            intent.setClass(BaseActivity.appContext, RegistActivity.class);
                            intent.putExtra("sex", 0);
                            BaseActivity.appContext.startActivity(intent);
                        }
                    }
                }).addCustomView(tv_login, false, false, new com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface() {
                    // Opens the regular login screen without extras.
                    @Override
                    public void onClick(Context context, View view) {
                        Intent intent = new Intent();
                        if (BaseActivity.appContext != null) {
                            intent.setClass(BaseActivity.appContext, LoginActivity.class);
                            BaseActivity.appContext.startActivity(intent);
                        }
                    }
                }).build();
    }

    /**
     * With isDp true this returns widthPixels divided by density, truncated. Example: 1080 px at
     * density 3.0 gives 360, so the dialog width above is 270 and the button's X offset is 270 -
     * 115 = 155. With isDp false it returns raw pixels.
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
