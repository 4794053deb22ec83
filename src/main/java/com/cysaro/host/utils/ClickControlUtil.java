package com.cysaro.host.utils;

import android.os.SystemClock;

/**
 * 防止连续点击: 上次放行的点击之后的一段时间内, 再次点击被拦下
 */
public class ClickControlUtil {
    /**
     * 两次点击的最小间隔 (毫秒)
     */
    public static final long CLICK_INTERVAL = 1000;

    private long mLastClickTime;
    private boolean mClicked;

    /**
     * @return true 表示仍在锁定中, 本次点击应忽略; false 表示放行并重新开始计时
     */
    public boolean checkClickLock() {
        long now = SystemClock.elapsedRealtime();
        if (mClicked && now - mLastClickTime < CLICK_INTERVAL) {
            return true;
        }
        mClicked = true;
        mLastClickTime = now;
        return false;
    }
}
