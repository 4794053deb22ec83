package cn.pelderix.meetoftuhao.module.message.util;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.utils.CallInfoUtils;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class VipChatHelper {

    /**
     * VIP用户 是否开启付费聊天
     */
    public static boolean isPaidFeatureOpen(String targetId) {
        return MyApplication.dataConfig.isVipPaidChatOpen() &&
                !FreeChatManager.isCustomerService(targetId) &&
                MyApplication.isActualVip();
    }

    /**
     * 是否需要付费 聊天
     *
     * @param targetId
     * @return
     */
    public static boolean needsPayForChat(String targetId) {
        return isPaidFeatureOpen(targetId) && !FreeChatManager.canSendFreeChat(targetId);
    }

    /**
     * tag附加信息
     *
     * @param message
     * @return
     */
    public static Message tagVipMessage(Message message) {
        if (!TextUtils.isEmpty(MessageRelationHelper.getExtraFromContent(message))) {
            return null;
        }
        MessageContent messageContent = message.getContent();
        String tag = CallInfoUtils.buildVipExtra("1");
        if (messageContent instanceof TextMessage) {
            ((TextMessage) messageContent).setExtra(tag);
        } else if (messageContent instanceof VoiceMessage) {
            ((VoiceMessage) messageContent).setExtra(tag);
        } else if (messageContent instanceof ImageMessage) {
            ((ImageMessage) messageContent).setExtra(tag);
        }
        message.setContent(messageContent);
        MyApplication.refreshCurrentStamp(MyApplication.user.getCurrentStamp() - 1.0);
        return message;
    }
}
