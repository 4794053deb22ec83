package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;

/**
 * 邮票的购买与说明
 */
public class Stamp implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<PhoneBillName> directions;
    private List<Privileges> obtainModes;
    private List<PhoneBillName> prices;
    private List<Privileges> privileges;
    private Vector<PayTag> stampNums;

    public List<PhoneBillName> getDirections() {
        return directions;
    }

    public void setDirections(List<PhoneBillName> directions) {
        this.directions = directions;
    }

    public List<Privileges> getObtainModes() {
        return obtainModes;
    }

    public void setObtainModes(List<Privileges> obtainModes) {
        this.obtainModes = obtainModes;
    }

    public List<PhoneBillName> getPrices() {
        return prices;
    }

    public void setPrices(List<PhoneBillName> prices) {
        this.prices = prices;
    }

    public List<Privileges> getPrivileges() {
        return privileges;
    }

    public void setPrivileges(List<Privileges> privileges) {
        this.privileges = privileges;
    }

    public Vector<PayTag> getStampNums() {
        return stampNums;
    }

    public void setStampNums(Vector<PayTag> stampNums) {
        this.stampNums = stampNums;
    }
}
