// Stand-in for the one-key sign-in SDK's ShanYanUIConfig: the look of the SDK's authorisation
// page and the views the app adds to it. The stand-in shows no page (see OneKeyLoginManager), so
// every setting is accepted and none is kept.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

public class ShanYanUIConfig {

    public static class Builder {
        public Builder setDialogTheme(boolean isDialog, int width, int height, int offsetX, int offsetY, boolean isBottom) { return this; }
        public Builder setNavColor(int color) { return this; }
        public Builder setNavText(String text) { return this; }
        public Builder setNavTextColor(int color) { return this; }
        public Builder setNavReturnImgHidden(boolean hidden) { return this; }
        public Builder setAuthNavHidden(boolean hidden) { return this; }
        public Builder setAuthBGImgPath(Drawable background) { return this; }
        public Builder setLogoHidden(boolean hidden) { return this; }
        public Builder setNumFieldOffsetY(int dp) { return this; }
        public Builder setLogBtnText(String text) { return this; }
        public Builder setLogBtnTextColor(int color) { return this; }
        public Builder setLogBtnImgPath(Drawable image) { return this; }
        public Builder setLogBtnOffsetBottomY(int dp) { return this; }
        public Builder setLogBtnOffsetX(int dp) { return this; }
        public Builder setLogBtnTextSize(int sp) { return this; }
        public Builder setLogBtnWidth(int dp) { return this; }
        public Builder setLogBtnHeight(int dp) { return this; }
        public Builder setPrivacyText(String before, String and1, String and2, String and3, String after) { return this; }
        public Builder setPrivacyTextSize(int sp) { return this; }
        public Builder setPrivacyOffsetGravityLeft(boolean left) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int privacyColor) { return this; }
        public Builder setPrivacyOffsetX(int dp) { return this; }
        public Builder setPrivacyOffsetBottomY(int dp) { return this; }
        public Builder setCheckBoxHidden(boolean hidden) { return this; }
        public Builder setSloganTextColor(int color) { return this; }
        public Builder setSloganOffsetBottomY(int dp) { return this; }
        public Builder setShanYanSloganHidden(boolean hidden) { return this; }

        public Builder addCustomView(View view, boolean isFinish, boolean type, ShanYanCustomInterface onClick) {
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
