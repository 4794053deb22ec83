package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 想去的地点
 */
public class WantGo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String area;
    private String image;
    private String imageUrl;
    private String name;
    private long themeId;
    private String title;

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getThemeId() {
        return themeId;
    }

    public void setThemeId(long themeId) {
        this.themeId = themeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
