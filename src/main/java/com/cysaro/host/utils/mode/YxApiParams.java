/*
 * Builds the app's API address from the host settings in HostCommUtils. Each setUrl call also adds
 * the shared request parameters to the params map. setCustomUrl keeps the given address as it is
 * and adds nothing. Subclasses drop the session value by overriding isUseSession.
 */
package com.cysaro.host.utils.mode;

import android.text.TextUtils;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.mvp.model.BaseApiParams;

public abstract class YxApiParams extends BaseApiParams {
    public YxApiParams() {
        super();
    }

    @Override
    public BaseApiParams setUrl(String url) {
        StringBuffer urlBufffer = new StringBuffer();
        urlBufffer.append("https://");
        urlBufffer.append(HostCommUtils.getInstance().getmServerHost());
        String serverFile = HostCommUtils.getInstance().getmServerFile();
        if (!TextUtils.isEmpty(serverFile)) {
            urlBufffer.append("/" + serverFile);
        }
        // 添加服务器版本号
        urlBufffer.append("/api/").append(HostCommUtils.getInstance().getmServerVersion()).append("/").append(url);
        // 如果是用戶模块需要的参数
        if (isUseSession()) {
            // isUseSession is read at this moment, so the session value is added or skipped by the
            // flag as it stands when setUrl runs.
            getParamsMap().put("ss", HostCommUtils.getInstance().getSession());
        }
        getParamsMap().put("platform", "1");
        // A missing stored version becomes an empty string, not null.
        getParamsMap().put("version", HostCommUtils.getInstance().getSpConfig().getString("host_version", ""));
        getParamsMap().put("pluginVersion", HostCommUtils.getInstance().getSpConfig().getString("plugin_version", ""));
        getParamsMap().put("product", HostCommUtils.getInstance().getProductId());
        getParamsMap().put("channel", HostCommUtils.getInstance().getAPKChannel());
        getParamsMap().put("isVip", HostCommUtils.getInstance().isVip() ? "1" : "0");

        // The base call records the start time for getEndTime, and it runs only after the
        // parameters are filled in.
        return super.setUrl(urlBufffer.toString());
    }

    @Override
    public BaseApiParams setCustomUrl(String url) {
        return super.setCustomUrl(url);
    }

    /**
     * 设置解析CLASS的名字
     */
    public YxApiParams setParseName(String parseName) {
        super.setParseName(parseName);
        return this;
    }

    /**
     * 设置解析CLASS的名字
     */
    public YxApiParams setNameOfParse(String parseName) {
        super.setParseName(parseName);
        return this;
    }

    /**
     * 是否使用统一参数
     *
     * @return true为需要统一添加, 默认统一添加
     */
    protected boolean isUseGeneralParam() {
        return true;
    }

    /**
     * 是否添加用戶模块需要的 session 参数
     *
     * @return true为需要添加, 默认添加
     */
    protected boolean isUseSession() {
        return true;
    }
}
