package cn.pelderix.meetoftuhao.callback2;

import cn.pelderix.meetoftuhao.bean.User;

/**
 * 聊天界面接收全局事件的回调（经 CallbackHolder 转发）
 */
public interface ResultCallback {

    /** 提示文字，或收到新消息时消息所属会话的 id */
    void onFailure(String text);

    /** 出错提示 */
    void onSuccess3(String text);

    /** 用户资料已更新 */
    void onUserLoaded(User user);

    /** 余额不足，提示充值 */
    void showRechargeDialog();

    /** 与聊天服务器（重新）连上后，重发此前没发出去的消息 */
    void resendFailedMessages();
}
