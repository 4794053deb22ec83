/*
 * Supplies the app's own result handling for the request base: it turns resource ids into display
 * text and routes each HTTP result to a callback. The route depends on the result code and, for
 * 100001, on the JSON errcode. Codes 10002 and 10004 report error 6001, and any other code calls
 * no callback.
 */
package com.cysaro.host.utils.mode;

import android.os.Handler;
import android.text.TextUtils;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.http.HttpResult;
import com.cysaro.host.utils.mvp.model.BaseApiParams;
import com.cysaro.host.utils.mvp.model.IModelCallback;
import com.cysaro.host.utils.mvp.model.ModelBasis;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseModel extends ModelBasis {
    public BaseModel() {
        super();
    }

    public BaseModel(Handler handler) {
        super(handler);
    }

    @Override
    protected String getShowText(int nDesId) {
        String strText = null;
        try {
            strText = HostCommUtils.getInstance().getString(nDesId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing lookup and a failed lookup both end here, e.g. id 255 yields text ending in
        // 0xff.
        if (TextUtils.isEmpty(strText)) {
            strText = "资源找不到 ID：0x" + Integer.toHexString(nDesId);
        }
        return strText;
    }

    @Override
    protected void process(HttpResult result, IModelCallback apiCallback, BaseApiParams bean) {
        switch (result.getResultCode()) {
            case 10002:
            case 10004:
                apiCallback.callbackHttpSystemError(bean, 6001);
                break;
            // 请求成功
            case 100001:
                String resultStr = result.getResult();
                try {
                    JSONObject jsonObject = new JSONObject(resultStr);
                    int errCode = jsonObject.getInt("errcode");
                    switch (errCode) {
                        case 0:
                            // On errcode 0 the parsed object is delivered first and the result's
                            // extra data second.
                            apiCallback.callbackOk(bean, errCode, jsonObject);

                            apiCallback.callbackOkExtraData(result.getData());
                            break;
                        case 6003:
                            // Errcode 6003 goes to the shared error message instead of
                            // apiCallback, so this request gets no callback.
                            HostCommUtils.getInstance().sendErrorMsg();
                            break;
                        default:
                            apiCallback.callbackError(bean, errCode);

                            apiCallback.callbackError(bean, errCode, jsonObject);
                            break;
                    }
                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks an integer errcode, is reported as
                    // resolve error 40404.
                    apiCallback.callbackResolveError(bean, 40404);
                }
                break;
        }
    }
}
