package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 银行卡支付信息（卡号、身份证号、姓名、手机号）
 */
public class BankCard implements Serializable {
    private static final long serialVersionUID = 1L;

    private String number;
    private String idNumber;
    private String name;
    private String phone;

    public BankCard() {
    }

    public BankCard(String number, String idNumber, String name, String phone) {
        this.number = number;
        this.idNumber = idNumber;
        this.name = name;
        this.phone = phone;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
