package com.cysaro.host.utils.chatroom.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/**
 * 通话消息: 呼叫、接听、挂断等信令, 内容为文本, 附加数据为 JSON 文本; 保存但不计入未读
 */
@MessageTag(value = "CY:CallMsg", flag = MessageTag.ISPERSISTED)
public class CallMessage extends MessageContent {
    private String content;
    private String extra;

    public static CallMessage obtain(String content, String extra) {
        CallMessage message = new CallMessage();
        message.content = content;
        message.extra = extra;
        return message;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return content == null ? "" : content;
    }
}
