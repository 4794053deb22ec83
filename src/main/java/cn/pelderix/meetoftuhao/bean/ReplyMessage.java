package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 一条应约
 */
public class ReplyMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private AppointmentMessage date;
    private Goods goods;
    private String id;
    private int pageSize;
    private Double price;
    private String replyId;
    private User replyer;
    private int status;
    private User user;

    /** 应约聊天 id：即应约 id */
    public String getChatId() {
        return replyId;
    }

    /** 应约时送的礼物：即 goods */
    public Goods getGift() {
        return goods;
    }

    public AppointmentMessage getDate() {
        return date;
    }

    public void setDate(AppointmentMessage date) {
        this.date = date;
    }

    public Goods getGoods() {
        return goods;
    }

    public void setGoods(Goods goods) {
        this.goods = goods;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getReplyId() {
        return replyId;
    }

    public void setReplyId(String replyId) {
        this.replyId = replyId;
    }

    public User getReplyer() {
        return replyer;
    }

    public void setReplyer(User replyer) {
        this.replyer = replyer;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
