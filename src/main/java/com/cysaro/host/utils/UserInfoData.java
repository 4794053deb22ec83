package com.cysaro.host.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主与插件之间同步的用户资料, 以 JSON 保存 (如 "user_info_json")
 */
public class UserInfoData {
    private String nickName;
    private Integer age;
    private Integer sex;
    private ImageData avatar;
    private long birth;
    private String sign;
    private Integer relationship;
    private Integer personality;
    private int height;
    private int weight;
    private String hobby;
    private String place;
    private String job;

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public ImageData getAvatar() {
        return avatar;
    }

    public void setAvatar(ImageData avatar) {
        this.avatar = avatar;
    }

    public long getBirth() {
        return birth;
    }

    public void setBirth(long birth) {
        this.birth = birth;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public Integer getRelationship() {
        return relationship;
    }

    public void setRelationship(Integer relationship) {
        this.relationship = relationship;
    }

    public Integer getPersonality() {
        return personality;
    }

    public void setPersonality(Integer personality) {
        this.personality = personality;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject()
                .put("nickName", nickName)
                .put("age", age)
                .put("sex", sex)
                .put("avatar", avatar == null ? null : avatar.toJson())
                .put("birth", birth)
                .put("sign", sign)
                .put("relationship", relationship)
                .put("personality", personality)
                .put("height", height)
                .put("weight", weight)
                .put("hobby", hobby)
                .put("place", place)
                .put("job", job);
    }

    public void setDataFromJson(JSONObject json) {
        nickName = json.optString("nickName", null);
        age = json.has("age") ? json.optInt("age") : null;
        sex = json.has("sex") ? json.optInt("sex") : null;
        JSONObject avatarJson = json.optJSONObject("avatar");
        if (avatarJson != null) {
            avatar = new ImageData();
            avatar.setDataFromJson(avatarJson);
        } else {
            avatar = null;
        }
        birth = json.optLong("birth");
        sign = json.optString("sign", null);
        relationship = json.has("relationship") ? json.optInt("relationship") : null;
        personality = json.has("personality") ? json.optInt("personality") : null;
        height = json.optInt("height");
        weight = json.optInt("weight");
        hobby = json.optString("hobby", null);
        place = json.optString("place", null);
        job = json.optString("job", null);
    }
}
