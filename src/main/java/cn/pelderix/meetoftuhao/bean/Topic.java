package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 首页话题
 */
public class Topic implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bannerUrl;
    private String content;
    private long id;
    private String imageUrl;

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
