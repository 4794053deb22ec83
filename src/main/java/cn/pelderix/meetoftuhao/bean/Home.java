package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 首页数据：动态列表、话题、公告
 */
public class Home implements Serializable {
    private static final long serialVersionUID = 1L;

    private HomeDynamicList dynamicList;
    private Notice notice;
    private List<Topic> topics;

    /** 首页公告：jumpType 1 打开网页 url，2 不跳转 */
    public static class Notice implements Serializable {
        private static final long serialVersionUID = 1L;

        private String content;
        private int jumpType;
        private String url;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getJumpType() {
            return jumpType;
        }

        public void setJumpType(int jumpType) {
            this.jumpType = jumpType;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public HomeDynamicList getDynamicList() {
        return dynamicList;
    }

    public void setDynamicList(HomeDynamicList dynamicList) {
        this.dynamicList = dynamicList;
    }

    public Notice getNotice() {
        return notice;
    }

    public void setNotice(Notice notice) {
        this.notice = notice;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }
}
