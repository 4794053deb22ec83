package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 礼物/商品
 */
public class Goods implements Serializable {
    private static final long serialVersionUID = 1L;

    private Double coin;
    private double coinPrice;
    private int coinType;
    private int equipState;
    private Double fcoin;
    private double fcoinPrice;
    private int forFemale;
    private int forMale;
    private User fromUser;
    private double goldCoin;
    private double goldPrice;
    private long id;
    private String image;
    private String imagePath;
    private String imageUrl;
    private String img;
    private int level;
    private int levelLimit;
    private String name;
    private double price;
    private double priceCoin;
    private double priceFcoin;
    private int priceType;
    private int sexLimit;
    private double silverCoin;
    private double silverPrice;
    private Integer status;
    private int type;

    public boolean selected;

    public Double getCoin() {
        return coin;
    }

    public void setCoin(Double coin) {
        this.coin = coin;
    }

    public double getCoinPrice() {
        return coinPrice;
    }

    public void setCoinPrice(double coinPrice) {
        this.coinPrice = coinPrice;
    }

    public int getCoinType() {
        return coinType;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public int getEquipState() {
        return equipState;
    }

    public void setEquipState(int equipState) {
        this.equipState = equipState;
    }

    public Double getFcoin() {
        return fcoin;
    }

    public void setFcoin(Double fcoin) {
        this.fcoin = fcoin;
    }

    public double getFcoinPrice() {
        return fcoinPrice;
    }

    public void setFcoinPrice(double fcoinPrice) {
        this.fcoinPrice = fcoinPrice;
    }

    public int getForFemale() {
        return forFemale;
    }

    public void setForFemale(int forFemale) {
        this.forFemale = forFemale;
    }

    public int getForMale() {
        return forMale;
    }

    public void setForMale(int forMale) {
        this.forMale = forMale;
    }

    public User getFromUser() {
        return fromUser;
    }

    public void setFromUser(User fromUser) {
        this.fromUser = fromUser;
    }

    public double getGoldCoin() {
        return goldCoin;
    }

    public void setGoldCoin(double goldCoin) {
        this.goldCoin = goldCoin;
    }

    public double getGoldPrice() {
        return goldPrice;
    }

    public void setGoldPrice(double goldPrice) {
        this.goldPrice = goldPrice;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevelLimit() {
        return levelLimit;
    }

    public void setLevelLimit(int levelLimit) {
        this.levelLimit = levelLimit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPriceCoin() {
        return priceCoin;
    }

    public void setPriceCoin(double priceCoin) {
        this.priceCoin = priceCoin;
    }

    public double getPriceFcoin() {
        return priceFcoin;
    }

    public void setPriceFcoin(double priceFcoin) {
        this.priceFcoin = priceFcoin;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getSexLimit() {
        return sexLimit;
    }

    public void setSexLimit(int sexLimit) {
        this.sexLimit = sexLimit;
    }

    public double getSilverCoin() {
        return silverCoin;
    }

    public void setSilverCoin(double silverCoin) {
        this.silverCoin = silverCoin;
    }

    public double getSilverPrice() {
        return silverPrice;
    }

    public void setSilverPrice(double silverPrice) {
        this.silverPrice = silverPrice;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
