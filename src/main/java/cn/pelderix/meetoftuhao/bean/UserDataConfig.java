package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务器下发的应用配置（开关、价格、次数限制）
 */
public class UserDataConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private long agoraAppId;
    private int agreeDateCount;
    private String agreeDateHint;
    private int agreeDateLimit;
    private int agreedTimes;
    private int audioCallVipMode;
    private int audioInviteMessageType;
    private int audioTalkDelay;
    private boolean auditEnabled;
    private boolean auditMode;
    private int callChargeSeconds;
    private int callCoinLimit;
    private double callCoinPrice;
    private double callMinCoin;
    private int callMode;
    private double callPrice;
    private boolean callRestricted;
    private int callUnitSeconds;
    private String cityDateUrl;
    private int cityTabMode;
    private int coinGuideType;
    private double coinPrice;
    private boolean commentClosed;
    private boolean commentComingSoon;
    private boolean commentDisabled;
    private int commentFlag;
    private int commentGuide;
    private boolean commentHidden;
    private boolean contentHidden;
    private int createDateCount;
    private int createDateLimit;
    private double createDatePrice;
    private int createdDateNum;
    private boolean dateAudit;
    private int dateMode;
    private int dateTabMode;
    private String dateVipHint;
    private int dynamicMode;
    private int dynamicTabMode;
    private int entryPage;
    private int entrySubPage;
    private double evaluateReward;
    private int feedbackSwitch;
    private int freeChatLimit;
    private int freeChatMessageLimit;
    private int freeChatUsed;
    private int freeChatUserLimit;
    private int freeCreateDateNum;
    private Integer freeRatio;
    private int freeReplyDateNum;
    private String giftHint;
    private int giftStampCount;
    private int giftSwitch;
    private int giveStampFlag;
    private boolean hideSensitivity;
    private boolean hideVip7Day;
    private int homeDynamicSw;
    private int homeMode;
    private int homeSwitch;
    private int homeTab;
    private int inviteMode;
    private int mainModule;
    private int maxAgreeTimes;
    private boolean meetEnabled;
    private boolean miniDiversionOpen;
    private int miniProgramInterval;
    private List<?> miniProgramList;
    private String miniProgramUrl;
    private int needCommentFlag;
    private int orderExceptionRemind;
    private int payTagShowType;
    private boolean popupMessageEnabled;
    private int presentStatus;
    private String priceUnit;
    private String productionHost;
    private boolean qaAudioCallEnabled;
    private int quickPayMode;
    private String releaseHost;
    private int replyCount;
    private int replyDateCount;
    private String replyDateHint;
    private int replyDateLimit;
    private double replyDatePrice;
    private int replyLimit;
    private boolean reviewEnabled;
    private boolean reviewing;
    private String rpTel;
    private int rpTelSw;
    private int sameAgeMode;
    private int sameCitySw;
    private int sameDateSw;
    private String servicePhone;
    private boolean stampEnabled;
    private boolean stampOpen;
    private int stampShowMode;
    private int stampShowType;
    private int startUp;
    private String themeHint;
    private String themeVipHint;
    private int todayReplyCount;
    private String topHintName;
    private int topHintSwitch;
    private int vipGuideType;
    private boolean vipHidden;
    private String vipHint;
    private boolean vipPaidChatOpen;
    private double voiceCallMinCoin;
    private double voiceCallPrice;
    private boolean waitReplyEnabled;
    private boolean showWarning;
    private String titleColor;
    private String timeColor;

    public boolean shouldShowWarning() {
        return showWarning;
    }

    public long getAgoraAppId() {
        return agoraAppId;
    }

    public void setAgoraAppId(long agoraAppId) {
        this.agoraAppId = agoraAppId;
    }

    public int getAgreeDateCount() {
        return agreeDateCount;
    }

    public void setAgreeDateCount(int agreeDateCount) {
        this.agreeDateCount = agreeDateCount;
    }

    public String getAgreeDateHint() {
        return agreeDateHint;
    }

    public void setAgreeDateHint(String agreeDateHint) {
        this.agreeDateHint = agreeDateHint;
    }

    public int getAgreeDateLimit() {
        return agreeDateLimit;
    }

    public void setAgreeDateLimit(int agreeDateLimit) {
        this.agreeDateLimit = agreeDateLimit;
    }

    public int getAgreedTimes() {
        return agreedTimes;
    }

    public void setAgreedTimes(int agreedTimes) {
        this.agreedTimes = agreedTimes;
    }

    public int getAudioCallVipMode() {
        return audioCallVipMode;
    }

    public void setAudioCallVipMode(int audioCallVipMode) {
        this.audioCallVipMode = audioCallVipMode;
    }

    public int getAudioInviteMessageType() {
        return audioInviteMessageType;
    }

    public void setAudioInviteMessageType(int audioInviteMessageType) {
        this.audioInviteMessageType = audioInviteMessageType;
    }

    public int getAudioTalkDelay() {
        return audioTalkDelay;
    }

    public void setAudioTalkDelay(int audioTalkDelay) {
        this.audioTalkDelay = audioTalkDelay;
    }

    public boolean isAuditEnabled() {
        return auditEnabled;
    }

    public void setAuditEnabled(boolean auditEnabled) {
        this.auditEnabled = auditEnabled;
    }

    public boolean isAuditMode() {
        return auditMode;
    }

    public void setAuditMode(boolean auditMode) {
        this.auditMode = auditMode;
    }

    public int getCallChargeSeconds() {
        return callChargeSeconds;
    }

    public void setCallChargeSeconds(int callChargeSeconds) {
        this.callChargeSeconds = callChargeSeconds;
    }

    public int getCallCoinLimit() {
        return callCoinLimit;
    }

    public void setCallCoinLimit(int callCoinLimit) {
        this.callCoinLimit = callCoinLimit;
    }

    public double getCallCoinPrice() {
        return callCoinPrice;
    }

    public void setCallCoinPrice(double callCoinPrice) {
        this.callCoinPrice = callCoinPrice;
    }

    public double getCallMinCoin() {
        return callMinCoin;
    }

    public void setCallMinCoin(double callMinCoin) {
        this.callMinCoin = callMinCoin;
    }

    public int getCallMode() {
        return callMode;
    }

    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }

    public double getCallPrice() {
        return callPrice;
    }

    public void setCallPrice(double callPrice) {
        this.callPrice = callPrice;
    }

    public boolean isCallRestricted() {
        return callRestricted;
    }

    public void setCallRestricted(boolean callRestricted) {
        this.callRestricted = callRestricted;
    }

    public int getCallUnitSeconds() {
        return callUnitSeconds;
    }

    public void setCallUnitSeconds(int callUnitSeconds) {
        this.callUnitSeconds = callUnitSeconds;
    }

    public String getCityDateUrl() {
        return cityDateUrl;
    }

    public void setCityDateUrl(String cityDateUrl) {
        this.cityDateUrl = cityDateUrl;
    }

    public int getCityTabMode() {
        return cityTabMode;
    }

    public void setCityTabMode(int cityTabMode) {
        this.cityTabMode = cityTabMode;
    }

    public int getCoinGuideType() {
        return coinGuideType;
    }

    public void setCoinGuideType(int coinGuideType) {
        this.coinGuideType = coinGuideType;
    }

    public double getCoinPrice() {
        return coinPrice;
    }

    public void setCoinPrice(double coinPrice) {
        this.coinPrice = coinPrice;
    }

    public boolean isCommentClosed() {
        return commentClosed;
    }

    public void setCommentClosed(boolean commentClosed) {
        this.commentClosed = commentClosed;
    }

    public boolean isCommentComingSoon() {
        return commentComingSoon;
    }

    public void setCommentComingSoon(boolean commentComingSoon) {
        this.commentComingSoon = commentComingSoon;
    }

    public boolean isCommentDisabled() {
        return commentDisabled;
    }

    public void setCommentDisabled(boolean commentDisabled) {
        this.commentDisabled = commentDisabled;
    }

    public int getCommentFlag() {
        return commentFlag;
    }

    public void setCommentFlag(int commentFlag) {
        this.commentFlag = commentFlag;
    }

    public int getCommentGuide() {
        return commentGuide;
    }

    public void setCommentGuide(int commentGuide) {
        this.commentGuide = commentGuide;
    }

    public boolean isCommentHidden() {
        return commentHidden;
    }

    public void setCommentHidden(boolean commentHidden) {
        this.commentHidden = commentHidden;
    }

    public boolean isContentHidden() {
        return contentHidden;
    }

    public void setContentHidden(boolean contentHidden) {
        this.contentHidden = contentHidden;
    }

    public int getCreateDateCount() {
        return createDateCount;
    }

    public void setCreateDateCount(int createDateCount) {
        this.createDateCount = createDateCount;
    }

    public int getCreateDateLimit() {
        return createDateLimit;
    }

    public void setCreateDateLimit(int createDateLimit) {
        this.createDateLimit = createDateLimit;
    }

    public double getCreateDatePrice() {
        return createDatePrice;
    }

    public void setCreateDatePrice(double createDatePrice) {
        this.createDatePrice = createDatePrice;
    }

    public int getCreatedDateNum() {
        return createdDateNum;
    }

    public void setCreatedDateNum(int createdDateNum) {
        this.createdDateNum = createdDateNum;
    }

    public boolean isDateAudit() {
        return dateAudit;
    }

    public void setDateAudit(boolean dateAudit) {
        this.dateAudit = dateAudit;
    }

    public int getDateMode() {
        return dateMode;
    }

    public void setDateMode(int dateMode) {
        this.dateMode = dateMode;
    }

    public int getDateTabMode() {
        return dateTabMode;
    }

    public void setDateTabMode(int dateTabMode) {
        this.dateTabMode = dateTabMode;
    }

    public String getDateVipHint() {
        return dateVipHint;
    }

    public void setDateVipHint(String dateVipHint) {
        this.dateVipHint = dateVipHint;
    }

    public int getDynamicMode() {
        return dynamicMode;
    }

    public void setDynamicMode(int dynamicMode) {
        this.dynamicMode = dynamicMode;
    }

    public int getDynamicTabMode() {
        return dynamicTabMode;
    }

    public void setDynamicTabMode(int dynamicTabMode) {
        this.dynamicTabMode = dynamicTabMode;
    }

    public int getEntryPage() {
        return entryPage;
    }

    public void setEntryPage(int entryPage) {
        this.entryPage = entryPage;
    }

    public int getEntrySubPage() {
        return entrySubPage;
    }

    public void setEntrySubPage(int entrySubPage) {
        this.entrySubPage = entrySubPage;
    }

    public double getEvaluateReward() {
        return evaluateReward;
    }

    public void setEvaluateReward(double evaluateReward) {
        this.evaluateReward = evaluateReward;
    }

    public int getFeedbackSwitch() {
        return feedbackSwitch;
    }

    public void setFeedbackSwitch(int feedbackSwitch) {
        this.feedbackSwitch = feedbackSwitch;
    }

    public int getFreeChatLimit() {
        return freeChatLimit;
    }

    public void setFreeChatLimit(int freeChatLimit) {
        this.freeChatLimit = freeChatLimit;
    }

    public int getFreeChatMessageLimit() {
        return freeChatMessageLimit;
    }

    public void setFreeChatMessageLimit(int freeChatMessageLimit) {
        this.freeChatMessageLimit = freeChatMessageLimit;
    }

    public int getFreeChatUsed() {
        return freeChatUsed;
    }

    public void setFreeChatUsed(int freeChatUsed) {
        this.freeChatUsed = freeChatUsed;
    }

    public int getFreeChatUserLimit() {
        return freeChatUserLimit;
    }

    public void setFreeChatUserLimit(int freeChatUserLimit) {
        this.freeChatUserLimit = freeChatUserLimit;
    }

    public int getFreeCreateDateNum() {
        return freeCreateDateNum;
    }

    public void setFreeCreateDateNum(int freeCreateDateNum) {
        this.freeCreateDateNum = freeCreateDateNum;
    }

    public Integer getFreeRatio() {
        return freeRatio;
    }

    public void setFreeRatio(Integer freeRatio) {
        this.freeRatio = freeRatio;
    }

    public int getFreeReplyDateNum() {
        return freeReplyDateNum;
    }

    public void setFreeReplyDateNum(int freeReplyDateNum) {
        this.freeReplyDateNum = freeReplyDateNum;
    }

    public String getGiftHint() {
        return giftHint;
    }

    public void setGiftHint(String giftHint) {
        this.giftHint = giftHint;
    }

    public int getGiftStampCount() {
        return giftStampCount;
    }

    public void setGiftStampCount(int giftStampCount) {
        this.giftStampCount = giftStampCount;
    }

    public int getGiftSwitch() {
        return giftSwitch;
    }

    public void setGiftSwitch(int giftSwitch) {
        this.giftSwitch = giftSwitch;
    }

    public int getGiveStampFlag() {
        return giveStampFlag;
    }

    public void setGiveStampFlag(int giveStampFlag) {
        this.giveStampFlag = giveStampFlag;
    }

    public boolean isHideSensitivity() {
        return hideSensitivity;
    }

    public void setHideSensitivity(boolean hideSensitivity) {
        this.hideSensitivity = hideSensitivity;
    }

    public boolean isHideVip7Day() {
        return hideVip7Day;
    }

    public void setHideVip7Day(boolean hideVip7Day) {
        this.hideVip7Day = hideVip7Day;
    }

    public int getHomeDynamicSw() {
        return homeDynamicSw;
    }

    public void setHomeDynamicSw(int homeDynamicSw) {
        this.homeDynamicSw = homeDynamicSw;
    }

    public int getHomeMode() {
        return homeMode;
    }

    public void setHomeMode(int homeMode) {
        this.homeMode = homeMode;
    }

    public int getHomeSwitch() {
        return homeSwitch;
    }

    public void setHomeSwitch(int homeSwitch) {
        this.homeSwitch = homeSwitch;
    }

    public int getHomeTab() {
        return homeTab;
    }

    public void setHomeTab(int homeTab) {
        this.homeTab = homeTab;
    }

    public int getInviteMode() {
        return inviteMode;
    }

    public void setInviteMode(int inviteMode) {
        this.inviteMode = inviteMode;
    }

    public int getMainModule() {
        return mainModule;
    }

    public void setMainModule(int mainModule) {
        this.mainModule = mainModule;
    }

    public int getMaxAgreeTimes() {
        return maxAgreeTimes;
    }

    public void setMaxAgreeTimes(int maxAgreeTimes) {
        this.maxAgreeTimes = maxAgreeTimes;
    }

    public boolean isMeetEnabled() {
        return meetEnabled;
    }

    public void setMeetEnabled(boolean meetEnabled) {
        this.meetEnabled = meetEnabled;
    }

    public boolean isMiniDiversionOpen() {
        return miniDiversionOpen;
    }

    public void setMiniDiversionOpen(boolean miniDiversionOpen) {
        this.miniDiversionOpen = miniDiversionOpen;
    }

    public int getMiniProgramInterval() {
        return miniProgramInterval;
    }

    public void setMiniProgramInterval(int miniProgramInterval) {
        this.miniProgramInterval = miniProgramInterval;
    }

    public List<?> getMiniProgramList() {
        return miniProgramList;
    }

    public void setMiniProgramList(List<?> miniProgramList) {
        this.miniProgramList = miniProgramList;
    }

    public String getMiniProgramUrl() {
        return miniProgramUrl;
    }

    public void setMiniProgramUrl(String miniProgramUrl) {
        this.miniProgramUrl = miniProgramUrl;
    }

    public int getNeedCommentFlag() {
        return needCommentFlag;
    }

    public void setNeedCommentFlag(int needCommentFlag) {
        this.needCommentFlag = needCommentFlag;
    }

    public int getOrderExceptionRemind() {
        return orderExceptionRemind;
    }

    public void setOrderExceptionRemind(int orderExceptionRemind) {
        this.orderExceptionRemind = orderExceptionRemind;
    }

    public int getPayTagShowType() {
        return payTagShowType;
    }

    public void setPayTagShowType(int payTagShowType) {
        this.payTagShowType = payTagShowType;
    }

    public boolean isPopupMessageEnabled() {
        return popupMessageEnabled;
    }

    public void setPopupMessageEnabled(boolean popupMessageEnabled) {
        this.popupMessageEnabled = popupMessageEnabled;
    }

    public int getPresentStatus() {
        return presentStatus;
    }

    public void setPresentStatus(int presentStatus) {
        this.presentStatus = presentStatus;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public void setPriceUnit(String priceUnit) {
        this.priceUnit = priceUnit;
    }

    public String getProductionHost() {
        return productionHost;
    }

    public void setProductionHost(String productionHost) {
        this.productionHost = productionHost;
    }

    public boolean isQaAudioCallEnabled() {
        return qaAudioCallEnabled;
    }

    public void setQaAudioCallEnabled(boolean qaAudioCallEnabled) {
        this.qaAudioCallEnabled = qaAudioCallEnabled;
    }

    public int getQuickPayMode() {
        return quickPayMode;
    }

    public void setQuickPayMode(int quickPayMode) {
        this.quickPayMode = quickPayMode;
    }

    public String getReleaseHost() {
        return releaseHost;
    }

    public void setReleaseHost(String releaseHost) {
        this.releaseHost = releaseHost;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getReplyDateCount() {
        return replyDateCount;
    }

    public void setReplyDateCount(int replyDateCount) {
        this.replyDateCount = replyDateCount;
    }

    public String getReplyDateHint() {
        return replyDateHint;
    }

    public void setReplyDateHint(String replyDateHint) {
        this.replyDateHint = replyDateHint;
    }

    public int getReplyDateLimit() {
        return replyDateLimit;
    }

    public void setReplyDateLimit(int replyDateLimit) {
        this.replyDateLimit = replyDateLimit;
    }

    public double getReplyDatePrice() {
        return replyDatePrice;
    }

    public void setReplyDatePrice(double replyDatePrice) {
        this.replyDatePrice = replyDatePrice;
    }

    public int getReplyLimit() {
        return replyLimit;
    }

    public void setReplyLimit(int replyLimit) {
        this.replyLimit = replyLimit;
    }

    public boolean isReviewEnabled() {
        return reviewEnabled;
    }

    public void setReviewEnabled(boolean reviewEnabled) {
        this.reviewEnabled = reviewEnabled;
    }

    public boolean isReviewing() {
        return reviewing;
    }

    public void setReviewing(boolean reviewing) {
        this.reviewing = reviewing;
    }

    public String getRpTel() {
        return rpTel;
    }

    public void setRpTel(String rpTel) {
        this.rpTel = rpTel;
    }

    public int getRpTelSw() {
        return rpTelSw;
    }

    public void setRpTelSw(int rpTelSw) {
        this.rpTelSw = rpTelSw;
    }

    public int getSameAgeMode() {
        return sameAgeMode;
    }

    public void setSameAgeMode(int sameAgeMode) {
        this.sameAgeMode = sameAgeMode;
    }

    public int getSameCitySw() {
        return sameCitySw;
    }

    public void setSameCitySw(int sameCitySw) {
        this.sameCitySw = sameCitySw;
    }

    public int getSameDateSw() {
        return sameDateSw;
    }

    public void setSameDateSw(int sameDateSw) {
        this.sameDateSw = sameDateSw;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }

    public boolean isStampEnabled() {
        return stampEnabled;
    }

    public void setStampEnabled(boolean stampEnabled) {
        this.stampEnabled = stampEnabled;
    }

    public boolean isStampOpen() {
        return stampOpen;
    }

    public void setStampOpen(boolean stampOpen) {
        this.stampOpen = stampOpen;
    }

    public int getStampShowMode() {
        return stampShowMode;
    }

    public void setStampShowMode(int stampShowMode) {
        this.stampShowMode = stampShowMode;
    }

    public int getStampShowType() {
        return stampShowType;
    }

    public void setStampShowType(int stampShowType) {
        this.stampShowType = stampShowType;
    }

    public int getStartUp() {
        return startUp;
    }

    public void setStartUp(int startUp) {
        this.startUp = startUp;
    }

    public String getThemeHint() {
        return themeHint;
    }

    public void setThemeHint(String themeHint) {
        this.themeHint = themeHint;
    }

    public String getThemeVipHint() {
        return themeVipHint;
    }

    public void setThemeVipHint(String themeVipHint) {
        this.themeVipHint = themeVipHint;
    }

    public int getTodayReplyCount() {
        return todayReplyCount;
    }

    public void setTodayReplyCount(int todayReplyCount) {
        this.todayReplyCount = todayReplyCount;
    }

    public String getTopHintName() {
        return topHintName;
    }

    public void setTopHintName(String topHintName) {
        this.topHintName = topHintName;
    }

    public int getTopHintSwitch() {
        return topHintSwitch;
    }

    public void setTopHintSwitch(int topHintSwitch) {
        this.topHintSwitch = topHintSwitch;
    }

    public int getVipGuideType() {
        return vipGuideType;
    }

    public void setVipGuideType(int vipGuideType) {
        this.vipGuideType = vipGuideType;
    }

    public boolean isVipHidden() {
        return vipHidden;
    }

    public void setVipHidden(boolean vipHidden) {
        this.vipHidden = vipHidden;
    }

    public String getVipHint() {
        return vipHint;
    }

    public void setVipHint(String vipHint) {
        this.vipHint = vipHint;
    }

    public boolean isVipPaidChatOpen() {
        return vipPaidChatOpen;
    }

    public void setVipPaidChatOpen(boolean vipPaidChatOpen) {
        this.vipPaidChatOpen = vipPaidChatOpen;
    }

    public double getVoiceCallMinCoin() {
        return voiceCallMinCoin;
    }

    public void setVoiceCallMinCoin(double voiceCallMinCoin) {
        this.voiceCallMinCoin = voiceCallMinCoin;
    }

    public double getVoiceCallPrice() {
        return voiceCallPrice;
    }

    public void setVoiceCallPrice(double voiceCallPrice) {
        this.voiceCallPrice = voiceCallPrice;
    }

    public boolean isWaitReplyEnabled() {
        return waitReplyEnabled;
    }

    public void setWaitReplyEnabled(boolean waitReplyEnabled) {
        this.waitReplyEnabled = waitReplyEnabled;
    }

    public boolean isShowWarning() {
        return showWarning;
    }

    public void setShowWarning(boolean showWarning) {
        this.showWarning = showWarning;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public String getTimeColor() {
        return timeColor;
    }

    public void setTimeColor(String timeColor) {
        this.timeColor = timeColor;
    }
}
