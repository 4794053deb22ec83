package cn.pelderix.meetoftuhao.bean;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 视频通话结束消息：聊天中显示一行通话结束的说明文字，存储但不计未读。
 */
@MessageTag(value = "app:VideoCallEnd", flag = MessageTag.ISPERSISTED)
public class VideoCallEndMessage extends MessageContent {
    private String content;

    public static VideoCallEndMessage obtain(String content) {
        VideoCallEndMessage message = new VideoCallEndMessage();
        message.content = content;
        return message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content == null ? "" : content;
    }
}
