package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 约会下的一条评论或回复
 */
public class Comments implements Serializable {
    private static final long serialVersionUID = 1L;

    private String avatar;
    private User commentPeople;
    private String content;
    private Long createTime;
    private Integer level;
    private int likeCount;
    private int replyCount;
    private String time;
    private Long updateTime;

    public Comments() {
    }

    /** 刚发表的回复：评论人、内容、被回复人名(存于 avatar)、被回复人 id(存于 createTime)、评论 id(存于 updateTime)、楼层 */
    public Comments(User commentPeople, String content, String avatar, Long createTime, Long updateTime, Integer level) {
        this.commentPeople = commentPeople;
        this.content = content;
        this.avatar = avatar;
        this.createTime = createTime;
        this.updateTime = updateTime;
        this.level = level;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public User getCommentPeople() {
        return commentPeople;
    }

    public void setCommentPeople(User commentPeople) {
        this.commentPeople = commentPeople;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
