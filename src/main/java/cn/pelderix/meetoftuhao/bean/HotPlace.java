package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 主题下的热门地点
 */
public class HotPlace implements Serializable {
    private static final long serialVersionUID = 1L;

    private String city;
    private String content;
    private String description;
    private long id;
    private String imgUrl;
    private int interestCount;
    private boolean interested;
    private String picture;
    private User sponsor;
    private String title;
    private List<User> users;
    private boolean wantGo;
    private int wantGoCount;
    private List<User> wantGoUsers;
    private String imageUrl;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getInterestCount() {
        return interestCount;
    }

    public void setInterestCount(int interestCount) {
        this.interestCount = interestCount;
    }

    public boolean isInterested() {
        return interested;
    }

    public void setInterested(boolean interested) {
        this.interested = interested;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public User getSponsor() {
        return sponsor;
    }

    public void setSponsor(User sponsor) {
        this.sponsor = sponsor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public boolean isWantGo() {
        return wantGo;
    }

    public void setWantGo(boolean wantGo) {
        this.wantGo = wantGo;
    }

    public int getWantGoCount() {
        return wantGoCount;
    }

    public void setWantGoCount(int wantGoCount) {
        this.wantGoCount = wantGoCount;
    }

    public List<User> getWantGoUsers() {
        return wantGoUsers;
    }

    public void setWantGoUsers(List<User> wantGoUsers) {
        this.wantGoUsers = wantGoUsers;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
