package cn.pelderix.meetoftuhao.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息的附加信息（extra）：接收方按 extratype 区分，extratext 是消息里高亮的文字
 */
public class MessageExtraBuilder {

    /** 只带类型的附加信息 */
    public static String buildExtra(String extraType) {
        return put(new JSONObject(), "extratype", extraType).toString();
    }

    /** 同意应约：类型、约会id、应约id */
    public static String buildAgreeExtra(String extraType, long dateId, long replyId) {
        JSONObject json = new JSONObject();
        put(json, "extratype", extraType);
        put(json, "date_id", "" + dateId);
        put(json, "reply_id", "" + replyId);
        return json.toString();
    }

    /** 应约：类型、约会id、应约id、应约人id，text 非空时在消息中高亮 */
    public static String buildReplyExtra(String extraType, long dateId, long replyId, long userId, String text) {
        JSONObject json = new JSONObject();
        put(json, "extratype", extraType);
        put(json, "date_id", "" + dateId);
        put(json, "reply_id", "" + replyId);
        put(json, "user_id", "" + userId);
        if (text != null && text.length() > 0) {
            put(json, "extratext", text);
        }
        return json.toString();
    }

    static JSONObject put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
