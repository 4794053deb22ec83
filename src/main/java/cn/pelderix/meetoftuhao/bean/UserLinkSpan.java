/*
 * A clickable span on a user name. A tap sends a logged-out user to the home screen and opens the
 * user's own profile when the id is theirs. Any other id opens that user's profile, with the id
 * stored in app preferences.
 */
package cn.pelderix.meetoftuhao.bean;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.cache.SharedPrefsUtil;

public class UserLinkSpan extends ClickableSpan {
    private String userId;
    private String userName;
    private String linkColor="#6a8694";
    private Context context;
    /**
     * Static, shared by every UserLinkSpan, and set to the current time in milliseconds on each
     * tap.
     */
    public static long lastClickTime;

    public UserLinkSpan(Context context, String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        UserLinkSpan.lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent();
        // When no user is logged in, the tap goes to the home screen before any id comparison.
        if (MyApplication.user == null) {
            Navigator.open(this.context, HomeActivity.class);
            return;
        }
        // The logged-in id is turned into decimal text and compared as strings, e.g. 42L becomes
        // "42". A userId of "042" would not match and opens the others page.
        if (this.userId.equals("" + MyApplication.user.getUserId().longValue())) {
            intent.setClass(this.context, MeHomeActivity.class);
            this.context.startActivity(intent);
            return;
        }
        // userId must parse as a long, or Long.valueOf throws.
        SharedPrefsUtil.saveAppLong("othersHome_userId", Long.valueOf(this.userId).longValue());
        intent.setClass(this.context, OthersHomeActivity.class);
        this.context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The fixed hex colour is parsed on every draw.
        paint.setColor(Color.parseColor(this.linkColor));
        paint.setUnderlineText(false);
    }

}
