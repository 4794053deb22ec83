package com.cysaro.host.utils.common;

import android.content.Context;

public class DpSpPxSwitch {

    /**
     * dp 转 px (四舍五入)
     */
    public static int dp2px(Context context, int dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
