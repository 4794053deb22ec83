package cn.pelderix.meetoftuhao.module.message.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.callback.CallbackHolder;
import cn.pelderix.meetoftuhao.module.base.view.FreeLimitDialog;
import cn.pelderix.meetoftuhao.module.message.activity.ChatFragmentActivity;
import cn.pelderix.meetoftuhao.utils.MessageExtraBuilder;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.HashMap;
import java.util.Map;

public class FreeChatManager {

    /**
     * Exact-match id for a service account; plugin users are excluded next even when their ids are
     * numeric.
     */
    public static boolean isCustomerService(String targetId) {
        boolean result = true;
        boolean result3;
        long uid = 0;
        if (TextUtils.equals("KEFU150209336827696", targetId)) {
            return true;
        }
        if (PluginManager.getInstance().isPluginUser(targetId)) {
            return false;
        }
        // A non-numeric id leaves uid at 0, so it counts as customer service and is exempt from
        // free-chat limits.
        try {
            uid = Long.parseLong(targetId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Any numeric id up to 10000, including zero and negatives, is treated as customer
        // service.
        result3 = uid <= 10000;
        result = result3;
        return result;
    }

    /**
     * 是否能发送免费消息
     *
     * @param targetId
     * @return
     */
    public static boolean canSendFreeChat(String targetId) {
        if (!isFreeChatApplicable(targetId)) {
            return false;
        }
        /**
         * 当前可聊天人map
         */
        Map<String, Integer> manMap = (Map<String, Integer>) new CacheStore().get("freeChatCache" + MyApplication.getUserId_2());
        if (manMap == null) {
            manMap = new HashMap<String, Integer>();
        }
        String manLimitKey = "freeChatManLimit_" + MyApplication.getUserId_2() + targetId;
        if (manMap.containsKey(manLimitKey) && manMap.get(manLimitKey) < MyApplication.dataConfig.getFreeChatMessageLimit()) {
            return true;
        } else if (!manMap.containsKey(manLimitKey) && MyApplication.dataConfig.getFreeChatUserLimit() - manMap.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Limits apply only when both configured limits are positive, the user's gender is 1, the user
     * is not an actual VIP, and the target is not customer service.
     */
    public static boolean isFreeChatApplicable(String targetId) {
        return MyApplication.dataConfig.getFreeChatUserLimit() > 0 && MyApplication.dataConfig.getFreeChatMessageLimit() > 0
                && MyApplication.user.getGender() == 1 && !MyApplication.isActualVip() && !isCustomerService(targetId);
    }


    /**
     * 免费聊天限制
     *
     * @param message
     */
    public static Message applyFreeChatLimit(Message message) {
        if (!TextUtils.isEmpty(MessageRelationHelper.getExtraFromContent(message))) {
            return null;
        }
        if (!isFreeChatApplicable(message.getTargetId())) {
            return null;
        }
        MessageContent messageContent = message.getContent();

        /**
         * 当前可聊天人map
         */
        Map<String, Integer> manMap = (Map<String, Integer>) new CacheStore().get("freeChatCache" + MyApplication.getUserId_2());
        if (manMap == null) {
            manMap = new HashMap<String, Integer>();
        }
        String manLimitKey = "freeChatManLimit_" + MyApplication.getUserId_2() + message.getTargetId();
        if (manMap.containsKey(manLimitKey) && manMap.get(manLimitKey) < MyApplication.dataConfig.getFreeChatMessageLimit()) {
            manMap.put(manLimitKey, manMap.get(manLimitKey) + 1);
        } else if (!manMap.containsKey(manLimitKey) && MyApplication.dataConfig.getFreeChatUserLimit() - manMap.size() > 0) {
            manMap.put(manLimitKey, 1);
        } else {
            return null;
        }
        // The count is persisted before any UI handling, so it is kept even if the UI steps fail.
        CacheStore.put("freeChatCache" + MyApplication.getUserId_2(), manMap);

        /**
         * 移除该会话的缓存
         */
        String cache_key_freechat = "jm_message_extra_cache_" + MyApplication.getUserId_2().longValue() + message.getTargetId();
        String mkey = SharedPrefsUtil.loadAppString(cache_key_freechat);
        if (new CacheStore().get(mkey) != null) {
            CacheStore.remove(mkey);
        }
        // This runs only on the send that reaches the limit while the chat screen is in front.
        // With a limit of 5, the fifth message gets the prompt.
        if (manMap.get(manLimitKey) >= MyApplication.dataConfig.getFreeChatMessageLimit() &&
                (TextUtils.equals(ImageUrlUtils.getTopActivityName(MyApplication.getInstance()), ChatFragmentActivity.class.getCanonicalName()) ||
                        BaseActivity.appContext instanceof ChatFragmentActivity)) {
            //处理ui
            if (messageContent instanceof TextMessage) {
                hideKeyboard((Activity) BaseActivity.appContext);
                CallbackHolder.getInstance().showToast(mkey);
            } else if (messageContent instanceof VoiceMessage) {
                CallbackHolder.getInstance().showToast(mkey);
            } else if (messageContent instanceof ImageMessage && BaseActivity.appContext instanceof ChatFragmentActivity) {
                ((ChatFragmentActivity) BaseActivity.appContext).finish();
                RongIM.getInstance().startPrivateChat(BaseActivity.appContext, "" + message.getTargetId(),
                        SharedPrefsUtil.loadAppString("ChatFragmentTitle"));
            }
        }
        // Only text, voice and image content gets the extra. Other types are returned counted but
        // untagged.
        String extraInfo = MessageExtraBuilder.buildExtra("handwrite_relationship");
        if (messageContent instanceof TextMessage) {
            ((TextMessage) messageContent).setExtra(extraInfo);
        } else if (messageContent instanceof VoiceMessage) {
            ((VoiceMessage) messageContent).setExtra(extraInfo);
        } else if (messageContent instanceof ImageMessage) {
            ((ImageMessage) messageContent).setExtra(extraInfo);
        }
        message.setContent(messageContent);

        return message;
    }

    //隐藏软键盘
    public static void hideKeyboard(Activity context) {
        Window w = context.getWindow();
        // peekDecorView returns null if the window has no decor view yet, so nothing is hidden in
        // that case.
        View v = w.peekDecorView();
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (v != null && imm != null) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

    }

    /**
     * 仅首次 Dialog提示免费聊天的规则
     */
    public static void showFreeLimitPrompt(Activity activity) {
        // The flag is cleared before the limit check. When either limit is 100 or more, the dialog
        // is skipped for this user for good.
        if (SharedPrefsUtil.loadAppBooleanOr("showFreeLimitPromptDialog" + MyApplication.getUserId_2(), true)) {
            SharedPrefsUtil.saveAppBoolean("showFreeLimitPromptDialog" + MyApplication.getUserId_2(), false);
            if (MyApplication.dataConfig.getFreeChatUserLimit() >= 100 || MyApplication.dataConfig.getFreeChatMessageLimit() >= 100) {
                return;
            }
            FreeLimitDialog freeLimitDialog = new FreeLimitDialog(activity);
            freeLimitDialog.setContent(MyApplication.dataConfig.getFreeChatUserLimit(), MyApplication.dataConfig.getFreeChatMessageLimit());
            freeLimitDialog.show();
        }

    }
}
