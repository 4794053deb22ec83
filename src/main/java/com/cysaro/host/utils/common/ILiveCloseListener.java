package com.cysaro.host.utils.common;

/**
 * 直播(通话)关闭时的回调
 */
public interface ILiveCloseListener {
    void liveClosed();
}
