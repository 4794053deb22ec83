/*
 * A general-purpose parameter set whose setters return CommonParams, so calls chain without casts.
 * It holds an api type chosen by the caller and a switch for the session parameter.
 */
package com.cysaro.host.utils.mode;

public class CommonParams extends YxApiParams {
    private Object obj;
    private int mApiType;
    private boolean mIsUserSession = true;

    public void setObj(Object object) {
        obj = object;
    }

    public Object getObj() {
        // The object is created on first use, so this getter never returns null.
        if (obj == null) {
            obj = new Object();
        }
        return obj;
    }

    public CommonParams setUrl(String url) {
        super.setUrl(url);
        return this;
    }

    public CommonParams setCustomUrl(String url) {
        super.setCustomUrl(url);
        return this;
    }

    public CommonParams put(String key, Object value) {
        super.put(key, value);
        return this;
    }

    public CommonParams putHeader(String key, String value) {
        super.putHeader(key, value);
        return this;
    }

    public CommonParams setParseName(String parseName) {
        super.setParseName(parseName);
        return this;
    }

    /**
     * 设置解析名
     */
    public CommonParams setNameOfParse(String parseName) {
        super.setParseName(parseName);
        return this;
    }

    @Override
    public int getApiType() {
        return mApiType;
    }

    public CommonParams setApiType(int nApiType) {
        this.mApiType = nApiType;
        return this;
    }

    public CommonParams setIsUseSession(boolean is) {
        // YxApiParams.setUrl adds "ss" only while isUseSession is true. Turning it off before
        // setUrl keeps "ss" out, and turning it off afterwards removes the value already added.
        if (!is && getParamsMap().containsKey("ss")) {
            getParamsMap().remove("ss");
        }
        mIsUserSession = is;
        return this;
    }

    @Override
    public boolean isUseSession() {
        return mIsUserSession;
    }
}
