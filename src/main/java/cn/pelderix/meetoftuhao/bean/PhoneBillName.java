package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 话费/说明条目
 */
public class PhoneBillName implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;
    private String name;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
