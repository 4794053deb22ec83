package com.cysaro.host.utils.common;

import android.content.Context;
import android.widget.Toast;

public class OtherUtilities {

    /**
     * 显示 Toast, 空文本不显示
     */
    public static void showToastText(Context context, String text) {
        if (context == null || CheckUtils.stringIsEmpty(text)) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
