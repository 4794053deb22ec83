package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 应约结果：被应约人与应约信息
 */
public class ReplyData implements Serializable {
    private static final long serialVersionUID = 1L;

    private ReplyMessage replyMessage;
    private List<User> users;

    /** 应约信息：即 replyMessage（应约 id 与所送礼物） */
    public ReplyMessage getReplyInfo() {
        return replyMessage;
    }

    public ReplyMessage getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(ReplyMessage replyMessage) {
        this.replyMessage = replyMessage;
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }
}
