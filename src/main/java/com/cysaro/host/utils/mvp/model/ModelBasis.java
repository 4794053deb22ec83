/*
 * Base ViewModel for models that send HTTP requests through OkHttpUtil and may post results to a
 * Handler. request copies a BaseApiParams into a RequestBuilder, starts it and returns its id.
 * When the response arrives, the subclass's process chooses the IModelCallback method. The handler
 * may be absent, and the handler send helpers then do nothing. destroyModel returns the model to
 * that state.
 */
package com.cysaro.host.utils.mvp.model;

import android.arch.lifecycle.ViewModel;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cysaro.host.utils.common.MessageUtils;
import com.cysaro.host.utils.common.http.HttpCallback;
import com.cysaro.host.utils.common.http.HttpResult;
import com.cysaro.host.utils.common.http.OkHttpUtil;
import com.cysaro.host.utils.common.http.RequestBuilder;

public abstract class ModelBasis extends ViewModel {
    private Handler mHandler;

    public ModelBasis() {
        super();
    }

    public ModelBasis(Handler handler) {
        this();
        mHandler = handler;
    }

    protected Handler getHandler() {
        return mHandler;
    }

    protected void sendMessage(Message msg) {
        // Messages are dropped silently when no handler was given, or after destroyModel.
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    protected void sendMessageDelayed(int what, int arg1, int arg2, Object obj, long times) {
        sendMessageDelayed(MessageUtils.getMessage(what, arg1, arg2, obj), times);
    }

    protected void sendMessageDelayed(Message msg, long times) {
        if (mHandler != null) {
            // A delay of exactly 0 sends at once; any other value goes to sendMessageDelayed.
            if (times == 0) {
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendMessageDelayed(msg, times);
            }
        }
    }

    /**
     * 取消请求
     *
     * @param requestId 请求ID
     */
    protected void cancelRequest(String requestId) {
        // Null or empty ids are ignored; any other id is passed to OkHttpUtil as the tag to
        // cancel.
        if (!TextUtils.isEmpty(requestId)) {
            OkHttpUtil.getInstance().cancelByTag(requestId);
        }
    }

    /**
     * 销毁 Model
     */
    public void destroyModel() {
        if (mHandler != null) {
            // Passing null removes every pending message and callback on the handler, so nothing
            // queued runs after destruction. Clearing the field then turns later sends into
            // no-ops.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * 发送请求过来处理完成的结果给观察者
     */
    protected void sendMsgForListener(IBackMessage iBackMessage, Message msg) {
        if (iBackMessage != null) {
            iBackMessage.returnMsg(msg);
        }
    }

    /**
     * 请求数据
     */
    protected String request(BaseApiParams bean, final IModelCallback apiCallback) {
        RequestBuilder requestBuilder = RequestBuilder.create()
                // set request Method
                .setRequestMethod(bean.isPost() ? RequestBuilder.Method.POST : RequestBuilder.Method.GET)
                // set file type
                .setFileType(bean.isImgFile() ? RequestBuilder.FileType.IMG : RequestBuilder.FileType.FILE)
                // repeated request
                .setIsRepeat(bean.isRepeat())
                // request setUrl
                .setUrl(bean.getUrl())
                // header
                .header(bean.getHeaderMap())
                // callback code
                .setType(bean.getApiType())
                // params
                .params(bean.getParamsMap())
                // parse name
                .setParseName(bean.getParseName())
                // http callback
                .setHttpCallback(new HttpCallback() {
                    @Override
                    public void onFinish(HttpResult result) {
                        // Runs when OkHttpUtil reports the finished request. The same bean is
                        // passed on, so the subclass can tell which API the result belongs to.
                        process(result, apiCallback, bean);
                    }
                });

        // The id is read before execute so that it can be returned for cancelRequest.
        String requestId = requestBuilder.getRequesterId();
        OkHttpUtil.getInstance().execute(requestBuilder);
        return requestId;
    }

    /**
     * 获取文本
     *
     * @param nDesId 文本资源ID
     * @return 文本内容
     */
    protected String getShowText(int nDesId) {
        // Returns an empty string unless a subclass such as BaseModel overrides it.
        return "";
    }

    /**
     * 处理结果
     *
     * @param result      HTTP 返回的结果
     * @param apiCallback 回调接口
     * @param api_data    回调的参数
     */
    protected abstract void process(HttpResult result, IModelCallback apiCallback, BaseApiParams api_data);
}
