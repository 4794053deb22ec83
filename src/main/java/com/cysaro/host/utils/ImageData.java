package com.cysaro.host.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一张图片的原图与缩略图地址
 */
public class ImageData {
    private String picUrl;
    private String thumbUrl;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("picUrl", picUrl).put("thumbUrl", thumbUrl);
    }

    public void setDataFromJson(JSONObject json) {
        picUrl = json.optString("picUrl", null);
        thumbUrl = json.optString("thumbUrl", null);
    }
}
