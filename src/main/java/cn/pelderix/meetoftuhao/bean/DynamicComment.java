package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

/**
 * 动态下的一条评论
 */
public class DynamicComment implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long commentId;
    private String content;
    private String fromUserAvatar;
    private String fromUserId;
    private String fromUserName;
    private LongContentSection longContentSection;
    private String time;
    /** 被回复的人，"-1" 表示不是回复；nickname / userId / avatar / section / reply* 是同一组值的另一种叫法 */
    private String toUserId = "-1";
    private String toUserName;
    private String type;

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromUserAvatar() {
        return fromUserAvatar;
    }

    public void setFromUserAvatar(String fromUserAvatar) {
        this.fromUserAvatar = fromUserAvatar;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public void setFromUserName(String fromUserName) {
        this.fromUserName = fromUserName;
    }

    public LongContentSection getLongContentSection() {
        return longContentSection;
    }

    public void setLongContentSection(LongContentSection longContentSection) {
        this.longContentSection = longContentSection;
    }

    public String getNickname() {
        return fromUserName;
    }

    public void setNickname(String nickname) {
        this.fromUserName = nickname;
    }

    public LongContentSection getSection() {
        return longContentSection;
    }

    public void setSection(LongContentSection section) {
        this.longContentSection = section;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserId() {
        return fromUserId;
    }

    public void setUserId(String userId) {
        this.fromUserId = userId;
    }

    public String getAvatar() {
        return fromUserAvatar;
    }

    public void setAvatar(String avatar) {
        this.fromUserAvatar = avatar;
    }

    public String getReplyNickname() {
        return toUserName;
    }

    public void setReplyNickname(String replyNickname) {
        this.toUserName = replyNickname;
    }

    public String getReplyUserId() {
        return toUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.toUserId = replyUserId;
    }
}
