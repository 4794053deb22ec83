package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 语音通话信息：频道、双方 id 与账号、通话与服务状态
 */
public class Agora implements Serializable {
    private static final long serialVersionUID = 1L;

    private String account;
    private String calleeAccount;
    private String calleeId;
    private String callerAccount;
    private String callerId;
    private String channelId;
    private String fromId;
    private String peerAccount;
    private Integer serviceState;
    private int status;
    private String toId;
    private Integer state;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getCalleeAccount() {
        return calleeAccount;
    }

    public void setCalleeAccount(String calleeAccount) {
        this.calleeAccount = calleeAccount;
    }

    public String getCalleeId() {
        return calleeId;
    }

    public void setCalleeId(String calleeId) {
        this.calleeId = calleeId;
    }

    public String getCallerAccount() {
        return callerAccount;
    }

    public void setCallerAccount(String callerAccount) {
        this.callerAccount = callerAccount;
    }

    public String getCallerId() {
        return callerId;
    }

    public void setCallerId(String callerId) {
        this.callerId = callerId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getPeerAccount() {
        return peerAccount;
    }

    public void setPeerAccount(String peerAccount) {
        this.peerAccount = peerAccount;
    }

    public Integer getServiceState() {
        return serviceState;
    }

    public void setServiceState(Integer serviceState) {
        this.serviceState = serviceState;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
