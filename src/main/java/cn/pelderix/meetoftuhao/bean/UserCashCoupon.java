package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 现金券
 */
public class UserCashCoupon implements Serializable {
    private static final long serialVersionUID = 1L;

    private double amount;
    private long couponId;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }
}
