package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 商城特惠
 */
public class SpecialBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String imageUrl;

    public long id;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
