package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 约会主题详情（地点、介绍、感兴趣的人）
 */
public class DateThemeDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String address;
    private int description;
    private String imgUrl;
    private long interestNum;
    private List<User> interestUsers;
    private boolean interested;
    private Double latitude;
    private Double longitude;
    private String name;
    private List<LongContentSection> sections;
    private long typeId;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getDescription() {
        return description;
    }

    public void setDescription(int description) {
        this.description = description;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getInterestNum() {
        return interestNum;
    }

    public void setInterestNum(long interestNum) {
        this.interestNum = interestNum;
    }

    public List<User> getInterestUsers() {
        return interestUsers;
    }

    public void setInterestUsers(List<User> interestUsers) {
        this.interestUsers = interestUsers;
    }

    public boolean isInterested() {
        return interested;
    }

    public void setInterested(boolean interested) {
        this.interested = interested;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LongContentSection> getSections() {
        return sections;
    }

    public void setSections(List<LongContentSection> sections) {
        this.sections = sections;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }
}
