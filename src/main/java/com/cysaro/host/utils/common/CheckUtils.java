package com.cysaro.host.utils.common;

public class CheckUtils {

    /**
     * 判断字符串是否为空 (null、空串或只有空白)
     */
    public static boolean stringIsEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
