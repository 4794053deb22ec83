package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 各入口的红点与未读数
 */
public class RedPointNews implements Serializable {
    private static final long serialVersionUID = 1L;

    private int agreedNum;
    private int createDateCount;
    private int dateCount;
    private boolean dateNew;
    private int dateNoticeNum;
    private int dateRed;
    private int dynamicNoticeNum;
    private double fincomeY;
    private int followRed;
    private boolean hasNewActivity;
    private boolean hasNewGift;
    private boolean hasNewGoods;
    private boolean hasNewIdolDynamic;
    private boolean hasNewSameCityTheme;
    private double incomeY;
    private boolean isSignup;
    private int mineRed;
    private int newFansNum;
    private int newReplyNum;
    private int newVisitedNum;
    private boolean packageNew;
    private int replyNum;
    private boolean signNew;
    private boolean signRedPoint;
    private boolean signup;
    private int unreadCount;

    public boolean hasSignRedPoint() {
        return signRedPoint;
    }

    public int getAgreedNum() {
        return agreedNum;
    }

    public void setAgreedNum(int agreedNum) {
        this.agreedNum = agreedNum;
    }

    public int getCreateDateCount() {
        return createDateCount;
    }

    public void setCreateDateCount(int createDateCount) {
        this.createDateCount = createDateCount;
    }

    public int getDateCount() {
        return dateCount;
    }

    public void setDateCount(int dateCount) {
        this.dateCount = dateCount;
    }

    public boolean isDateNew() {
        return dateNew;
    }

    public void setDateNew(boolean dateNew) {
        this.dateNew = dateNew;
    }

    public int getDateNoticeNum() {
        return dateNoticeNum;
    }

    public void setDateNoticeNum(int dateNoticeNum) {
        this.dateNoticeNum = dateNoticeNum;
    }

    public int getDateRed() {
        return dateRed;
    }

    public void setDateRed(int dateRed) {
        this.dateRed = dateRed;
    }

    public int getDynamicNoticeNum() {
        return dynamicNoticeNum;
    }

    public void setDynamicNoticeNum(int dynamicNoticeNum) {
        this.dynamicNoticeNum = dynamicNoticeNum;
    }

    public double getFincomeY() {
        return fincomeY;
    }

    public void setFincomeY(double fincomeY) {
        this.fincomeY = fincomeY;
    }

    public int getFollowRed() {
        return followRed;
    }

    public void setFollowRed(int followRed) {
        this.followRed = followRed;
    }

    public boolean isHasNewActivity() {
        return hasNewActivity;
    }

    public void setHasNewActivity(boolean hasNewActivity) {
        this.hasNewActivity = hasNewActivity;
    }

    public boolean isHasNewGift() {
        return hasNewGift;
    }

    public void setHasNewGift(boolean hasNewGift) {
        this.hasNewGift = hasNewGift;
    }

    public boolean isHasNewGoods() {
        return hasNewGoods;
    }

    public void setHasNewGoods(boolean hasNewGoods) {
        this.hasNewGoods = hasNewGoods;
    }

    public boolean isHasNewIdolDynamic() {
        return hasNewIdolDynamic;
    }

    public void setHasNewIdolDynamic(boolean hasNewIdolDynamic) {
        this.hasNewIdolDynamic = hasNewIdolDynamic;
    }

    public boolean isHasNewSameCityTheme() {
        return hasNewSameCityTheme;
    }

    public void setHasNewSameCityTheme(boolean hasNewSameCityTheme) {
        this.hasNewSameCityTheme = hasNewSameCityTheme;
    }

    public double getIncomeY() {
        return incomeY;
    }

    public void setIncomeY(double incomeY) {
        this.incomeY = incomeY;
    }

    public boolean isIsSignup() {
        return isSignup;
    }

    public void setIsSignup(boolean isSignup) {
        this.isSignup = isSignup;
    }

    public int getMineRed() {
        return mineRed;
    }

    public void setMineRed(int mineRed) {
        this.mineRed = mineRed;
    }

    public int getNewFansNum() {
        return newFansNum;
    }

    public void setNewFansNum(int newFansNum) {
        this.newFansNum = newFansNum;
    }

    public int getNewReplyNum() {
        return newReplyNum;
    }

    public void setNewReplyNum(int newReplyNum) {
        this.newReplyNum = newReplyNum;
    }

    public int getNewVisitedNum() {
        return newVisitedNum;
    }

    public void setNewVisitedNum(int newVisitedNum) {
        this.newVisitedNum = newVisitedNum;
    }

    public boolean isPackageNew() {
        return packageNew;
    }

    public void setPackageNew(boolean packageNew) {
        this.packageNew = packageNew;
    }

    public int getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public boolean isSignNew() {
        return signNew;
    }

    public void setSignNew(boolean signNew) {
        this.signNew = signNew;
    }

    public boolean isSignRedPoint() {
        return signRedPoint;
    }

    public void setSignRedPoint(boolean signRedPoint) {
        this.signRedPoint = signRedPoint;
    }

    public boolean isSignup() {
        return signup;
    }

    public void setSignup(boolean signup) {
        this.signup = signup;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
