package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 会员购买页数据
 */
public class Vip implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<PhoneBillName> billNames;
    private UserCashCoupon coupon;
    private List<Privileges> privileges;
    private List<VipTag> vipTags;

    public List<PhoneBillName> getBillNames() {
        return billNames;
    }

    public void setBillNames(List<PhoneBillName> billNames) {
        this.billNames = billNames;
    }

    public UserCashCoupon getCoupon() {
        return coupon;
    }

    public void setCoupon(UserCashCoupon coupon) {
        this.coupon = coupon;
    }

    public List<Privileges> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List<Privileges> privileges) {
        this.privileges = privileges;
    }

    public List<VipTag> getVipTags() {
        return vipTags;
    }

    public void setVipTags(List<VipTag> vipTags) {
        this.vipTags = vipTags;
    }
}
