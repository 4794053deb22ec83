package com.cysaro.host.utils;

import android.os.Handler;

import com.cysaro.host.utils.mode.BaseModel;
import com.cysaro.host.utils.mvp.model.BaseApiParams;
import com.cysaro.host.utils.mvp.model.IModelCallback;

/**
 * 通用模型: 不属于某个业务模型的请求由它发出, 结果按 BaseModel 的规则回调
 */
public class CommonModel extends BaseModel {

    public CommonModel() {
        super();
    }

    public CommonModel(Handler handler) {
        super(handler);
    }

    /**
     * 发送请求, 返回可用于取消的请求 ID
     */
    public String send(BaseApiParams params, IModelCallback callback) {
        return request(params, callback);
    }
}
