package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 个人主页数据
 */
public class PersonalHome implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer blackState;
    private AppointmentMessage date;
    private long dateApplyId;
    private long dateApplyTime;
    private Integer dateCount;
    private long dateId;
    private double datePrice;
    private Integer followState;
    private Integer giftCount;
    private String[] giftImages;
    private String[] gifts;
    private int headImgAudit;
    private AppointmentMessage latestDate;
    private Dynamic latestDynamic;
    private int personalDataAudit;
    private List<Pic> pics;
    private int replyNum;
    private User user;
    private WantGo wantGo;

    public Integer getBlackState() {
        return blackState;
    }

    public void setBlackState(Integer blackState) {
        this.blackState = blackState;
    }

    public AppointmentMessage getDate() {
        return date;
    }

    public void setDate(AppointmentMessage date) {
        this.date = date;
    }

    public long getDateApplyId() {
        return dateApplyId;
    }

    public void setDateApplyId(long dateApplyId) {
        this.dateApplyId = dateApplyId;
    }

    public long getDateApplyTime() {
        return dateApplyTime;
    }

    public void setDateApplyTime(long dateApplyTime) {
        this.dateApplyTime = dateApplyTime;
    }

    public Integer getDateCount() {
        return dateCount;
    }

    public void setDateCount(Integer dateCount) {
        this.dateCount = dateCount;
    }

    public long getDateId() {
        return dateId;
    }

    public void setDateId(long dateId) {
        this.dateId = dateId;
    }

    public double getDatePrice() {
        return datePrice;
    }

    public void setDatePrice(double datePrice) {
        this.datePrice = datePrice;
    }

    public Integer getFollowState() {
        return followState;
    }

    public void setFollowState(Integer followState) {
        this.followState = followState;
    }

    public Integer getGiftCount() {
        return giftCount;
    }

    public void setGiftCount(Integer giftCount) {
        this.giftCount = giftCount;
    }

    public String[] getGiftImages() {
        return giftImages;
    }

    public void setGiftImages(String[] giftImages) {
        this.giftImages = giftImages;
    }

    public String[] getGifts() {
        return gifts;
    }

    public void setGifts(String[] gifts) {
        this.gifts = gifts;
    }

    public int getHeadImgAudit() {
        return headImgAudit;
    }

    public void setHeadImgAudit(int headImgAudit) {
        this.headImgAudit = headImgAudit;
    }

    public AppointmentMessage getLatestDate() {
        return latestDate;
    }

    public void setLatestDate(AppointmentMessage latestDate) {
        this.latestDate = latestDate;
    }

    public Dynamic getLatestDynamic() {
        return latestDynamic;
    }

    public void setLatestDynamic(Dynamic latestDynamic) {
        this.latestDynamic = latestDynamic;
    }

    public int getPersonalDataAudit() {
        return personalDataAudit;
    }

    public void setPersonalDataAudit(int personalDataAudit) {
        this.personalDataAudit = personalDataAudit;
    }

    public List<Pic> getPics() {
        return pics;
    }

    public void setPics(List<Pic> pics) {
        this.pics = pics;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public WantGo getWantGo() {
        return wantGo;
    }

    public void setWantGo(WantGo wantGo) {
        this.wantGo = wantGo;
    }
}
