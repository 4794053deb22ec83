package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 打招呼的返回：要发送的招呼消息
 */
public class Greet implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private String extra;
    private int greetType;
    private String messageType;
    private Integer nextStep;
    private String tag;

    /** 招呼已发出：清掉已发送的文字和附加信息，免得再发一次；nextStep 留给会话关系使用 */
    public void reset() {
        content = null;
        tag = null;
        extra = null;
        messageType = null;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getGreetType() {
        return greetType;
    }

    public void setGreetType(int greetType) {
        this.greetType = greetType;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public Integer getNextStep() {
        return nextStep;
    }

    public void setNextStep(Integer nextStep) {
        this.nextStep = nextStep;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
