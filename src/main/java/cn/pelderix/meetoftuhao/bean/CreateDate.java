package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 发布约会时填写的内容
 */
public class CreateDate implements Serializable {
    private static final long serialVersionUID = 1L;


    public double actualPay;
    public double deduction;
    public String phone;
    public String imgFileName;
    public long placeId;
    public int type;
    public String theme;
    public int timeType;
    public String dateAt;
    public String address;
    public String longitude;
    public String latitude;
    public String typeName;
    public int paymentType;
    public int byCar;
    public String imgName;
    public String fileName;
    public String uploadFileName;
}
