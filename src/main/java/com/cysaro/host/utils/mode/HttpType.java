package com.cysaro.host.utils.mode;

/**
 * 宿主模型层接口的回调类型, 回调时用于区分是哪个接口
 */
public class HttpType {
    /** 融云用户信息 */
    public static final int GetUserInfo = 1001;
    /** 热门主播 */
    public static final int GET_HOT_ANCHORS = 1002;
}
