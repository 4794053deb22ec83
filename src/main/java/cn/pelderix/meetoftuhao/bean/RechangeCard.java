package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 充值卡（卡号、密码）
 */
public class RechangeCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private String number;
    private String password;

    public RechangeCard() {
    }

    public RechangeCard(String number, String password) {
        this.number = number;
        this.password = password;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
