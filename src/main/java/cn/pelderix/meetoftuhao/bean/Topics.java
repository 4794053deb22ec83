package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 动态话题
 */
public class Topics implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private String id;
    private String imageUrl;
    private String name;
    private String title;
    private String topicId;

    public void setTopicId(long topicId) {
        this.topicId = String.valueOf(topicId);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** The topic's text, named name or title by the screens; a topic given only its content reads that. */
    public String getName() {
        return name != null ? name : content;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title != null ? title : content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }
}
