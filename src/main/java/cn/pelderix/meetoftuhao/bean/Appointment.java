package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 收到的应约（我发布的约会被别人应约）
 */
public class Appointment implements Serializable {
    private static final long serialVersionUID = 1L;

    private double amount;
    private AppointmentMessage date;
    private String id;
    private int isTop;
    private int rateState;
    private int status;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public AppointmentMessage getDate() {
        return date;
    }

    public void setDate(AppointmentMessage date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getRateState() {
        return rateState;
    }

    public void setRateState(int rateState) {
        this.rateState = rateState;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
