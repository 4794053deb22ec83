package cn.pelderix.meetoftuhao.module.pay.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付列表中的一种支付方式：type 1 点击即支付，type 2 展开后填写卡信息
 */
public class PayItem {

	public int type;
	public String title;
	public int iconRes;
	/** 支付接口：aliPay、wechatPay，展开填写的方式为 null */
	public String payInterface;
	public String tips;
	public List<PayItemOption> children = new ArrayList<>();

	public PayItem(int type, String title, int iconRes, String payInterface) {
		this.type = type;
		this.title = title;
		this.iconRes = iconRes;
		this.payInterface = payInterface;
	}

	public void setTip(String tips) {
		this.tips = tips;
	}

	/** 添加一个展开后的填写项 */
	public PayItem setOption(PayItemOption option) {
		children.add(option);
		return this;
	}
}
