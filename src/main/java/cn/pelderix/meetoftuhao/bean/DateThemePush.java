package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 插入同城约会列表的主题推送
 */
public class DateThemePush implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long anchorId;
    private User partner;

    public Long getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(Long anchorId) {
        this.anchorId = anchorId;
    }

    public User getPartner() {
        return partner;
    }

    public void setPartner(User partner) {
        this.partner = partner;
    }
}
