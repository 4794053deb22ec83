package cn.pelderix.meetoftuhao.utils;

import org.json.JSONObject;

/**
 * 通话邀请和约会邀请的附加信息（JSON 字符串）
 */
public class CallInfoUtils {

    /**
     * 视频通话邀请：主叫和被叫双方的资料，被叫端据此显示来电界面
     */
    public static String buildCallInfo(int callType, long callerId, String callerName, int callerAge, int callerLevel,
                                       String callerHead, String callerCity, long calleeId, String calleeName,
                                       int calleeAge, int calleeLevel, String calleeHead, String calleeCity,
                                       int presentEnabled) {
        JSONObject json = new JSONObject();
        MessageExtraBuilder.put(json, "call_type", callType);
        MessageExtraBuilder.put(json, "caller", user(callerId, callerName, callerAge, callerLevel, callerHead, callerCity));
        MessageExtraBuilder.put(json, "callee", user(calleeId, calleeName, calleeAge, calleeLevel, calleeHead, calleeCity));
        MessageExtraBuilder.put(json, "present_enabled", presentEnabled);
        return json.toString();
    }

    private static JSONObject user(long id, String nickname, int age, int level, String headImg, String city) {
        JSONObject json = new JSONObject();
        MessageExtraBuilder.put(json, "user_id", "" + id);
        MessageExtraBuilder.put(json, "nickname", nickname);
        MessageExtraBuilder.put(json, "age", age);
        MessageExtraBuilder.put(json, "level", level);
        MessageExtraBuilder.put(json, "headimg", headImg);
        MessageExtraBuilder.put(json, "city", city);
        return json;
    }

    /** 约会邀请：类型、约会发起人id、发起人类型、约会日期、请客方式、最低身高 */
    public static String buildExtra(String extraType, long userId, int userType, String date, String sponsorType, int minHeight) {
        JSONObject json = new JSONObject();
        MessageExtraBuilder.put(json, "extratype", extraType);
        MessageExtraBuilder.put(json, "user_id", "" + userId);
        MessageExtraBuilder.put(json, "user_type", userType);
        MessageExtraBuilder.put(json, "date", date);
        MessageExtraBuilder.put(json, "sponsor_type", sponsorType);
        MessageExtraBuilder.put(json, "min_height", minHeight);
        return json.toString();
    }

    /** VIP 消息标记 */
    public static String buildVipExtra(String vip) {
        return MessageExtraBuilder.put(new JSONObject(), "vip", vip).toString();
    }
}
