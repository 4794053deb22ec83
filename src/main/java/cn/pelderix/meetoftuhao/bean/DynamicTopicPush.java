package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 动态列表中的话题推送
 */
public class DynamicTopicPush implements Serializable {
    private static final long serialVersionUID = 1L;

    private String buttonColor;
    private Integer buttonType;
    private String content;
    private String description;
    private String picUrl;
    private long topicId;

    public String getButtonColor() {
        return buttonColor;
    }

    public void setButtonColor(String buttonColor) {
        this.buttonColor = buttonColor;
    }

    public Integer getButtonType() {
        return buttonType;
    }

    public void setButtonType(Integer buttonType) {
        this.buttonType = buttonType;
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

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }
}
