/*
 * Turns the JSON "extra" strings carried in RongIM chat messages into stored conversation state,
 * analytics events and screen changes. Incoming messages enter through handleIncomingMessage. It
 * clears the wait-reply flag, reads the extra with getExtraFromContent, and then either stores a
 * MessageExtra under a type-specific cache key or applies an account data change. Conversation
 * state is a ConcurrentHashMap kept under "jm_relation_map" + current user id + target id. The
 * relation setters load that map, change a few entries and save it back under the same key, and
 * each call reassigns the shared static currentRelation. Taps on messages go through
 * tryJumpFromMessage, which picks a screen from "jumptype" or "extratype"; the two send methods
 * wrap content in RongIM messages and notify a Handler on success.
 */
package cn.pelderix.meetoftuhao.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.MessageExtra;
import cn.pelderix.meetoftuhao.bean.PayTag;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.callback.CallbackHolder;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.activity.GiveStampActivity;
import cn.pelderix.meetoftuhao.module.date.activity.CreateDateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.date.activity.InterestListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ReplyDateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.ReplyListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.VipH5DateListActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;
import cn.pelderix.meetoftuhao.module.user.activity.GiftActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MyFollowsActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PersonalDetailsEditorActivity;

import frame.analytics.AppEventTracker;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRelationHelper {
    /**
     * Used here only to load relation maps; every write goes through the static CacheStore.save
     * with the same key string.
     */
    private static CacheStore<ConcurrentHashMap<String, Object>> relationStore = new CacheStore<ConcurrentHashMap<String, Object>>();
    /**
     * One field for all conversations: nearly every method overwrites it with the map it just
     * loaded, so it holds whichever pair was touched last, not necessarily the open chat.
     */
    private static ConcurrentHashMap<String, Object> currentRelation;//当前聊天的所有关联信息

    /**
     * Works as a one-shot: only when the stored map says waitReply is true does it switch the flag
     * to false and, if the chat screen is in front, show a toast for the last stored extra key.
     * Example: user 42 and target "7" give the map key "jm_relation_map427".
     */
    public static synchronized void resetWaitReply(String targetId) {
        // Reads the key string that saveExtraMessage recorded last for this user and target pair;
        // if none was recorded it is passed to showToast as loaded.
        String toastKey = SharedPrefsUtil.loadAppString("jm_message_extra_cache_" + MyApplication.getUserId_2().longValue() + targetId);
        currentRelation = relationStore.load("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId);
        // A missing map or a missing entry gives null, which counts as not waiting.
        Boolean waitReply = currentRelation == null ? null : (Boolean) currentRelation.get("waitReply");
        if (waitReply != null && waitReply) {
            saveWaitReply(targetId, false);
            // The toast appears only when the name of the top activity equals
            // ChatFragmentActivity's canonical name.
            if (TextUtils.equals(ImageUrlUtils.getTopActivityName(MyApplication.getInstance()), ChatFragmentActivity.class.getCanonicalName()))
                CallbackHolder.getInstance().showToast(toastKey);
        }
    }

    /**
     * 处理收到的额外消息
     */
    public static synchronized void handleIncomingMessage(Message message) {
        // Runs before the extra check, so any message from this sender ends the waiting state,
        // even one that carries no extra.
        resetWaitReply(message.getSenderUserId());
        JSONObject json = null;
        String extra = getExtraFromContent(message);
        // Messages without an extra stop here, as do content types other than text, image, voice
        // and rich content, for which getExtraFromContent returns null.
        if (TextUtils.isEmpty(extra)) {
            Logger.d("xxx", "isEmpty");
            return;
        }

        // Extras that are not JSON are ignored entirely.
        if (ImageUrlUtils.isJsonString(extra)) {
            try {
                json = new JSONObject(extra);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Extras with "jumptype" only drive navigation when tapped (see jumpByType), so
            // nothing is stored for them. When both keys are present, "extratype" wins over
            // "dataChangeType".
            if (!json.isNull("jumptype")) {
                return;
            }
            if (!json.isNull("extratype")) {
                Logger.d("targetID  " + message.getSenderUserId() + "   extra", json.toString());
                saveExtraMessage(json, message.getSenderUserId());
            } else if (!json.isNull("dataChangeType")) {
                handleDataChange(json);
            }
        }
    }

    /**
     * Maps extratype to a cache-key prefix and runs that type's side effects. It then saves the
     * parsed MessageExtra under prefix + user id + targetId and records that key as the latest for
     * the pair. Unknown types return before anything is saved or shown.
     */
    private static synchronized void saveExtraMessage(JSONObject json, String targetId) {
        String key;
        MessageExtra extraInfo = ResponseParser.parseMessageExtra(json);
        String extraType = extraInfo.getExtraType();

        if (TextUtils.equals(extraType, "sayhello")) {
            key = "jm_say_hello_message_extra";
            // Writes type 0 only if no type is stored yet; later, applyRelationOnce turns type 0
            // into the receiveRelation event.
            saveRelationType(targetId, 0);
            // A sendType of 2 also records jzMailReceive.
            if (extraInfo.getSendType() == 2) {
                AppEventTracker.jzMailReceive();
            }
            MobclickEventUtil.reportSayHelloReceive();
        } else if (TextUtils.equals(extraType, "replayhello")) {
            key = "jm_reply_hello_message_extra";
            // Fires the one-time relation event, but only if a relation type was stored earlier,
            // for example by a prior "sayhello".
            applyRelationOnce(targetId);
        } else if (TextUtils.equals(extraType, "hello_gift")) {
            key = "jm_gift_message_extra";
            Logger.d("xxx", "礼物礼物");
        } else if (TextUtils.equals(extraType, "agreereply")) {
            key = "jm_agree_reply_message_extra";
        } else if (TextUtils.equals(extraType, "addreply")) {
            key = "jm_add_reply_message_extra";
            // Through saveReplyState this writes true to "reply_statu" and false to "agree_statu",
            // leaving other entries as they are, before the one-time relation event.
            saveReplyState(targetId, null, true, false, null);
            applyRelationOnce(targetId);
        } else if (TextUtils.equals(extraType, "add_gift_reply_date")) {
            key = "jm_add_gift_reply_message_extra";
        } else if (TextUtils.equals(extraType, "invitedate")) {
            key = "jm_invite_date_message_extra";
            saveRelationType(targetId, 0);
            if (extraInfo.getSendType() == 2) {
                AppEventTracker.jzMailReceive();
            }
        } else if (TextUtils.equals(extraType, "invitetheme")) {
            key = "jm_invite_theme_message_extra";
        } else if (TextUtils.equals(extraType, "response_invitetheme")) {
            key = "jm_response_invitetheme_message_extra";
        } else {
            return;
        }

        // Example: prefix "jm_gift_message_extra", user 42 and target "7" give
        // "jm_gift_message_extra427". This key uses MyApplication.user.getUserId(), while the
        // relation map keys use getUserId_2().
        key = key + MyApplication.user.getUserId().longValue() + targetId;
        CacheStore.save(key, extraInfo);

        Logger.d("xxx", "" + ImageUrlUtils.getTopActivityName(MyApplication.getInstance()));
        // Recording the key lets resetWaitReply show the toast for this extra later if the chat is
        // not open now.
        SharedPrefsUtil.saveAppString("jm_message_extra_cache_" + MyApplication.user.getUserId().longValue() + targetId , key);
        Logger.d("targetID  " + targetId + "  key", key);
        // If the chat screen is already in front, the toast shows right away.
        if (TextUtils.equals(ImageUrlUtils.getTopActivityName(MyApplication.getInstance()), ChatFragmentActivity.class.getCanonicalName()))
            CallbackHolder.getInstance().showToast(key);
        // Runs after saving, and only the "sayhello" and "replayhello" types can report anything
        // there.
        checkExtraPrivilege(extraInfo, extraType);
    }

    /**
     * Reports the VIP-block event. For "sayhello" this happens when there is no reply content and
     * the user is not a privileged VIP. For "replayhello" the privilege string is privilegeType
     * only when both reply info and privilegeType exist, and "0" otherwise; the event fires unless
     * the user is a VIP or the string is "2". Example: replyInfo null gives "0", so the event
     * fires for a non-VIP user.
     */
    private static void checkExtraPrivilege(MessageExtra messageExtra, String extraType) {
        if (messageExtra == null) return;
        if (TextUtils.equals(extraType, "sayhello")) {
            if (messageExtra.getReplyContent() == null && !MyApplication.isPrivilegeVip()) {
                MobclickEventUtil.reportSayHelloVipBlock();
            }
        } else if (TextUtils.equals(extraType, "replayhello")) {
            String privilege =
                    messageExtra.getReplyInfo() != null && messageExtra.getPrivilegeType() != null ? messageExtra.getPrivilegeType() + "" : "0";
            if (!MyApplication.isPrivilegeVip() && !TextUtils.equals(privilege, "2"))
                MobclickEventUtil.reportSayHelloVipBlock();
        }
    }

    /**
     * Updates fields of the in-memory MyApplication.user. The VIP and coin branches then persist
     * them with MyApplication.save.
     */
    private static void handleDataChange(JSONObject json) {
        String dataChangeType = json.optString("dataChangeType");

        if (TextUtils.equals(dataChangeType, "VIPSuccess")) {
            // Installs the plugin before the VIP state and end time are written.
            PluginManager.getInstance().installPlugin(PluginManager.getInstance().getContext2(), false);
            String endTime = json.optString("VIPTime");
            MyApplication.user.setVipState(1);
            MyApplication.user.setVipTime(endTime);
            MyApplication.save();
        } else if (TextUtils.equals(dataChangeType, "buyCoinSuccess")) {
            // optDouble returns NaN for a missing or non-numeric value. NaN and 0 both leave the
            // balance unchanged, so remainCoin 0 keeps the old coin value.
            Double curCoin = json.optDouble("remainCoin");
            Double curCoinReward = json.optDouble("remainFCoin");
            if (!curCoin.isNaN() && curCoin != 0) {
                MyApplication.user.setCoin(curCoin);
            }
            if (!curCoinReward.isNaN() && curCoinReward != 0) {
                MyApplication.user.setFCoin(curCoinReward);
            }
            MyApplication.save();
        } else if (TextUtils.equals(dataChangeType, "buyStampSuccess")) {
            // The raw optDouble result goes on as it is, so a missing "remainStamp" passes NaN.
            MyApplication.refreshCurrentStamp(json.optDouble("remainStamp"));
        } else if (TextUtils.equals(dataChangeType, "giveStamp")) {
            // The give-stamp page opens only when dataConfig exists and its flag is above zero.
            if (MyApplication.dataConfig != null && MyApplication.dataConfig.getGiveStampFlag() > 0)
                openGiveStampPage();
        }
    }

    /**
     * Does nothing if GiveStampActivity is already on top. Otherwise it starts from
     * BaseActivity.appContext, or from the application when that is null, and does nothing if both
     * are null.
     */
    private static void openGiveStampPage() {
        if (TextUtils.equals(ImageUrlUtils.getTopActivityName(MyApplication.getInstance()), GiveStampActivity.class.getCanonicalName()))
            return;
        Intent intent = new Intent();
        if (BaseActivity.appContext != null) {
            // FLAG_ACTIVITY_NEW_TASK lets the start succeed when the context is not an Activity.
            intent.setClass(BaseActivity.appContext, GiveStampActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseActivity.appContext.startActivity(intent);
        } else if (MyApplication.getInstance() != null) {
            intent.setClass(MyApplication.getInstance(), GiveStampActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MyApplication.getInstance().startActivity(intent);
        }
    }

    // 储存聊天内容相关的环境信息
    public static void saveRelation(String targetId, String otherRole, String put_info_statu,
                                    Boolean otherOnline, String otherStatus, String otherSex, Boolean myinfo, Boolean otherInfo, String visitorId) {
        // Merge update: each non-null or non-empty argument overwrites one entry, and null or
        // empty arguments keep what is stored, so callers pass null for fields they leave alone.
        // Keys: otherRole→contact_state, put_info_statu→next_step, otherOnline→is_active,
        // otherStatus→other_user_online, otherSex→other_user_sex, myinfo→reply_statu,
        // otherInfo→agree_statu, visitorId→date_id.
        currentRelation = relationStore.load("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId);
        // The first write for a pair starts from an empty map.
        if (currentRelation == null) currentRelation = new ConcurrentHashMap<>();
        if (!TextUtils.isEmpty(otherRole)) currentRelation.put("contact_state", otherRole);
        if (!TextUtils.isEmpty(put_info_statu)) currentRelation.put("next_step", put_info_statu);
        if (otherOnline != null) currentRelation.put("is_active", otherOnline);
        if (!TextUtils.isEmpty(otherStatus))
            currentRelation.put("other_user_online", otherStatus);
        if (!TextUtils.isEmpty(otherSex)) currentRelation.put("other_user_sex", otherSex);
        if (myinfo != null) currentRelation.put("reply_statu", myinfo);
        if (otherInfo != null) currentRelation.put("agree_statu", otherInfo);
        if (!TextUtils.isEmpty(visitorId)) currentRelation.put("date_id", visitorId);
        CacheStore.save("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId, currentRelation);
    }

    /**
     * Passes arguments by position: status→contact_state, waitingJudge→reply_statu,
     * needAction→agree_statu, userId→date_id. The other fields stay unchanged.
     */
    public static void saveReplyState(String targetId, String status, Boolean waitingJudge, Boolean needAction, String userId) {
        saveRelation(targetId, status, null, null, null, null, waitingJudge, needAction, userId);
    }

    /**
     * Uses the same merge pattern as saveRelation: themeId→theme_id, needAction→response_theme,
     * otherRole→contact_state.
     */
    public static void saveThemeRelation(String targetId, String otherRole, String themeId, Boolean needAction) {
        currentRelation = relationStore.load("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId);
        if (currentRelation == null) currentRelation = new ConcurrentHashMap<>();
        if (!TextUtils.isEmpty(themeId)) currentRelation.put("theme_id", themeId);
        if (needAction != null) currentRelation.put("response_theme", needAction);
        if (!TextUtils.isEmpty(otherRole)) currentRelation.put("contact_state", otherRole);
        CacheStore.save("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId, currentRelation);
    }

    // 等待回复状态
    public static void saveWaitReply(String targetId, Boolean waiting) {
        // A null waiting value changes nothing, but the map is still saved, and created empty if
        // it was missing.
        currentRelation = relationStore.load("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId);
        if (currentRelation == null) currentRelation = new ConcurrentHashMap<>();
        if (waiting != null) currentRelation.put("waitReply", waiting);
        CacheStore.save("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId, currentRelation);
    }

    // 临时保存消息的状态，如是否撤回
    public static void saveMessageState(String targetId, Message message, String state, Integer recallDelay) {
        // A non-null message is stored under the slot for the given state, and a null one clears
        // that slot. An unknown state changes nothing but still re-saves the map.
        currentRelation = relationStore.load("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId);
        if (currentRelation == null) currentRelation = new ConcurrentHashMap<>();
        if (TextUtils.equals(state, "recall_message")) {
            if (message != null) {
                currentRelation.put("recallMessage", message);
                currentRelation.put("recallDelay", recallDelay);
            } else {
                currentRelation.remove("recallMessage");
                currentRelation.remove("recallDelay");
            }
        } else if (TextUtils.equals(state, "inputting_message")) {
            if (message != null) {
                currentRelation.put("inputtingMessage", message);
            } else {
                currentRelation.remove("inputtingMessage");
            }
        }
        CacheStore.save("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId, currentRelation);
    }

    // 储存关系类型（仅首次写入）
    public static void saveRelationType(String targetId, Integer type) {
        // The first write wins: once "sayhello" stores 0, a later call with 1 leaves 0 in place.
        currentRelation = relationStore.load("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId);
        if (currentRelation == null) currentRelation = new ConcurrentHashMap<>();
        if (currentRelation.get("relationType") == null)
            currentRelation.put("relationType", type);
        CacheStore.save("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId, currentRelation);
    }

    // 首次建立关系时按关系类型统计一次
    public static void applyRelationOnce(String targetId) {
        // Fires at most once per pair. With no map or no relationType nothing happens and
        // hasRelation stays unset, so a later call can still fire. Type 0 records receiveRelation
        // and 1 records sendRelation; any other type sets hasRelation without an event.
        currentRelation = relationStore.load("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId);
        if (currentRelation == null) return;
        Boolean hasRelation = (Boolean) currentRelation.get("hasRelation");
        if (hasRelation != null && hasRelation) return;
        Integer type = (Integer) currentRelation.get("relationType");
        if (type == null) return;
        if (type == 0) {
            AppEventTracker.receiveRelation();
        } else if (type == 1) {
            AppEventTracker.sendRelation();
        }
        currentRelation.put("hasRelation", true);
        CacheStore.save("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId, currentRelation);
    }

    public static void markNonAdminMailRead(String targetId) {
        // Uses the same once-only pattern: the first call records nonAdminMailSee and sets the
        // flag. A pair with no stored map is skipped and does not get the flag.
        currentRelation = relationStore.load("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId);
        if (currentRelation == null) return;
        Boolean hasRead = (Boolean) currentRelation.get("nonAdminMailRead");
        if (hasRead != null && hasRead) return;
        AppEventTracker.nonAdminMailSee();
        currentRelation.put("nonAdminMailRead", true);
        CacheStore.save("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId, currentRelation);
    }

    /**
     * Returns the stored map for the pair, or null if none; it also replaces currentRelation.
     */
    public static ConcurrentHashMap<String, Object> getRelationMap(String targetId) {
        currentRelation = relationStore.load("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId);
        if (currentRelation == null) return null;
        return currentRelation;
    }

    /**
     * Replaces the whole stored map without merging, so entries missing from data are lost.
     */
    public static void putRelationMap(String targetId, ConcurrentHashMap<String, Object> data) {
        CacheStore.save("jm_relation_map" + MyApplication.getUserId_2().longValue() + targetId, data);
    }

    // 根据消息的extra跳转页面
    public static boolean tryJumpFromMessage(Context context, String extra, Message message) {
        // Returns false for an empty extra, invalid JSON, or JSON without either key. Any
        // exception thrown while jumping, such as a failed Long.parseLong, is caught and logged,
        // and false is returned. "jumptype" is checked before "extratype".
        boolean ret_val = false;
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject json = new JSONObject(extra);
                if (!json.isNull("jumptype")) {
                    ret_val = MessageRelationHelper.jumpByType(context, json);
                } else if (!json.isNull("extratype")) {
                    ret_val = MessageRelationHelper.jumpByExtraType(context, json, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret_val;
    }

    /**
     * Returns false only when "jumptype" is missing; every value, known or not, ends in true.
     * linked_id falls back to 0 when absent. Several target screens get their id from
     * SharedPrefsUtil keys rather than intent extras.
     */
    private static boolean jumpByType(Context context, JSONObject json) {
        if (json == null || json.isNull("jumptype")) return false;

        Intent intent = new Intent();
        String jumpType = json.optString("jumptype");
        long link_id = json.optLong("linked_id");

        // "noop" counts the tap as handled without opening anything.
        if (TextUtils.equals(jumpType, "noop")) {
            return true;
        } else if (TextUtils.equals(jumpType, "giftjump")) {
            // Stores the current user's own id as "gift_userId" before opening the gift screen.
            SharedPrefsUtil.saveAppLong("gift_userId", MyApplication.getUserId_2());
            intent.setClass(context, GiftActivity.class);
            context.startActivity(intent);
            return true;
        } else if (TextUtils.equals(jumpType, "datejump")) { // 跳去约会详情页面
            SharedPrefsUtil.saveAppLong("appointmentID", link_id);
            // Resets "pageTag" to an empty string before opening the date detail screen.
            SharedPrefsUtil.saveAppString("pageTag", "");
            intent.setClass(context, DetailTestActivitiy.class);
            context.startActivity(intent);
            return true;
        } else if (TextUtils.equals(jumpType, "cofferjump")) {

        } else if (TextUtils.equals(jumpType, "dynamicjump")) { // 跳去动态详情页面
            intent.setClass(context, DynamicDetailActivity.class);
            // The detail screen gets a Vector with a single Dynamic that holds only the id,
            // together with position 0.
            Vector<Dynamic> v = new Vector<>();
            Dynamic dynamic = new Dynamic();
            dynamic.setDynamicId(link_id);
            v.add(dynamic);
            intent.putExtra("dynamic", v);
            intent.putExtra("p", 0);
            context.startActivity(intent);
            return true;
        } else if (TextUtils.equals(jumpType, "invitatedlistjump")) { // 跳去约会的邀请列表
            SharedPrefsUtil.saveAppLong("replyList_dateId", link_id);
            intent.setClass(context, ReplyListActivity.class);
            context.startActivity(intent);
            return true;
        } else if (TextUtils.equals(jumpType, "fanlistjump")) { // 跳我的粉丝列表
            Logger.d("xxx", "跳我的粉丝列表");
            intent.setClass(context, MyFollowsActivity.class);
            intent.putExtra("isFans", true);
            context.startActivity(intent);
            return true;
        } else if (TextUtils.equals(jumpType, "selfinfojump")) { // 去个人主页Activity
            intent.setClass(context, MeHomeActivity.class);
            context.startActivity(intent);
            return true;
        } else if (TextUtils.equals(jumpType, "userinfojump")) { // 去个人主页Activity
            // Both ids are compared as strings: the user's own id opens MeHomeActivity, and any
            // other id is stored for OthersHomeActivity.
            if (TextUtils.equals("" + link_id, "" + MyApplication.getUserId_2().longValue())) {
                intent.setClass(context, MeHomeActivity.class);
                context.startActivity(intent);
            } else {
                SharedPrefsUtil.saveAppLong("othersHome_userId", link_id);
                intent.setClass(context, OthersHomeActivity.class);
                context.startActivity(intent);
            }
            return true;
        } else if (TextUtils.equals(jumpType, "datenoticejump")
                || TextUtils.equals(jumpType, "dynamicnoticejump")) {

        } else if (TextUtils.equals(jumpType, "datethemejump")) {
            SharedPrefsUtil.saveAppLong("appointmentID", link_id);
            SharedPrefsUtil.saveAppString("pageTag", "");
            intent.setClass(context, DetailTestActivitiy.class);
            context.startActivity(intent);
            return true;
        } else if (TextUtils.equals(jumpType, "myinvitatedlistjump")) { // 跳去约会的邀请列表
            // Clears the date red-point count before opening the list.
            MyApplication.redPointNews.setDateCount(0);
            intent.setClass(context, ReplyDateListActivity.class);
            context.startActivity(intent);
            return true;
        } else if (TextUtils.equals(jumpType, "mydatelistjump")) { // 跳去我发起的约会列表
            MyApplication.redPointNews.setDateCount(0);
            intent.setClass(context, CreateDateListActivity.class);
            context.startActivity(intent);
            return true;
        } else if (TextUtils.equals(jumpType, "themeinterestlistjump")) { // 跳去约会主题的心动列表
            // A linked_id of 0, including a missing one, skips navigation but still returns true.
            // The id is stored as a string.
            if (link_id != 0) {

                SharedPrefsUtil.saveAppString("interestlist_theme_id", "" + link_id);
                intent.setClass(context, InterestListActivity.class);
                context.startActivity(intent);
            }
            return true;
        } else if (TextUtils.equals(jumpType, "persondetailjump")) {
            intent.setClass(context, PersonalDetailsEditorActivity.class);
            context.startActivity(intent);
            return true;
        } else if (TextUtils.equals(jumpType, "h5datelistjump")) {
            intent.setClass(context, VipH5DateListActivity.class);
            context.startActivity(intent);
            return true;
        } else {
            // An unrecognised jump type shows a long toast with a fixed message and still counts
            // as handled.
            Toast.makeText(context, "客户端版本过低", Toast.LENGTH_LONG).show();
            return true;
        }
        return true;
    }

    /*
     * 针对extratype的点击后跳转页面的操作
     */
    private static boolean jumpByExtraType(Context context, JSONObject json, Message message) {
        // Returns true whenever "extratype" is present, even if no branch matches or a branch
        // skips navigation.
        if (json == null || json.isNull("extratype")) return false;

        String extraType = json.optString("extratype");

        if (TextUtils.equals(extraType, "agreereply")) {

            // Opens the date detail only when date_id is non-empty. A non-numeric id throws in
            // parseLong, and tryJumpFromMessage catches it.
            String dateId = json.optString("date_id");
            if (!TextUtils.isEmpty(dateId)) {
                SharedPrefsUtil.saveAppLong("appointmentID", Long.parseLong(dateId));
                context.startActivity(new Intent(context, DetailTestActivitiy.class));
            }
        } else if (TextUtils.equals(extraType, "addreply")) {

            String dateId = json.optString("date_id");
            String sendUserId = json.optString("send_user_id");
            // No emptiness check here: a missing date_id gives an empty string, parseLong throws,
            // and tryJumpFromMessage returns false.
            SharedPrefsUtil.saveAppLong("appointmentID", Long.parseLong(dateId));
            SharedPrefsUtil.saveAppString("pageTag", "");
            context.startActivity(new Intent(context, DetailTestActivitiy.class));
        } else if (TextUtils.equals(extraType, "add_gift_reply_date")) {

            String dateId = json.optString("date_id");
            String sendUserId = json.optString("send_user_id");
            // Opens the invitation list only if there is a date id and the sender is not the
            // current user.
            if (!TextUtils.isEmpty(dateId)
                    && !TextUtils.equals(sendUserId, MyApplication.getUserId_2().longValue() + "")) {
                SharedPrefsUtil.saveAppLong("replyList_dateId", Long.parseLong(dateId));
                context.startActivity(new Intent(context, ReplyListActivity.class));
            }
        } else if (TextUtils.equals(extraType, "invitetheme")) {
            // The theme id goes to the detail screen as the intent extra "theme_id", not through
            // preferences.
            String themeId = json.optString("themeid");
            if (!TextUtils.isEmpty(themeId)) {
                Intent intent = new Intent(context, DateThemeDetailActivity.class);
                intent.putExtra("theme_id", themeId);
                context.startActivity(intent);
            }
        } else if (TextUtils.equals(extraType, "invitedate")) {

            // Like "addreply", this parses date_id without an emptiness check.
            String dateId = json.optString("date_id");
            String sendUserId = message.getSenderUserId();
            SharedPrefsUtil.saveAppLong("appointmentID", Long.parseLong(dateId));
            SharedPrefsUtil.saveAppString("pageTag", "");
            context.startActivity(new Intent(context, DetailTestActivitiy.class));
        } else if (TextUtils.equals(extraType, "invitedate")) {

            String dateId = json.optString("date_id");
            if (!TextUtils.isEmpty(dateId)) {
                SharedPrefsUtil.saveAppLong("appointmentID", Long.parseLong(dateId));
                SharedPrefsUtil.saveAppString("pageTag", "");
                context.startActivity(new Intent(context, DetailTestActivitiy.class));
            }
        } else if (TextUtils.equals(extraType, "vip7day")) { //支付

            // Builds the payment request from the JSON fields, with the product type fixed to
            // "Vip". The price is turned into a string from optDouble, and the PayTag goes to
            // PayActivity1 as a Serializable.
            PayTag payTag = new PayTag();
            payTag.setId(json.optLong("id"));
            payTag.setPayType(json.optInt("pay_type"));
            payTag.setPrice(json.optDouble("price_rmb") + "");
            payTag.setText(json.optString("text") + "");
            payTag.setProductType("Vip");
            MobclickEventUtil.onVip7DayClick();
            Intent intent = new Intent(context, PayActivity1.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("PayTag", payTag);
            intent.putExtras(bundle);
            context.startActivity(intent);
        } else if (TextUtils.equals(extraType, "chess_card")) {
            // Only rich-content messages qualify: their URL opens with ACTION_VIEW in whatever app
            // handles it.
            if (message.getContent() instanceof RichContentMessage) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(((RichContentMessage) message.getContent()).getUrl());
                intent.setData(content_url);
                context.startActivity(intent);
            }
        } else if (TextUtils.equals(extraType, "bookstore_extend")) {
            if (message.getContent() instanceof RichContentMessage) {
                // Opens the rich-content URL inside EmbedHtmlActivity and passes app_package
                // along.
                Intent intent = new Intent(context, EmbedHtmlActivity.class);
                intent.putExtra("html", ((RichContentMessage) message.getContent()).getUrl());
                intent.putExtra("app_package", json.optString("app_package"));
                context.startActivity(intent);
            }
        }

        return true;
    }

    // 回复统计埋点
    public static void reportReplyStats(final Message message) {
        // Asynchronous: fetches up to 2 latest messages of the private conversation with this
        // message's target. Results are handled in the callback, and errors are ignored.
        Logger.d("xxx", "buriedPoint     " + message.getTargetId());
        // A one-element array lets the anonymous callback assign a value, because captured locals
        // must be effectively final.
        final JSONObject[] json = {null};
        RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, message.getTargetId(), 2, new RongIMClient.ResultCallback() {

            @Override
            public void onSuccess(Object o) {
                handleLatestMessages((List<Message>) o);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {

            }

            public void handleLatestMessages(List<Message> messages) {
                String contentExtra;
                Logger.d("xxx", "onSuccess");

                if (messages != null && messages.size() > 0) {
                    // The first element's extra is checked for type-specific statistics, and the
                    // second message's extra decides whether this counts as a manual reply.
                    contentExtra = MessageRelationHelper.getExtraFromContent(messages.get(0));

                    if (messages.size() > 1) {//还有其它信息
                        String extra = MessageRelationHelper.getExtraFromContent(messages.get(1));//其它信息的extra

                        // A manual reply is counted when the second message has no extra and the
                        // first was not sent by the current user.
                        if (TextUtils.isEmpty(extra) && !TextUtils.equals(messages.get(0).getSenderUserId(), MyApplication.user.getUserId().longValue() + "")) {
                            //如果其它信息没有extra，默认是人手动回复的
                            MobclickEventUtil.onManualReply();//总手动回复统计
                            Logger.d("xxx", "总手动回复统计");
                        }
                    }

                    // A "sayhello" without replycontent from the other party counts as a second-QA
                    // reply. A "hello_gift" from the other party counts as a reply to a gift
                    // message.
                    if (MessageRelationHelper.parseJsonObject(contentExtra) != null) {
                        json[0] = MessageRelationHelper.parseJsonObject(contentExtra);

                        if (json[0] != null && TextUtils.equals(json[0].optString("extratype"), "sayhello")) {
                            if (json[0].isNull("replycontent") && !TextUtils.equals(messages.get(0).getSenderUserId(), MyApplication.user.getUserId().longValue() + "")) {
                                MobclickEventUtil.onReplySecondQa();//回复二次QA统计
                                Logger.d("xxx", "回复二次QA");
                            }
                        }
                        if (json[0] != null && TextUtils.equals(json[0].optString("extratype"), "hello_gift")) {
                            if (!TextUtils.equals(messages.get(0).getSenderUserId(), MyApplication.user.getUserId().longValue() + "")) {
                                MobclickEventUtil.onReplyGiftMessage();//回复带礼物的消息
                                Logger.d("xxx", "回复送礼消息");
                            }
                        }
                    }
                } else {
                    Logger.d("xxx", "null  onsucess");
                }
            }
        });
    }

    /**
     * Returns null for an empty string or text that is not a valid JSON object, and logs the parse
     * error.
     */
    protected static JSONObject parseJsonObject(String extra) {
        if (TextUtils.isEmpty(extra)) return null;
        try {
            return new JSONObject(extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only text, image, voice and rich-content messages carry a readable extra here; any other
     * content, or null content, returns null.
     */
    public static String getExtraFromContent(Message message) {
        String extra = null;
        MessageContent messageContent = message.getContent();
        if (messageContent instanceof TextMessage) {//文本消息
            TextMessage textMessage = (TextMessage) messageContent;
            extra = textMessage.getExtra();
            Logger.d("xxx", "text    " + textMessage.getContent());
            Logger.d("targetID   " + message.getSenderUserId(), "content:     " + textMessage.getContent() + "    extra:" + extra);
        } else if (messageContent instanceof ImageMessage) {
            ImageMessage imageMessage = (ImageMessage) messageContent;
            extra = imageMessage.getExtra();

            Logger.d("xxx", "image");
        } else if (messageContent instanceof VoiceMessage) {
            VoiceMessage voiceMessage = (VoiceMessage) messageContent;
            extra = voiceMessage.getExtra();

        } else if (messageContent instanceof RichContentMessage) {
            RichContentMessage richContentMessage = (RichContentMessage) messageContent;
            extra = richContentMessage.getExtra();
            Logger.d("xxx", "rich");
        }
        return extra;
    }

    /**
     * 发送图文消息
     */
    public static void sendRichContentMessage(final Context context, String title, String text, String uri, User userTo, String extra, boolean needStartChat, final Handler handler, final int type) {

        // Preconditions: a recipient and a CONNECTED RongIM status. extra must not be null because
        // contains is called on it. Unless the extra mentions "invitedate", title, text and uri
        // must all be non-empty; otherwise the call returns silently.
        if (userTo == null) return;
        if (!RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED))
            return;
        if (!extra.contains("invitedate") && (TextUtils.isEmpty(title) || TextUtils.isEmpty(text) || TextUtils.isEmpty(uri)))
            return;
        long id = userTo.getUserId();
        // When asked, it opens the private chat screen before the message is sent.
        if (needStartChat)
            RongIM.getInstance().startPrivateChat(context, id + "", userTo.getNickname() + "");
        // An empty text is sent as "", which matters for the "invitedate" case that skips the
        // emptiness checks.
        RichContentMessage messageRich = RichContentMessage.obtain(title, TextUtils.isEmpty(text) ? "" : text, uri);
        if (!TextUtils.isEmpty(extra)) messageRich.setExtra(extra);
        // Sends with empty push content and push data. On success it posts a message with the
        // caller's type code to the handler, if there is one; errors are only logged.
        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, id + "", messageRich, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSent((Integer) o);
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode e) {
                Logger.d("xxx", "error     " + e.toString());
            }

            public void handleSent(Integer id) {
                if (handler != null) {
                    handler.obtainMessage(type).sendToTarget();
                }
            }
        }, null);
    }

    /**
     * Unlike sendRichContentMessage there is no connection or empty-text check. targetIds is used
     * as a single private-chat target id, and success notifies the handler with the caller's type
     * code.
     */
    public static void sendTextMessage(String text, String targetIds, String extra, final Handler handler, final int type) {
        TextMessage message = TextMessage.obtain(text);
        if (!TextUtils.isEmpty(extra)) {
            message.setExtra(extra);
            Logger.d("xxx", "sendCommonMessage");
        }

        RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, targetIds, message, "", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onSuccess(Object o) {
                handleSent((Integer) o);
            }

            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode e) {
                Logger.d("xxx", "error     " + e.toString());
            }

            public void handleSent(Integer id) {
                if (handler != null) {
                    handler.obtainMessage(type).sendToTarget();
                }
            }
        }, null);
    }
}
