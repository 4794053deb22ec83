package cn.pelderix.meetoftuhao.bean;

import frame.base.bean.PageList;
import java.io.Serializable;

/**
 * 单个主题及其地点列表
 */
public class SingleTheme implements Serializable {
    private static final long serialVersionUID = 1L;

    private String description;
    private String imageUrl;
    private String name;
    private PageList<HotPlace> places;
    private long id;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public PageList<HotPlace> getPlaces() {
        return places;
    }

    public void setPlaces(PageList<HotPlace> places) {
        this.places = places;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
