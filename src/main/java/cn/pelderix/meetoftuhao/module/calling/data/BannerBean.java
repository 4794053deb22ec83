/*
 * Holds one banner entry (id, picture, link, jump type, web title and picture location) and can
 * fill itself from a JSON object.
 */
package cn.pelderix.meetoftuhao.module.calling.data;

import java.io.Serializable;

import org.json.JSONObject;

public class BannerBean implements Serializable {
    public String id;
    public int pictureLocation;
    public String linkUrl;
    public String picture;
    public int jumpType;
    public String webTitle;

    public BannerBean(){}

    public BannerBean(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    /**
     * Uses the opt getters, so a missing key leaves an empty string in the text fields and 0 in
     * pictureLocation and jumpType instead of throwing.
     */
    private void parseJson(JSONObject jsonObject) {
        id = jsonObject.optString("id");
        pictureLocation = jsonObject.optInt("pictureLocation");
        linkUrl = jsonObject.optString("linkUrl");
        picture = jsonObject.optString("picture");
        jumpType = jsonObject.optInt("jumpType");
        webTitle = jsonObject.optString("webTitle");
    }
}
