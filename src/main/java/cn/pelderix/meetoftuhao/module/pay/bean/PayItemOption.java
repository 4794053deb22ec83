package cn.pelderix.meetoftuhao.module.pay.bean;

/**
 * 支付方式展开后的填写项：1 银行卡，2 话费充值卡
 */
public class PayItemOption {

	public int type;

	public PayItemOption(int type) {
		this.type = type;
	}
}
