package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 用户信息（登录用户、列表中的用户、通话对象）；服务器 JSON 的键为字段名的下划线形式（userId -> user_id）
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String account;
    private Integer accountLevel;
    private Integer accountState;
    private Integer age;
    private long appointmentId;
    private String avatar;
    private String avatarUrl;
    private Double balance;
    private Double bankBalance;
    private String birthday;
    private double bonusBalance;
    private double ccoin;
    private double callCoin;
    private int callState;
    private int callStatus;
    private int callType;
    private Long charm;
    private String city;
    private Double coin;
    private Double copperCoin;
    private double currentStamp;
    private Integer dataConfigFlag;
    private int dateState;
    private Double distance;
    private String expireTime;
    private Double fcoin;
    private Integer fansCount;
    private int followCount;
    private int followStatus;
    private int followsCount;
    private double freeCoinBalance;
    private double freeSilverCoin;
    private int gender;
    private Double goldCoin;
    private int greetCount;
    private int greetState;
    private String headImage;
    private String headImg;
    private int headType;
    private String headUrl;
    private Double height;
    private String hobby;
    private Long id;
    private String interest;
    private int inviteBindState;
    private String inviteCode;
    private double ivoryBalance;
    private String job;
    private Double latitude;
    private Integer level = 0;
    private Double longitude;
    private Integer loveState;
    private Integer maritalStatus;
    private String name;
    private String nickname;
    private String occupation;
    private String oftenPlace;
    private Integer onlineState;
    private Integer onlineStatus;
    private String password;
    private Integer personality;
    private String picUrl;
    private String portrait;
    private String province;
    private String rcToken;
    private Integer sayHelloState;
    private Integer sayHelloStep;
    private Integer sex;
    private String sign;
    private Double silverCoin;
    private Double stamp;
    private Integer temperament;
    private String thumbUrl;
    private String token;
    private int type;
    private String uid;
    private Long userId;
    private int vip;
    private String vipEndTime;
    private Integer vipLevel;
    private int vipState;
    private String vipTime;
    private Double weight;
    private Long worth;
    private int worthLevel;
    private String avatarThumbUrl;
    private String bigHeadUrl;
    private int carLevel;
    private int heat;
    private String signature;
    private int starLevel;

    public ConcurrentHashMap<Integer, Goods> equippedGoods = new ConcurrentHashMap<Integer, Goods>();

    public void setEquippedGoods(ConcurrentHashMap<Integer, Goods> equippedGoods) {
        this.equippedGoods = equippedGoods;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Integer getAccountLevel() {
        return accountLevel;
    }

    public void setAccountLevel(Integer accountLevel) {
        this.accountLevel = accountLevel;
    }

    public Integer getAccountState() {
        return accountState;
    }

    public void setAccountState(Integer accountState) {
        this.accountState = accountState;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public long getAppointmentId() {
        return appointmentId;
    }

    public void setAppointmentId(long appointmentId) {
        this.appointmentId = appointmentId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Double getBalance() {
        return balance;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public Double getBankBalance() {
        return bankBalance;
    }

    public void setBankBalance(Double bankBalance) {
        this.bankBalance = bankBalance;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public double getBonusBalance() {
        return bonusBalance;
    }

    public void setBonusBalance(double bonusBalance) {
        this.bonusBalance = bonusBalance;
    }

    public double getCCoin() {
        return ccoin;
    }

    public void setCCoin(double cCoin) {
        this.ccoin = cCoin;
    }

    public double getCcoin() {
        return ccoin;
    }

    public void setCcoin(double ccoin) {
        this.ccoin = ccoin;
    }

    public double getCallCoin() {
        return callCoin;
    }

    public void setCallCoin(double callCoin) {
        this.callCoin = callCoin;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        this.callState = callState;
    }

    public int getCallStatus() {
        return callStatus;
    }

    public void setCallStatus(int callStatus) {
        this.callStatus = callStatus;
    }

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public Long getCharm() {
        return charm;
    }

    public void setCharm(Long charm) {
        this.charm = charm;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Double getCoin() {
        return coin;
    }

    public void setCoin(Double coin) {
        this.coin = coin;
    }

    /** 金币余额，与 fcoin 是同一个值 */
    public Double getCoinBalance() {
        return fcoin;
    }

    public void setCoinBalance(Double coinBalance) {
        this.fcoin = coinBalance;
    }

    public Double getCopperCoin() {
        return copperCoin;
    }

    public void setCopperCoin(Double copperCoin) {
        this.copperCoin = copperCoin;
    }

    public double getCurrentStamp() {
        return currentStamp;
    }

    public void setCurrentStamp(double currentStamp) {
        this.currentStamp = currentStamp;
    }

    public Integer getDataConfigFlag() {
        return dataConfigFlag;
    }

    public void setDataConfigFlag(Integer dataConfigFlag) {
        this.dataConfigFlag = dataConfigFlag;
    }

    public int getDateState() {
        return dateState;
    }

    public void setDateState(int dateState) {
        this.dateState = dateState;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public Double getFCoin() {
        return fcoin;
    }

    public void setFCoin(Double fCoin) {
        this.fcoin = fCoin;
    }

    public Double getFcoin() {
        return fcoin;
    }

    public void setFcoin(Double fcoin) {
        this.fcoin = fcoin;
    }

    public Integer getFansCount() {
        return fansCount;
    }

    public void setFansCount(Integer fansCount) {
        this.fansCount = fansCount;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public int getFollowsCount() {
        return followsCount;
    }

    public void setFollowsCount(int followsCount) {
        this.followsCount = followsCount;
    }

    public double getFreeCoinBalance() {
        return freeCoinBalance;
    }

    public void setFreeCoinBalance(double freeCoinBalance) {
        this.freeCoinBalance = freeCoinBalance;
    }

    public double getFreeSilverCoin() {
        return freeSilverCoin;
    }

    public void setFreeSilverCoin(double freeSilverCoin) {
        this.freeSilverCoin = freeSilverCoin;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public Double getGoldCoin() {
        return goldCoin;
    }

    public void setGoldCoin(Double goldCoin) {
        this.goldCoin = goldCoin;
    }

    public int getGreetCount() {
        return greetCount;
    }

    public void setGreetCount(int greetCount) {
        this.greetCount = greetCount;
    }

    public int getGreetState() {
        return greetState;
    }

    public void setGreetState(int greetState) {
        this.greetState = greetState;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getHeadType() {
        return headType;
    }

    public void setHeadType(int headType) {
        this.headType = headType;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public Double getHeight() {
        return height;
    }

    public void setHeight(Double height) {
        this.height = height;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public int getInviteBindState() {
        return inviteBindState;
    }

    public void setInviteBindState(int inviteBindState) {
        this.inviteBindState = inviteBindState;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public double getIvoryBalance() {
        return ivoryBalance;
    }

    public void setIvoryBalance(double ivoryBalance) {
        this.ivoryBalance = ivoryBalance;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Integer getLoveState() {
        return loveState;
    }

    public void setLoveState(Integer loveState) {
        this.loveState = loveState;
    }

    public Integer getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(Integer maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickName() {
        return nickname;
    }

    public void setNickName(String nickName) {
        this.nickname = nickName;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getOftenPlace() {
        return oftenPlace;
    }

    public void setOftenPlace(String oftenPlace) {
        this.oftenPlace = oftenPlace;
    }

    public Integer getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(Integer onlineState) {
        this.onlineState = onlineState;
    }

    public Integer getOnlineStatus() {
        return onlineStatus;
    }

    public void setOnlineStatus(Integer onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Integer getPersonality() {
        return personality;
    }

    public void setPersonality(Integer personality) {
        this.personality = personality;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    /** The fields the profile editor changes, joined: an edited copy differs from the saved user when one changed. */
    public String getProfileSnapshot() {
        return nickname + "|" + sex + "|" + birthday + "|" + sign + "|" + personality + "|" + maritalStatus + "|" + height
                + "|" + weight + "|" + job + "|" + province + "|" + city + "|" + hobby + "|" + oftenPlace;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getRCToken() {
        return rcToken;
    }

    public void setRCToken(String rCToken) {
        this.rcToken = rCToken;
    }

    public String getRcToken() {
        return rcToken;
    }

    public void setRcToken(String rcToken) {
        this.rcToken = rcToken;
    }

    public Integer getSayHelloState() {
        return sayHelloState;
    }

    public void setSayHelloState(Integer sayHelloState) {
        this.sayHelloState = sayHelloState;
    }

    public Integer getSayHelloStep() {
        return sayHelloStep;
    }

    public void setSayHelloStep(Integer sayHelloStep) {
        this.sayHelloStep = sayHelloStep;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Double getSilverCoin() {
        return silverCoin;
    }

    public void setSilverCoin(Double silverCoin) {
        this.silverCoin = silverCoin;
    }

    public Double getStamp() {
        return stamp;
    }

    public void setStamp(Double stamp) {
        this.stamp = stamp;
    }

    public Integer getTemperament() {
        return temperament;
    }

    public void setTemperament(Integer temperament) {
        this.temperament = temperament;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /** 用户类型，与 type 是同一个值 */
    public Integer getUserType() {
        return type;
    }

    public void setUserType(Integer userType) {
        this.type = userType;
    }

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public String getVipEndTime() {
        return vipEndTime;
    }

    public void setVipEndTime(String vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    public Integer getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(Integer vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getVipState() {
        return vipState;
    }

    public void setVipState(int vipState) {
        this.vipState = vipState;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Long getWorth() {
        return worth;
    }

    public void setWorth(Long worth) {
        this.worth = worth;
    }

    public int getWorthLevel() {
        return worthLevel;
    }

    public void setWorthLevel(int worthLevel) {
        this.worthLevel = worthLevel;
    }

    public String getAvatarThumbUrl() {
        return avatarThumbUrl;
    }

    public void setAvatarThumbUrl(String avatarThumbUrl) {
        this.avatarThumbUrl = avatarThumbUrl;
    }

    public String getBigHeadUrl() {
        return bigHeadUrl;
    }

    public void setBigHeadUrl(String bigHeadUrl) {
        this.bigHeadUrl = bigHeadUrl;
    }

    public int getCarLevel() {
        return carLevel;
    }

    public void setCarLevel(int carLevel) {
        this.carLevel = carLevel;
    }

    public int getHeat() {
        return heat;
    }

    public void setHeat(int heat) {
        this.heat = heat;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getStarLevel() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }
}
