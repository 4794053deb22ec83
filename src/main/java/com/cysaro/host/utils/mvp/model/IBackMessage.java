package com.cysaro.host.utils.mvp.model;

import android.os.Message;

/**
 * 把处理完成的结果返回给观察者
 */
public interface IBackMessage {
    void returnMsg(Message msg);
}
