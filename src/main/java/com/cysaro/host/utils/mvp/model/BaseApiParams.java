/*
 * Holds what one HTTP request needs: address, GET or POST, whether repeats are allowed, the name
 * used to parse the reply, parameters, headers and a start time. ModelBasis.request reads these
 * getters to build the request. getApiType tells the callback which API answered. By default a
 * request is POST and repeats are allowed.
 */
package com.cysaro.host.utils.mvp.model;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseApiParams {
    /**
     * URL
     */
    private String mUrl;
    /**
     * 请求重复提交
     */
    private boolean mIsRepeat = true;
    /**
     * 解析类名字
     */
    private String mParseName;
    /**
     * post 请求 post==true
     * get 请求 post==false
     */
    private boolean mIsPost = true;
    /**
     * 参数集合
     */
    private Map<String, Object> mMap;
    /**
     * 头部集合
     */
    private final Map<String, String> headers;
    /**
     * 开始时间
     */
    private long mStarTime;

    public BaseApiParams() {
        mMap = new HashMap<>();
        headers = new HashMap<>();
    }

    public BaseApiParams setParseName(String mParseName) {
        this.mParseName = mParseName;
        return this;
    }

    public final String getParseName() {
        return mParseName;
    }

    public final String getUrl() {
        return mUrl;
    }

    public BaseApiParams setUrl(String url) {
        // Setting either address resets the start time, so getEndTime measures from the latest
        // call. Before any call the start time is 0, and getEndTime returns the whole current
        // millisecond clock.
        mStarTime = System.currentTimeMillis();
        mUrl = url;
        return this;
    }

    public BaseApiParams setCustomUrl(String url) {
        mStarTime = System.currentTimeMillis();
        this.mUrl = url;
        return this;
    }

    public BaseApiParams put(String key, Object value) {
        mMap.put(key, value);
        return this;
    }

    public BaseApiParams putParamsMap(Map<String, Object> map) {
        // Keys already present are overwritten by the values in the given map.
        mMap.putAll(map);
        return this;
    }

    public BaseApiParams putHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * 获取项目访问连接的耗时时长, 设置 URL 时已记录了初始时间, 调用此方法可获取此刻与初始时间相差几毫秒
     *
     * @return 毫秒时长
     */
    public final long getEndTime() {
        return System.currentTimeMillis() - mStarTime;
    }

    /**
     * 设置此连接是 post 还是 get 连接,
     * 默认是post连接
     */
    public void setIsPost(boolean post) {
        mIsPost = post;
    }

    /**
     * 判断此连接是否是 Post 连接
     */
    public final boolean isPost() {
        return mIsPost;
    }

    /**
     * 判断此连接是否支持重复提交
     */
    public final boolean isRepeat() {
        return mIsRepeat;
    }

    /**
     * 设置是否可重复提交
     */
    public void setIsRepeat(boolean isRepeat) {
        mIsRepeat = isRepeat;
    }

    /**
     * 获取到参数集合
     */
    public final Map<String, Object> getParamsMap() {
        // The live map is returned, so YxApiParams and CommonParams change the request's
        // parameters directly through it.
        return mMap;
    }

    /**
     * 获取头部集合
     */
    public final Map<String, String> getHeaderMap() {
        return headers;
    }

    /**
     * 获取一个类型, 用于回调时判断是哪个接口的回调
     */
    public abstract int getApiType();

    public boolean isImgFile() {
        // ModelBasis.request sends the file as IMG type when this returns true and as FILE type
        // otherwise.
        return false;
    }
}
