package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 打招呼问题的选项
 */
public class QuestionOption implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private long id;
    private String replyText;
    private String text;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getReplyText() {
        return replyText;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
