package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 出售礼物的手续费配置
 */
public class SellFeeConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private int feeRate;

    public int getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(int feeRate) {
        this.feeRate = feeRate;
    }
}
