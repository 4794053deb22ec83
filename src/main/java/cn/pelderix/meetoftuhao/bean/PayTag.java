package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 充值/购买项
 */
public class PayTag implements Serializable {
    private static final long serialVersionUID = 1L;

    private String activityDesc;
    private String amount;
    private long id;
    private String msg;
    private String payId;
    private int payType;
    private Boolean phoneBill;
    private String price;
    private long productId;
    private String productType;
    private int refreshParam;
    private String remark;
    private String source;
    private String text;
    private String type;
    private String desc;
    private String imageUrl;
    private String title;

    public String getActivityDesc() {
        return activityDesc;
    }

    public void setActivityDesc(String activityDesc) {
        this.activityDesc = activityDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public Boolean getPhoneBill() {
        return phoneBill;
    }

    public void setPhoneBill(Boolean phoneBill) {
        this.phoneBill = phoneBill;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getRefreshParam() {
        return refreshParam;
    }

    public void setRefreshParam(int refreshParam) {
        this.refreshParam = refreshParam;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /** A VIP plan's flag (VipTag's vip_flag): the plan comes with a phone-bill top-up. */
    public Boolean getVipFlag() {
        return phoneBill;
    }

    public void setVipFlag(Boolean vipFlag) {
        this.phoneBill = vipFlag;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
