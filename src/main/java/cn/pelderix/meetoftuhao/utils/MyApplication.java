/*
 * Acts as the Android Application object and as a process-wide holder of static state: the
 * signed-in user and its config, lookup tables for date types and regions, caches of chat user
 * info, and a list of live activities. onCreate first checks which process it runs in; only the
 * main process restores the saved user from CacheStore, loads SDKs, plugins and server URLs, and
 * sends startup reports, while both the main and the "io.rong.push" processes initialise RongIM.
 * When a user is present, concet connects to RongIM and installs the listeners that route incoming
 * messages, clicks, user lookups and outgoing messages to helper classes. save and loginOut
 * persist or clear the user under the "user" cache key, and close(Context) tears everything down
 * and kills the process.
 */
package cn.pelderix.meetoftuhao.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.callback.CallbackHolder;
import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.AcceptPeople;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.RedPointNews;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.bean.UserSaveData;
import cn.pelderix.meetoftuhao.bean.VideoCallEndMessage;
import cn.pelderix.meetoftuhao.config.AppConstants;
import cn.pelderix.meetoftuhao.connection.RongConnectionHelper;
import cn.pelderix.meetoftuhao.database.UserInfoDao;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.activity.LoadingActivity;
import cn.pelderix.meetoftuhao.module.base.params.ApiParamsBuilder;
import cn.pelderix.meetoftuhao.module.base.params.ChatCacheHelper;
import cn.pelderix.meetoftuhao.module.base.view.floating.window.FloatWindowManager;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.activity.NearbyActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.module.message.provider.CustomExtensionModule;
import cn.pelderix.meetoftuhao.module.message.provider.CustomPrivateConversationProvider;
import cn.pelderix.meetoftuhao.module.message.provider.RichContentMessageProvider;
import cn.pelderix.meetoftuhao.module.message.provider.ServiceConversationProvider;
import cn.pelderix.meetoftuhao.module.message.provider.TextMessageProvider;
import cn.pelderix.meetoftuhao.module.message.provider.VideoCallEndProvider;
import cn.pelderix.meetoftuhao.module.message.util.ExtraMessageHandler;
import cn.pelderix.meetoftuhao.module.message.util.FreeChatManager;
import cn.pelderix.meetoftuhao.module.message.util.RongCommandHandler;
import cn.pelderix.meetoftuhao.module.message.util.VipChatHelper;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.recevier.Receiver;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.chatroom.message.CallMessage;
import com.cysaro.host.utils.common.CheckUtils;
import com.cysaro.host.utils.common.CrashHandler;
import com.cysaro.host.utils.common.SharedPreferencesUtils;
import com.cysaro.host.utils.mode.HttpType;
import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.qihoo360.replugin.RePlugin;
import com.umeng.analytics.MobclickAgent;

import frame.analytics.LocalMicrospotUtil;
import frame.analytics.config.ServerConfig;
import frame.analytics.service.MyBackService;
import frame.base.FrameApplication;
import frame.cache.CacheStore;
import frame.cache.EncryptUtils;
import frame.cache.SharedPrefsUtil;
import frame.cache.StreamUtils;
import frame.image.BitmapUtils;
import frame.callback.HttpClient2;
import frame.callback.http.HttpRequest;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.SightMessageItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.CommandMessage;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.SightMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Nearly all members are static, so each process holds its own copy; a value set in the main
 * process is not seen in the "io.rong.push" process, where onCreate skips the user restore.
 */
@SuppressLint("NewApi")
public class MyApplication extends FrameApplication {

    public static boolean isReset = true;
    public static String curPrivateUserId;
    /**
     * Passed along with the user to the trace upload that close(Context) starts.
     */
    public static boolean isNewUser;

    /**
     * Delegates to isActualVip, so both give the same answer for any user.
     */
    public static boolean isPrivilegeVip() {
        return isActualVip();
    }

    /**
     * False when no user is signed in or the VIP level is null; otherwise true for any level above
     * zero, so level 0 gives false and level 2 gives true.
     */
    public static boolean isActualVip() {
        return user == null || user.getVipLevel() == null ? false : user.getVipLevel() > 0;
    }

    /**
     * The present feature counts as open only when the config's present status equals 0; a null
     * config reads as closed.
     */
    public static boolean isOpenPresentConfig() {
        return dataConfig == null ? false : dataConfig.getPresentStatus() == 0;
    }

    /**
     * Reads the flag straight from dataConfig and treats a null config as closed.
     */
    public static boolean isOpenMiniDiversionConfig() {
        return dataConfig == null ? false : dataConfig.isMiniDiversionOpen();
    }


    /**
     * Starts non-null; onCreate may replace it with the restored config, falling back to a fresh
     * instance when the saved one is null, and save writes it next to the user.
     */
    public static UserDataConfig dataConfig = new UserDataConfig();

    public static String becauseWhoUserId;

    /**
     * A null or NaN argument leaves the matching balance untouched, so a caller can update one
     * balance by passing null for the other; for example (12.5, null) sets the wallet balance to
     * 12.5 and keeps the coin balance. The user is saved even when nothing changed. user is
     * dereferenced directly, so a signed-in user is required.
     */
    public static void refreshCurrentBalance(Double walletBalance, Double userBalance) {
        if (walletBalance != null && !walletBalance.isNaN()) {
            user.setBalance(walletBalance);
        }
        if (userBalance != null && !userBalance.isNaN()) {
            user.setCoinBalance(userBalance);
        }
        save();
    }

    /**
     * Same null and NaN rule as the two-argument form, with the bank balance added.
     */
    public static void refreshCurrentBalance(Double walletBalance, Double userBalance, Double bankBalance) {
        if (walletBalance != null && !walletBalance.isNaN()) {
            user.setBalance(walletBalance);
        }
        if (userBalance != null && !userBalance.isNaN()) {
            user.setCoinBalance(userBalance);
        }
        if (bankBalance != null && !bankBalance.isNaN()) {
            user.setBankBalance(bankBalance);
        }
        save();
    }

    /**
     * Same rule for all four values; each non-null, non-NaN value is applied and the user is then
     * saved once.
     */
    public static void refreshCurrentBalance(Double walletBalance, Double userBalance, Double bankBalance, Double stamp) {
        if (walletBalance != null && !walletBalance.isNaN()) {
            user.setBalance(walletBalance);
        }
        if (userBalance != null && !userBalance.isNaN()) {
            user.setCoinBalance(userBalance);
        }
        if (bankBalance != null && !bankBalance.isNaN()) {
            user.setBankBalance(bankBalance);
        }
        if (stamp != null && !stamp.isNaN()) {
            user.setStamp(stamp);
        }
        save();
    }

    /**
     * Saves the user even when stamp was null or NaN and so was skipped.
     */
    public static void refreshCurrentStamp(Double stamp) {
        if (stamp != null && !stamp.isNaN()) {
            user.setStamp(stamp);
        }
        save();
    }


    public static String[] title = {"全部", "头部", "包包", "上装", "手部", "鞋子", "下装", "颈部", "美妆", "宠物", "房产", "代步", "其他"};
    /**
     * Label arrays read by index; temperament leaves index 0 empty, so real entries start at 1.
     */
    public static String[] temperament = {"", "嫩萝莉", "成熟女人", "青春靓丽", "阳光女孩", "文艺少女", "温柔典雅", "小正太", "成熟大叔", "帅气少年", "时尚潮男 ", "忧郁少年", "阳光男孩"};


    /**
     * 约会类型
     */
    public static String[] dateType = {"其他", "美食", "电影", "唱歌", "运动", "游戏", "泡吧", "旅行", "兴趣", "演出展览", "学习", "技能", "购物", "逛街", "游玩", "度假", "美容养生",
            "刺激冒险"};
    /**
     * 约会类型下标对应的图标
     */
    public static HashMap<Integer, Integer> dateTypeMap;

    /**
     * Built by initDateRunningType with the same keys as dateTypeMap; keys are positions in the
     * dateType array.
     */
    public static HashMap<Integer, Integer> dateTypeRunningMap;

    /**
     * 约会类型图片map
     */
    public static HashMap<Integer, Integer> dateTypefinishMap;


    /**
     * 约会视频类型
     */
    public static HashMap<Integer, Integer> dateTypeVideoMap;
    /**
     * Holds only keys 0 to 2, filled by initDateTypeVideoCustomMap.
     */
    public static HashMap<Integer, Integer> dateTypeVideoCustomMap;

    /**
     * Filter groups put the municipalities and the special regions under the first two entries,
     * while provinceContent lists those cities one by one before the provinces.
     */
    public static String[] filter_province = {"直辖市", "特别行政区", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "江苏", "浙江", "安徽", "福建",
            "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川", "贵州", "云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "台湾"};

    public static String[] provinceContent = {"北京", "上海", "天津", "重庆", "香港", "澳门", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江",
            "江苏", "浙江", "安徽", "福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川", "贵州", "云南", "西藏", "陕西",
            "甘肃", "青海", "宁夏", "新疆", "台湾"};
    /**
     * Filled on the first call of getCitiesMap() from assets/cities.txt; after a failed read it
     * holds an empty map.
     */
    public static HashMap<String, String[]> citiesMap;
    /**
     * Filled on the first call of getFilterCitiesMap.
     */
    public static HashMap<String, String[]> filterCitiesMap;
    public static HashMap<String, String[]> lngAndLatMap;
    /**
     * Memory cache of chat user info keyed by the id RongIM asks for; getUserInfo checks it before
     * returning and writes every hit into it.
     */
    public static ConcurrentHashMap<String, UserInfo> userMap = new ConcurrentHashMap<>();
    public static ConcurrentHashMap<Long, Dynamic> dynamicMap;
    public static Dynamic dynamic;
    public static Dynamic deDynamic;
    /**
     * The signed-in user, null when logged out; restored in onCreate, persisted by save and
     * cleared by loginOut.
     */
    public static User user;
    public static boolean mAppDidBecomeActive = false;

    public static User editUser;
    public static Boolean isBackstage = true;
    public static RedPointNews redPointNews = new RedPointNews();
    public static Vector<Goods> giveGoods = new Vector<Goods>();
    public static User giveUser;

    /**
     * Activities registered through add; closeAll, close(Class) and closeOthersActivity walk this
     * list.
     */
    private static LinkedList<Activity> acys = new LinkedList<Activity>();
    /**
     * A second list managed only by addToClear and removeToClear, independent of acys.
     */
    private static LinkedList<Activity> clearAcys = new LinkedList<Activity>();

    /**
     * Set only in the main process during onCreate, so getInstance returns null in any other
     * process.
     */
    private static MyApplication instance;

    /**
     * Filled by initPhoneInfo in onCreate before the device-id listener writes into its fields.
     */
    public static DisplayInfo phoneInfo;

    /**
     * Paths under the app's external files directory, assigned at the start of onCreate in every
     * process.
     */
    public static String IMAGE_CACHE = null;
    public static String AUDIO_CACHE = null;
    public static String VIDEO_CACHE = null;


    /**
     * Read lazily and cached after the first call to getUMENG_CHANNEL.
     */
    private static String UMENG_CHANNEL;

    public static boolean mIsCheckPlugin = true;

    /**
     * Instance fields with plain accessors, separate from the static user.
     */
    private int userID;
    private String userPhotoURL;

    /**
     * The first call needs getInstance to be non-null, which holds only after onCreate has run in
     * the main process.
     */
    public static String getUMENG_CHANNEL() {
        if (UMENG_CHANNEL == null) {
            UMENG_CHANNEL = com.umeng.analytics.AnalyticsConfig.getChannel(MyApplication.getInstance());
        }
        return UMENG_CHANNEL;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * A failed read gives an empty map, which is non-null and so is cached as well; the file is
     * not read again in this process.
     */
    public static HashMap<String, String[]> getFilterCitiesMap() {
        if (filterCitiesMap != null)
            return filterCitiesMap;
        filterCitiesMap = getCitiesMap("filter_cities.txt");

        return filterCitiesMap;
    }

    /**
     * Same caching as getFilterCitiesMap, so an empty map from a failed read is kept for the life
     * of the process.
     */
    public static HashMap<String, String[]> getLngAndLatOfCityMap() {
        if (lngAndLatMap != null)
            return lngAndLatMap;
        lngAndLatMap = getLocalLocationMap("province_longi_latitude.txt");

        return lngAndLatMap;
    }

    /**
     * Returns the boxed id or null when no user is signed in, so callers can test sign-in and read
     * the id in one call.
     */
    public static Long getUserId_2() {
        if (user == null)
            return null;
        return user.getUserId();
    }

    /**
     * Location values are kept as strings in app preferences under "jm_"-prefixed keys; these
     * getters only read them.
     */
    public static String getLatitude() {
        return SharedPrefsUtil.loadAppString("jm_latitude");
    }

    public static String getLongitude() {
        return SharedPrefsUtil.loadAppString("jm_longitude");
    }

    public static String getProvince() {
        return SharedPrefsUtil.loadAppString("jm_province");
    }

    public static String getCity() {
        return SharedPrefsUtil.loadAppString("jm_city");
    }

    public static String getFilterCity() {
        return SharedPrefsUtil.loadAppString("jm_filter_city");
    }

    public static String getDistrict() {
        return SharedPrefsUtil.loadAppString("jm_district");
    }

    /**
     * Stored as a long; the value returned when the key is missing comes from SharedPrefsUtil.
     */
    public static long getEditUserId() {
        return SharedPrefsUtil.loadAppLong("jm_editUserId");
    }

    /**
     * editUserId is unboxed, so it must not be null.
     */
    public static void setEditUserId(Long editUserId) {
        SharedPrefsUtil.saveAppLong("jm_editUserId", editUserId.longValue());
    }

    public static String getEditUserToken() {
        return SharedPrefsUtil.loadAppString("jm_editUserToken");
    }

    public static void setEditUserToken(String editUserToken) {
        SharedPrefsUtil.saveAppString("jm_editUserToken", editUserToken);
    }

    public static String getEditUserRCToken() {
        return SharedPrefsUtil.loadAppString("jm_editUserRCToken");
    }

    public static void setEditUserRCToken(String editUserRCToken) {
        SharedPrefsUtil.saveAppString("jm_editUserRCToken", editUserRCToken);
    }

    /**
     * LoadingActivity is the one page that performs the shutdown: from there it finishes and calls
     * close, which kills the process. From any other page the "doClose" flag is saved and
     * LoadingActivity is brought forward with a "close" extra; CLEAR_TOP with SINGLE_TOP finishes
     * the activities above an existing LoadingActivity and hands the intent to that instance
     * instead of creating a new one.
     */
    public static void doClose(Activity activity) {
        // 如果当前 Activity 是登录页面则直接执行关闭
        if (activity instanceof LoadingActivity) {
            activity.finish();
            MyApplication.close(activity);
        }
        // 如果是别的页面先标记为需要关闭然后回到 LoadingActivity 再关闭
        else {
            // close(Context) sets this flag back to false once the shutdown actually runs.
            SharedPrefsUtil.saveAppBoolean("doClose", true);
            Intent cIntent = new Intent(activity, LoadingActivity.class);
            cIntent.putExtra("close", true);
            cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(cIntent);
            activity.finish();
        }
    }

    /**
     * Null-safe accessors that return null while logged out.
     */
    public static String getToken() {
        return user == null ? null : user.getToken();
    }

    public static String getRCToken() {
        return user == null ? null : user.getRCToken();
    }

    /**
     * Listeners are installed only inside onSuccess, so a wrong token or a connect error leaves
     * the receive, status and unread listeners unset and just logs. Exceptions thrown while
     * starting the connection are printed and swallowed. user is dereferenced, so a signed-in user
     * is required; concet checks this before calling.
     */
    public static void rongConcet() {
        try {
            RongIM.connect(user.getRCToken(), new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                    Logger.d("连接融云服务器", "Token不正确");
                }

                @Override
                public void onSuccess(String userId) {
                    onConnectSuccess(userId);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Logger.d("连接融云服务器", "连接出错");
                }

                /**
                 * 连接成功
                 */
                public void onConnectSuccess(String userId) {
                    Logger.d("连接融云服务器", "连接成功");
                    /**
                     * 收到消息处理
                     */
                    RongIM.setOnReceiveMessageListener((message, i) -> {
                        // Command messages go to RongCommandHandler and return false at once,
                        // skipping the red-point broadcast and the global routing below.
                        if (TextUtils.equals(message.getObjectName(), "RC:CmdMsg")) {
                            RongCommandHandler.dispatchCommand(message, (CommandMessage) message.getContent());
                            return false;
                        }
                        // Chat-room messages skip the broadcast and the incoming-message
                        // bookkeeping but still reach the CallbackHolder routing.
                        if (message.getConversationType() != Conversation.ConversationType.CHATROOM) {
                            // 不是自己发出的消息
                            if (!TextUtils.equals(message.getSenderUserId(), "" + user.getUserId().longValue())) {
                                Logger.d("xxx", "text   " + message.getSenderUserId());
                                // A true result consumes the message: the listener returns true,
                                // no "redPointNews" broadcast is sent and CallbackHolder is not
                                // called.
                                if (ExtraMessageHandler.handleExtraMessage(message, i)) {
                                    return true;
                                }
                                SharedPrefsUtil.saveAppBoolean("isShowFloatWindow", true);
                                MessageRelationHelper.handleIncomingMessage(message);
                            }
                            // Sent for every non-chat-room message that was not consumed,
                            // including the user's own; the targetId extra is added only when it
                            // is non-empty.
                            Intent intent = new Intent("redPointNews");
                            if (!CheckUtils.stringIsEmpty(message.getTargetId())) {
                                intent.putExtra("targetId", message.getTargetId());
                            }
                            MyApplication.getInstance().sendBroadcast(intent);
                        }
                        CallbackHolder.getInstance().checkGlobalMessageAndRouteToListener(message, i);
                        // Returning false leaves the message to RongIM's default handling.
                        return false;
                    });

                    /**
                     * 连接状态处理
                     */
                    RongIM.setConnectionStatusListener(connectionStatus -> {
                        // Only the CONNECTED state is forwarded; every other state is ignored
                        // here.
                        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                            RongConnectionHelper.getInstance().onConnected();
                        }
                    });

                    /**
                     * 未读消息数变化
                     */
                    RongIM.getInstance().addUnReadMessageCountChangedObserver(count -> {
                        // Counts only private conversations; the count is stored before the float
                        // window is refreshed.
                        SharedPrefsUtil.saveAppInt("unreadCount", count);
                        FloatWindowManager.update(FloatWindowManager.floatWindow);
                    }, Conversation.ConversationType.PRIVATE);

                    /**
                     * 客服开启提示
                     */
                    if (SharedPrefsUtil.hasAppKey("CUSTOMER_SERVICE_OPEN_TAG")) {

                        // The tag is a one-shot request: 1 inserts a customer-service notice, 2
                        // inserts a VIP notice and pins that conversation, and any other value
                        // inserts nothing. The key is removed afterwards in every case, so each
                        // saved tag produces at most one notice.
                        int serviceType = SharedPrefsUtil.loadAppInt("CUSTOMER_SERVICE_OPEN_TAG");
                        if (serviceType == 1) {

                            InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain("您已开启客服");

                            // Inserted locally with the same customer-service id as both target
                            // and sender; the null callback ignores the result.
                            RongIM.getInstance().insertMessage(Conversation.ConversationType.CUSTOMER_SERVICE, "KEFU150209336827696", "KEFU150209336827696", infoMessage, null);
                        } else if (serviceType == 2) {

                            InformationNotificationMessage infoMessage = InformationNotificationMessage.obtain("您已开启VIP专属客服");

                            RongIM.getInstance().insertMessage(Conversation.ConversationType.CUSTOMER_SERVICE, "KEFU150209336827696", "KEFU150209336827696", infoMessage, null);

                            RongIM.getInstance().setConversationToTop(Conversation.ConversationType.CUSTOMER_SERVICE, "KEFU150209336827696", true, null);
                        }
                        SharedPrefsUtil.removeAppKey("CUSTOMER_SERVICE_OPEN_TAG");
                    }
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 如果用户登录了 去连接融云服务器并设置各类监听
    public static void concet() {
        // Needs a signed-in user with a non-empty RC token; otherwise nothing is connected and no
        // listener is set.
        if (user == null || user.getRCToken() == null || user.getRCToken().length() <= 0)
            return;
        // The connect result arrives later through callbacks, while the listeners below are
        // registered right away rather than after onSuccess.
        rongConcet();
        // 把用户信息插入消息中
        RongIM.getInstance().setMessageAttachedUserInfo(true);
        // 点击头像监听
        RongIM.setConversationClickListener(new RongIM.ConversationClickListener() {
            @Override
            public boolean onUserPortraitClick(final Context context, Conversation.ConversationType conversationType,
                                               UserInfo userInfo, String targetId) {
                // For plugin users, substring(1) drops the first character of the id before it is
                // passed on; the context is cast to BaseActivity, so the click must come from one.
                if (PluginManager.getInstance().isPluginUser(userInfo.getUserId())) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("userId", userInfo.getUserId().substring(1));
                    mBundle.putInt("type", 2);
                    mBundle.putBoolean("isFromLive", false);
                    PluginManager.getInstance().openUserSpace((BaseActivity) context, mBundle);
                } else {
                    // ID 不大于 10000 的系统账号不进个人主页
                    try {
                        // Ids that fail to parse, or parse to 10000 or less, return false so
                        // RongIM handles the click itself; for example "10000" stops here and
                        // "10001" continues.
                        if (Long.parseLong(userInfo.getUserId()) <= 10000) {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                    Intent intent = new Intent();
                    // Compares with the signed-in user's id; a match opens the user's own home
                    // page instead of the other-user page.
                    if (Long.parseLong(userInfo.getUserId()) == user.getUserId()) {
                        intent.setClass(context, MeHomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        context.startActivity(intent);
                    } else {
                        // The other user's id is handed over in the "othersHome_userId"
                        // preference, not as an intent extra.
                        SharedPrefsUtil.saveAppLong("othersHome_userId", Long.parseLong(userInfo.getUserId()));
                        intent.setClass(context, OthersHomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        context.startActivity(intent);
                    }
                }
                // True tells RongIM the click was handled.
                return true;
            }

            @Override
            public boolean onUserPortraitLongClick(Context context, Conversation.ConversationType conversationType,
                                                   UserInfo userInfo, String s) {
                return false;
            }

            @Override
            public boolean onMessageClick(Context context, View view, Message message) {
                // Only text and rich-content extras are used; image and voice clicks return false
                // at once so RongIM's default handling runs, and any other content type leaves
                // extra null and also returns false.
                MessageContent messageContent = message.getContent();
                Boolean isAutoReply = false;
                String extra = null;
                if (messageContent instanceof TextMessage) {
                    TextMessage textMessage = (TextMessage) messageContent;
                    extra = textMessage.getExtra();
                } else if (messageContent instanceof ImageMessage) {
                    ImageMessage imageMessage = (ImageMessage) messageContent;
                    extra = imageMessage.getExtra();
                    return false;
                } else if (messageContent instanceof VoiceMessage) {
                    VoiceMessage voiceMessage = (VoiceMessage) messageContent;
                    extra = voiceMessage.getExtra();
                    return false;
                } else if (messageContent instanceof RichContentMessage) {
                    RichContentMessage richContentMessage = (RichContentMessage) messageContent;
                    extra = richContentMessage.getExtra();
                }
                // A non-empty extra goes to MessageRelationHelper, whose result decides whether
                // the click counts as handled.
                return extra != null && extra.length() > 0
                        ? MessageRelationHelper.tryJumpFromMessage(context, extra, message)
                        : false;
            }

            @Override
            public boolean onMessageLinkClick(Context context, String link, Message message) {
                // 检查是否为有效的APK下载链接
                if (!(link.startsWith("http") || link.startsWith("https")) || !link.endsWith(".apk")) {
                    return false; // 非APK链接，交由默认处理
                }
                // 提取APK文件名（从URL末尾截取）
                String apkName = "JM_" + link.substring(link.lastIndexOf("/") + 1);
                // 构造APK在下载目录的完整路径
                File downloadedFile = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkName);

                // For example a link ending in "/dl/game.apk" maps to "JM_game.apk" in the public
                // Downloads folder. If that file exists and its package is installed, the app is
                // launched and dropped from the white list; if not installed but the archive is
                // valid, it is installed and added to the white list; an existing file that is
                // neither does nothing.
                if (ApkUtils.fileExists(downloadedFile)) {
                    // 获取APK包名
                    String packageName = ApkUtils.getArchivePackageName(context, downloadedFile.getPath());
                    // 检查APK是否已安装
                    if (!TextUtils.isEmpty(packageName) && ApkUtils.isAppInstalled(context, packageName)) {
                        // 已安装则直接启动
                        ApkUtils.launchApp(context, packageName);
                        ApkUtils.removeFromWhiteList(packageName);
                    } else if (ApkUtils.isArchiveValid(context, downloadedFile.getPath())) {
                        // 安装流程
                        Uri downloadedFileUri = Uri.fromFile(downloadedFile);
                        ApkUtils.installApk(context, downloadedFileUri);
                        ApkUtils.addToWhiteList(packageName);
                    }
                } else {
                    // 检查网络可用性
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // With a network the download starts under the JM_ file name and that name
                        // goes on the black list; without one only a toast is shown.
                        ApkUtils.downloadApk(context, link, downloadedFile.getName());
                        ApkUtils.addToBlackList(downloadedFile.getName());
                        Toast.makeText(context, "应用开始下载...", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "请检查网络连接，稍后再试", Toast.LENGTH_SHORT).show();
                    }
                }
                // Every APK link returns true, even when nothing could be done, so RongIM never
                // opens it itself.
                return true; // 自定义处理，覆盖默认行为
            }

            @Override
            public boolean onMessageLongClick(Context context, View view, Message message) {
                return false;
            }
        });
        // 点击会话列表头像监听
        RongIM.setConversationListBehaviorListener(new RongIM.ConversationListBehaviorListener() {
            @Override
            public boolean onConversationPortraitClick(final Context context, Conversation.ConversationType conversationType,
                                                       String targetId) {
                // Same routing as onUserPortraitClick, keyed on the conversation's targetId
                // instead of the user info.
                if (PluginManager.getInstance().isPluginUser(targetId)) {
                    Bundle mBundle = new Bundle();
                    mBundle.putString("userId", targetId.substring(1));
                    mBundle.putInt("type", 2);
                    mBundle.putBoolean("isFromLive", false);
                    PluginManager.getInstance().openUserSpace((BaseActivity) context, mBundle);
                } else {
                    // ID 不大于 10000 的系统会话不进个人主页
                    try {
                        if (Long.parseLong(targetId) <= 10000) {
                            return false;
                        }
                    } catch (Exception e) {
                        return false;
                    }
                    Intent intent = new Intent();
                    if (Long.parseLong(targetId) == user.getUserId()) {
                        intent.setClass(context, MeHomeActivity.class);
                        // Unlike the message-view handler, these intents also add
                        // FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        context.startActivity(intent);
                    } else {
                        SharedPrefsUtil.saveAppLong("othersHome_userId", Long.parseLong(targetId));
                        intent.setClass(context, OthersHomeActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        context.startActivity(intent);
                    }
                }
                return true;
            }

            @Override
            public boolean onConversationPortraitLongClick(Context context, Conversation.ConversationType conversationType,
                                                           String s) {
                return false;
            }

            @Override
            public boolean onConversationLongClick(Context context, View view, UIConversation uiConversation) {
                return false;
            }

            @Override
            public boolean onConversationClick(Context context, View view, UIConversation uiConversation) {
                return false;
            }
        });
        // 用户信息提供者
        RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
            @Override
            public UserInfo getUserInfo(String userId) {
                // Lookup order is the local database, then the signed-in user's own profile, then
                // the memory cache, each later source replacing the earlier one; so for the user's
                // own id a cached entry wins over the fresh profile. Any hit is written back to
                // userMap, and only a complete miss leads to a network request whose result is
                // awaited in place.
                UserInfo userInfo = UserInfoDao.queryUserInfo(userId);
                // 如果是自己则更新
                if (getUserId_2() != null && (getUserId_2() + "").equals(userId)) {
                    // Built from the current user's fields; Uri.parse throws on a null avatar.
                    userInfo = new UserInfo(user.getUserId() + "", user.getNickname(), Uri.parse(user.getAvatar()));
                }
                // 内存缓存中有则优先使用
                if (userMap.containsKey(userId)) {
                    userInfo = userMap.get(userId);
                }
                if (userInfo != null) {
                    userMap.put(userId, userInfo);
                } else {
                    // Plugin users are fetched with a GET that carries the host session in "ss"
                    // and the userId in a query string built by hand; the params argument is null.
                    if (PluginManager.getInstance().isPluginUser(userId)) {
                        ApiParamsBuilder apiParamsBuilder = new ApiParamsBuilder();
                        apiParamsBuilder.setUrl("spectator/rongYun/getUserInfos.do").setApiType(HttpType.GetUserInfo);
                        apiParamsBuilder.put("userId", userId);
                        HttpClient2 mHttpClient = new HttpClient2();
                        JSONObject backResult = mHttpClient.get(apiParamsBuilder.getUrl()
                                + "?ss=" + HostCommUtils.getInstance().getSession()
                                + "&userId=" + userId, null).execute();

                        // A missing response or any non-zero errcode returns null without caching,
                        // so the next lookup asks the server again.
                        if (backResult == null || backResult.optInt("errcode") != 0) {
                            return null;
                        }

                        JSONObject resultObj = backResult.optJSONObject("result");

                        String avatar = resultObj.optString("mini_avatar");
                        String userName = resultObj.optString("nickname");
                        String rongCloudId = resultObj.optString("ry_id");
                        // The UserInfo carries ry_id as its id but is cached in userMap under the
                        // requested userId; an empty ry_id leaves userInfo null.
                        if (!TextUtils.isEmpty(rongCloudId)) {
                            userInfo = new UserInfo(rongCloudId, userName, Uri.parse(avatar));
                            UserInfoDao.saveUserInfo(userInfo);
                            userMap.put(userId, userInfo);
                        }
                    } else {
                        HttpClient2 httpClient = new HttpClient2();
                        // Other ids go through ApiRequest as a POST; the profile is read from
                        // head_url and name inside "person", and a missing or null "person" leaves
                        // the result null.
                        HttpRequest request = ApiRequest.buildRequest(userId);
                        JSONObject backResult = httpClient.post(request.getUrl(), request.getParams()).execute();
                        if (backResult != null && !backResult.isNull("person")) {
                            JSONObject obj = backResult.optJSONObject("person");
                            String avatarUrl = obj.optString("head_url");
                            String name = obj.optString("name");
                            userInfo = new UserInfo(userId, name, Uri.parse(avatarUrl));
                            UserInfoDao.saveUserInfo(userInfo);
                            userMap.put(userId, userInfo);
                        }
                    }
                }
                // Null when every source failed.
                return userInfo;
            }
        }, true);

        RongIM.getInstance().setSendMessageListener(new RongIM.OnSendMessageListener() {
            @Override
            public Message onSend(Message message) {
                // Chats to targets that need payment are tagged as VIP messages, all others pass
                // through the free-chat limit. Either helper may return null, in which case the
                // original message is sent unchanged.
                Message resultMessage = null;
                // 是不是付费消息
                if (VipChatHelper.needsPayForChat(message.getTargetId())) {
                    resultMessage = VipChatHelper.tagVipMessage(message);
                } else {
                    // 是不是免费消息
                    resultMessage = FreeChatManager.applyFreeChatLimit(message);
                }
                return resultMessage != null ? resultMessage : message;
            }

            @Override
            public boolean onSent(Message message, RongIM.SentMessageErrorCode sentMessageErrorCode) {
                Logger.d("xxx", "onSent");
                // Reports reply stats after every send attempt, whatever the error code.
                MessageRelationHelper.reportReplyStats(message);
                return true;
            }
        });

        /**
         * 注册自定义消息类型与显示模板
         */
        RongIM.registerMessageTemplate(new TextMessageProvider());
        // Custom templates and types for text, rich content, video-call-end and sight messages
        // plus two conversation templates are registered on every concet call.
        RongIM.registerMessageTemplate(new RichContentMessageProvider());
        RongIM.registerMessageType(VideoCallEndMessage.class);
        RongIM.registerMessageTemplate(new VideoCallEndProvider());
        RongContext.getInstance().registerConversationTemplate(new CustomPrivateConversationProvider());
        RongContext.getInstance().registerConversationTemplate(new ServiceConversationProvider());
        RongIM.registerMessageType(SightMessage.class);
        RongIM.registerMessageTemplate(new SightMessageItemProvider());
    }

    // 保存当前用户，用于自动登录
    public static void save() {
        // Bundles the user and the config so onCreate can restore both from the single "user" key;
        // a new object is built on every call.
        UserSaveData userSaveData = new UserSaveData();
        userSaveData.user = user;
        userSaveData.dataConfig = dataConfig;
        CacheStore.put("user", userSaveData);
    }

    // 清空当前用户，用于退出登录
    public static void loginOut() {
        // The in-memory user is cleared first, then an empty UserSaveData overwrites the stored
        // one so the next start restores no user; dataConfig is left as it is.
        user = null;
        CacheStore.put("user", new UserSaveData());
        // RongIM logout runs before Agora logout; if the first throws, the second is skipped and
        // only a log line remains.
        try {
            RongIM.getInstance().logout();
            AgoraCallHelper.logout();
        } catch (Exception e) {
            Logger.d("loginOut:", "loginOut:" + e.getMessage());
        }
    }

    // 保存activity至栈
    public static void add(Activity acy) {
        // No duplicate check, so adding the same activity twice stores it twice.
        acys.add(acy);
    }

    // 删除某个activity
    public static void remove(Activity acy) {
        // LinkedList.remove drops only the first matching entry.
        acys.remove(acy);
    }

    /**
     * Matches the exact runtime class, so subclasses of clazz are not finished; finished
     * activities remain in the list.
     */
    public static void close(Class clazz) {
        for (Activity a : acys) {
            if (a.getClass() == clazz) {
                a.finish();
            }
        }
    }

    // 清空栈中所有activity
    public static void closeAll() {
        // poll removes each head, so the list ends empty; activities already finishing are dropped
        // without a second finish.
        while (acys.size() != 0) {
            Activity a = acys.poll();
            if (!a.isFinishing()) {
                a.finish();
            }
        }

    }

    /**
     * 正常关闭app退出
     */
    public static void close(Context context) {
        // 上传痕迹数据
        if (MyApplication.user != null) {
            // Trace data is handed to the submit service before the process is killed below, and
            // only when a user is signed in.
            LocalMicrospotUtil.startSubmitService(MyApplication.user, MyApplication.isNewUser);
        }

        // The float window is dismissed and its reference dropped before the activities close.
        FloatWindowManager.dismiss(FloatWindowManager.floatWindow);
        FloatWindowManager.floatWindow = null;
        SharedPrefsUtil.saveAppBoolean("doClose", false);
        closeAll();
        BaseActivity.appContext = null;
        Logger.d("xxx", "断开连接(默认断开后接收 Push 消息)");
        RongIM.getInstance().disconnect();
        // MobclickAgent.onKillProcess is called before killProcess so the analytics library can
        // save its data first.
        MobclickAgent.onKillProcess(context);

        ChatCacheHelper.release();
        // Ends the process; nothing after this runs, so every cleanup step must come before it.
        android.os.Process.killProcess(android.os.Process.myPid());

    }

    /**
     * 关闭除附近、约会列表、首页、我的页面之外的所有页面
     */
    public static void closeOthersActivity() {
        // Skips the four top-level pages and finishes all others; finished activities are not
        // taken out of acys.
        for (Activity a : acys) {
            // 不关闭这4个页面
            if (a.getClass() == NearbyActivity.class || a.getClass() == DateListActivity.class
                    || a.getClass() == HomeActivity.class || a.getClass() == MineActivity.class) {
                continue;
            }
            a.finish();
        }
    }

    public static JumpMall jumpMall;

    /**
     * Memory first, then the cached copy; a value read from CacheStore is not written back to the
     * field, so each call reads the cache until setJumpMall is used.
     */
    public static JumpMall getJumpMall() {
        if (jumpMall != null)
            return jumpMall;
        return (JumpMall) CacheStore.get("jumpMall");
    }

    public static void setJumpMall(JumpMall jumpMall) {
        // Updates the field and the cache together, keeping the getter's two sources in step;
        // passing null stores null in both.
        MyApplication.jumpMall = jumpMall;
        CacheStore.put("jumpMall", jumpMall);
    }

    private static AppointmentMessage aMessage = null;

    /**
     * Same memory-then-cache lookup as getJumpMall, with the same write-through setter below.
     */
    public static AppointmentMessage getaMessage() {
        if (aMessage != null)
            return aMessage;
        return (AppointmentMessage) CacheStore.get("aMessage");
    }

    public static void setaMessage(AppointmentMessage aMessage) {
        MyApplication.aMessage = aMessage;
        CacheStore.put("aMessage", aMessage);
    }

    private static AcceptPeople acceptPeople = null;

    /**
     * Same memory-then-cache lookup, keyed "acceptPeople".
     */
    public static AcceptPeople getAcceptPeople() {
        if (acceptPeople != null)
            return acceptPeople;
        return (AcceptPeople) CacheStore.get("acceptPeople");
    }

    public static void setAcceptPeople(AcceptPeople acceptPeople) {
        MyApplication.acceptPeople = acceptPeople;
        CacheStore.put("acceptPeople", acceptPeople);
    }

    public static Class returnClass = null;
    public static Class returnClassAfterPay = null;

    @Override
    public void onCreate() {
        // The cache paths are set in every process before the process check.
        super.onCreate();
        IMAGE_CACHE = getExternalFilesDir(null) + "/imageCache";
        AUDIO_CACHE = getExternalFilesDir(null) + "/audioCache";
        VIDEO_CACHE = getExternalFilesDir(null) + "/videoCache";

        // A null name, when no process entry matched, fails both equals tests below, so neither
        // the main-process block nor the RongIM block runs.
        String curProcessName = getCurProcessName(this.getApplicationContext());
        // Only the main process restores the user and starts SDKs, plugins and startup reports.
        if (getApplicationInfo().packageName.equals(curProcessName)) {
            long startTime = System.currentTimeMillis();
            SharedPrefsUtil.saveAppString("this_time_start_up", startTime + "");

            // instance must be set before PluginManager.init2(getInstance()) and the later
            // getInstance calls.
            instance = this;
            // A missing entry leaves user and dataConfig at their current values; a saved null
            // config is replaced by a fresh one.
            UserSaveData userSaveData = (UserSaveData) new CacheStore<>().load("user");
            if (userSaveData != null) {
                user = userSaveData.user;
                dataConfig = userSaveData.dataConfig;
                if (dataConfig == null)
                    dataConfig = new UserDataConfig();
            }

            try {
                // Errors are printed and startup continues; this runs before callFromReflect
                // starts the identifier SDK further down.
                JLibrary.InitEntry(this);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Installs a VM policy built with no detections, replacing any policy already set.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
            // initPhoneInfo must run before callFromReflect and the ANDROID_ID line, which both
            // write into phoneInfo.
            initPhoneInfo();
            initDateType();
            initDateRunningType();
            initDateFinishType();
            initDateTypeVideoMap();
            initDateTypeVideoCustomMap();
            // Server URLs are chosen before the startup reports below are sent.
            initServersUrl();


            SharedPreferencesUtils.init(this);
            PluginManager.getInstance().init2(getInstance());

            // RePlugin's onCreate hook, paired with the attachBaseContext, onConfigurationChanged
            // and onTrimMemory forwards in this class.
            RePlugin.App.onCreate();

            // 当前版本与插件版本不兼容且插件已安装时卸载插件
            if (PluginManager.getInstance().getSpConfig2().getString(PluginManager.getInstance().getAppVersionName(this)
                    + "_" + PluginManager.getInstance().getPluginVersion() + "_compatible", "1").equals("0")
                    && PluginManager.getInstance().isPluginInstalled()) {
                // The checked key is "<app version name>_<plugin version>_compatible" in the
                // plugin prefs; a missing key reads as "1", so the plugin is uninstalled only when
                // the stored value is "0" and it is installed.
                RePlugin.uninstall("com.cysaro.plugin");
            }


            // The elapsed startup time in milliseconds is only logged.
            long finishTime = System.currentTimeMillis();
            Logger.d("MyApplication", "" + (finishTime - startTime));

            // oaid
            callFromReflect(this);
            phoneInfo.language = Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            // Three startup reports follow: the config request only when signed in, activation
            // while the first-start flag is true, and OCPA activation until its OK flag is set.
            downloadAppConfiguration();
            uploadActivateData();
            uploadOCPAActivateData();

            // 一键登录 初始化sdk
            this.initShanYanSDK();
        }

        Logger.d("xxx", "当前进程       " + curProcessName);
        // 在主进程或融云推送进程中初始化融云
        if (getApplicationInfo().packageName.equals(curProcessName) || "io.rong.push".equals(curProcessName)) {
            // RongIM is initialised in both the main process and the "io.rong.push" process.
            RongIM.init(this, "YOUR_RONG_APP_KEY", true);

            /**
             * 用自定义扩展模块替换默认扩展模块
             */
            IExtensionModule defaultModule = null;
            // The first DefaultExtensionModule found is swapped for CustomExtensionModule; when
            // none is present, no custom module is registered.
            List<IExtensionModule> moduleList = RongExtensionManager.getInstance().getExtensionModules();
            if (moduleList != null) {
                for (IExtensionModule module : moduleList) {
                    if (module instanceof DefaultExtensionModule) {
                        defaultModule = module;
                        break;
                    }
                }
                if (defaultModule != null) {
                    RongExtensionManager.getInstance().unregisterExtensionModule(defaultModule);
                    RongExtensionManager.getInstance().registerExtensionModule(new CustomExtensionModule());
                }
            }
            // 已登录则连接融云服务器
            if (user != null) {
                Logger.d("调用连接", "调用连接");
                // user is restored only in the main process, so the push process never connects
                // here.
                concet();
            }
        }

        // Runs in every process, including ones that skipped both blocks above.
        ChatCacheHelper.initialize(this);

        CrashHandler exceptionContent = CrashHandler.getInstance(this);
        // The crash handler is installed last, after all other startup work in this method.
        exceptionContent.init();
    }

    /**
     * A lighter set-up that uses the app key from PluginManager, turns on attached user info and
     * registers two message types; it installs no listeners, and any exception is printed and
     * swallowed.
     */
    public static void initRongIM(Context context) {
        try {
            Context applicationContext = context.getApplicationContext();
            PluginManager.getInstance();
            String key = PluginManager.getRongAppKey(applicationContext);

            RongIM.init(applicationContext, key);

            RongIM.getInstance().setMessageAttachedUserInfo(true);
            RongIM.registerMessageType(CallMessage.class);
            RongIM.registerMessageType(VideoCallEndMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwarded so RePlugin sees configuration changes as well.
        RePlugin.App.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        RePlugin.App.onTrimMemory(level);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install comes right after super and before the chat-cache and RePlugin calls,
        // so classes from secondary dex files are available to them.
        MultiDex.install(this);
        // Runs before onCreate, so the chat cache is cleared at the start of each process.
        ChatCacheHelper.clearCache(base);
        RePlugin.App.attachBaseContext(this);
    }

    /**
     * Matches this pid against the running processes; returns null when the ActivityManager is
     * missing or no entry matches.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // System.gc is only a request; the runtime may ignore it.
        System.gc();
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserPhotoURL() {
        return userPhotoURL;
    }

    public void setUserPhotoURL(String userPhotoURL) {
        this.userPhotoURL = userPhotoURL;
    }

    /**
     * Stores the shorter side as width and the longer as height, so the values read as portrait in
     * any orientation; a 1920x1080 landscape display gives width 1080 and height 1920.
     */
    private void initPhoneInfo() {
        DisplayInfo displayInfo = new DisplayInfo();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        displayInfo.density = metrics.density;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = windowManager.getDefaultDisplay().getWidth();
        int height = windowManager.getDefaultDisplay().getHeight();
        if (width < height) {
            displayInfo.width = width;
            displayInfo.height = height;
        } else {
            displayInfo.width = height;
            displayInfo.height = width;
        }
        Logger.d("", "width:" + width + "  height:" + height + "  " + metrics.density);

        displayInfo.dpi = BitmapUtils.getDpi();
        phoneInfo = displayInfo;
    }

    /**
     * Returns the SDK's init result code, which onCreate does not use. The listener may fire after
     * onCreate returns; when support is reported, each non-empty id overwrites a field of
     * phoneInfo and an empty one leaves it unchanged. A null supplier returns quietly and an
     * unsupported device only logs.
     */
    private int callFromReflect(Context context) {
        return MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void OnSupport(boolean isSupport, IdSupplier _supplier) {
                if (isSupport) {
                    if (_supplier == null) {
                        return;
                    }
                    try {
                        if (_supplier.isSupported()) {
                            //OAID
                            String oaid = _supplier.getOAID();
                            String vaid = _supplier.getVAID();
                            String aaid = _supplier.getAAID();
                            if (!oaid.isEmpty()) {
                                Logger.d("OnSupport ->MdidSdk OAID = ", oaid);
                                MyApplication.phoneInfo.imei = oaid;
                            }
                            if (!vaid.isEmpty()) {
                                Logger.d("OnSupport ->MdidSdk VAID = ", vaid);
                                MyApplication.phoneInfo.osVersion = vaid;
                            }
                            if (!aaid.isEmpty()) {
                                Logger.d("OnSupport ->MdidSdk AAID = ", aaid);
                                MyApplication.phoneInfo.channel = aaid;
                            }
                        } else {
                            Logger.d("OnSupport ->MdidSdk", "不支持设备");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Logger.d("OnSupport ->MdidSdk", "不支持设备");
                }
            }
        });
    }

    /**
     * Concatenates brand, manufacturer and serial with no separator and returns the result of
     * EncryptUtils.encrypt.
     */
    public static String readDeviceId() {
        String deviceId = Build.BRAND + Build.MANUFACTURER + Build.SERIAL;
        return EncryptUtils.encrypt(deviceId);
    }


    /**
     * Parses assets/cities.txt shaped as {"data":[{"name":..., "cities":[...]}]} into province
     * name to city list. The result is cached; on any failure an empty map is cached instead, and
     * a province without "cities" throws inside the loop, so the whole map comes out empty.
     */
    public static HashMap<String, String[]> getCitiesMap() {
        if (citiesMap != null)
            return citiesMap;
        try {
            HashMap<String, String[]> map;
            String text = StreamUtils.readString(getInstance().getAssets().open("cities.txt"));
            JSONObject jsonObject = new JSONObject(text);
            map = new HashMap<>();
            JSONArray dataArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject province = dataArray.optJSONObject(i);
                JSONArray cityArray = province.optJSONArray("cities");
                String[] cities = new String[cityArray.length()];
                for (int j = 0; j < cityArray.length(); j++) {
                    cities[j] = cityArray.optString(j);
                }
                // A repeated province name overwrites the earlier entry.
                map.put(province.optString("name"), cities);
            }
            citiesMap = map;
        } catch (Exception e) {
            Logger.d("hhyy", "gg");
            citiesMap = new HashMap<>();
        }
        return citiesMap;
    }

    /**
     * Same parsing as getCitiesMap() for any asset file, but nothing is cached here; each call
     * reads the file again and a failure returns a new empty map.
     */
    public static HashMap<String, String[]> getCitiesMap(String cityName) {
        try {
            HashMap<String, String[]> map;
            String text = StreamUtils.readString(getInstance().getAssets().open(cityName));
            JSONObject jsonObject = new JSONObject(text);
            map = new HashMap<>();
            JSONArray dataArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject province = dataArray.optJSONObject(i);
                JSONArray cityArray = province.optJSONArray("cities");
                String[] cities = new String[cityArray.length()];
                for (int j = 0; j < cityArray.length(); j++) {
                    cities[j] = cityArray.optString(j);
                }
                map.put(province.optString("name"), cities);
            }

            return map;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * 加载本地位置信息
     *
     * @param fileName assets 中的文件名
     * @return 省份到经纬度的映射，读取失败时为空表
     */
    public static HashMap<String, String[]> getLocalLocationMap(String fileName) {
        // Entries are read from "province" and "longi_latitude" instead of "name" and "cities";
        // each value keeps the array order of the file.
        try {
            HashMap<String, String[]> map;
            String text = StreamUtils.readString(getInstance().getAssets().open(fileName));
            JSONObject jsonObject = new JSONObject(text);
            map = new HashMap<>();
            JSONArray dataArray = jsonObject.optJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject locationInfo = dataArray.optJSONObject(i);
                JSONArray locationArray = locationInfo.optJSONArray("longi_latitude");
                String[] location = new String[locationArray.length()];
                for (int j = 0; j < locationArray.length(); j++) {
                    location[j] = locationArray.optString(j);
                }
                map.put(locationInfo.optString("province"), location);
            }
            return map;
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    // 初始化约会类型
    private void initDateType() {
        // Keys are indexes into dateType; they run from 0 to 17 with no entry for 12, so a lookup
        // for index 12 returns null.
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(0, R.drawable.icon_custom);
        map.put(1, R.drawable.icon_dining);
        map.put(2, R.drawable.icon_movie);
        map.put(3, R.drawable.icon_ktv);
        map.put(4, R.drawable.icon_sport);
        map.put(5, R.drawable.icon_game);
        map.put(6, R.drawable.icon_bar);
        map.put(7, R.drawable.icon_travel);
        map.put(8, R.drawable.icon_savor);
        map.put(9, R.drawable.icon_show);
        map.put(10, R.drawable.icon_study);
        map.put(11, R.drawable.icon_skill);

        map.put(13, R.drawable.icon_shopping);
        map.put(14, R.drawable.icon_play);
        map.put(15, R.drawable.icon_holiday);
        map.put(16, R.drawable.icon_beauty_health);
        map.put(17, R.drawable.icon_adventure);
        dateTypeMap = map;
    }

    /**
     * 初始化进行中约会的类型图标
     */
    private void initDateRunningType() {
        // Same keys and icons as dateTypeMap, kept as a separate map.
        HashMap<Integer, Integer> mapRunning = new HashMap<Integer, Integer>();
        mapRunning.put(0, R.drawable.icon_custom);
        mapRunning.put(1, R.drawable.icon_dining);
        mapRunning.put(2, R.drawable.icon_movie);
        mapRunning.put(3, R.drawable.icon_ktv);
        mapRunning.put(4, R.drawable.icon_sport);
        mapRunning.put(5, R.drawable.icon_game);
        mapRunning.put(6, R.drawable.icon_bar);
        mapRunning.put(7, R.drawable.icon_travel);
        mapRunning.put(8, R.drawable.icon_savor);
        mapRunning.put(9, R.drawable.icon_show);
        mapRunning.put(10, R.drawable.icon_study);
        mapRunning.put(11, R.drawable.icon_skill);

        mapRunning.put(13, R.drawable.icon_shopping);
        mapRunning.put(14, R.drawable.icon_play);
        mapRunning.put(15, R.drawable.icon_holiday);
        mapRunning.put(16, R.drawable.icon_beauty_health);
        mapRunning.put(17, R.drawable.icon_adventure);
        dateTypeRunningMap = mapRunning;
    }

    /**
     * 初始化约会结束之后的大图标
     */
    private void initDateFinishType() {
        // Keys 0 to 11 use the pressed button icons and 13 to 17 use the state icons; key 12 is
        // absent here too.
        HashMap<Integer, Integer> mapRunning = new HashMap<Integer, Integer>();
        mapRunning.put(0, R.drawable.btn_class_icon_custom_pressed);
        mapRunning.put(1, R.drawable.btn_class_icon_dining_pressed);
        mapRunning.put(2, R.drawable.btn_class_icon_movie_pressed);
        mapRunning.put(3, R.drawable.btn_class_icon_ktv_pressed);
        mapRunning.put(4, R.drawable.btn_class_icon_sport_pressed);
        mapRunning.put(5, R.drawable.btn_class_icon_game_pressed);
        mapRunning.put(6, R.drawable.btn_class_icon_bar_pressed);
        mapRunning.put(7, R.drawable.btn_class_icon_travel_pressed);
        mapRunning.put(8, R.drawable.btn_class_icon_savor_pressed);
        mapRunning.put(9, R.drawable.btn_class_icon_show_pressed);
        mapRunning.put(10, R.drawable.btn_class_icon_study_pressed);
        mapRunning.put(11, R.drawable.btn_class_icon_skill_pressed);
        mapRunning.put(13, R.drawable.icon_state_date_shopping);
        mapRunning.put(14, R.drawable.icon_state_date_play);
        mapRunning.put(15, R.drawable.icon_state_date_holiday);
        mapRunning.put(16, R.drawable.icon_state_date_beauty_health);
        mapRunning.put(17, R.drawable.icon_state_date_adventure);
        dateTypefinishMap = mapRunning;
    }

    /**
     * 初始化视频分类素材图片
     */
    private void initDateTypeVideoMap() {
        // Same key set as dateTypeMap, pointing at pictures rather than icons.
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(0, R.drawable.pic_custom1);
        map.put(1, R.drawable.pic_dining);
        map.put(2, R.drawable.pic_movie);
        map.put(3, R.drawable.pic_ktv);
        map.put(4, R.drawable.pic_sport);
        map.put(5, R.drawable.pic_game);
        map.put(6, R.drawable.pic_bar);
        map.put(7, R.drawable.pic_travel);
        map.put(8, R.drawable.pic_savor);
        map.put(9, R.drawable.pic_show);
        map.put(10, R.drawable.pic_study);
        map.put(11, R.drawable.pic_skill);

        map.put(13, R.drawable.pic_shopping);
        map.put(14, R.drawable.pic_play);
        map.put(15, R.drawable.pic_holiday);
        map.put(16, R.drawable.pic_beauty_health);
        map.put(17, R.drawable.pic_adventure);
        dateTypeVideoMap = map;
    }

    private void initDateTypeVideoCustomMap() {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        map.put(0, R.drawable.pic_custom1);
        map.put(1, R.drawable.pic_custom2);
        map.put(2, R.drawable.pic_custom3);
        dateTypeVideoCustomMap = map;
    }

    /**
     * 服务器域名地址初始化
     */
    private void initServersUrl() {
        // 获取备用服务器域名地址
        String reservedServerUrl = ServerUrlChecker.getReservedServerUrl();
        String reservedBConcernUrl = ServerUrlChecker.getReservedBuriedPointUrl();
        // A non-empty reserved URL replaces the base URL before the constants object is rebuilt;
        // an empty value keeps the defaults, and checkServers runs either way.
        if (!TextUtils.isEmpty(reservedServerUrl)) {
            AppConstants.serverUrl = reservedServerUrl;
            AppConstants.instance = new AppConstants(); // 重新初始化AppConstants中的常量
        }
        if (!TextUtils.isEmpty(reservedBConcernUrl)) {
            ServerConfig.baseUrl = reservedBConcernUrl;
            ServerConfig.instance = new ServerConfig(); // 重新初始化ServerConfig中的常量
        }
        // 执行检测服务器地址
        ServerUrlChecker.checkServers();
    }

    // 当APP启动的时候，发送广播获取APP配置的数据
    public void downloadAppConfiguration() {
        // Needs a signed-in user; the request goes out as an explicit broadcast to Receiver with
        // this action.
        if (user == null) {
            return;
        }
        Intent intent = new Intent(MyApplication.getInstance(), Receiver.class);
        intent.setAction("startDataConfigService");
        MyApplication.getInstance().sendBroadcast(intent);
        Logger.d("xxx", "应用启动  发送请求运营配置数据广播");
    }

    // 当APP启动的时候，发送广播记录下载激活数据
    public void uploadActivateData() {
        // The first-start flag defaults to true and is not cleared here, so the report repeats on
        // each start until the flag is set to false.
        if (SharedPrefsUtil.loadAppBooleanOr("isFirstStartUp", true)) {
            Intent intent = new Intent(MyApplication.getInstance(), Receiver.class);
            intent.setAction("startAppActivateService");
            MyApplication.getInstance().sendBroadcast(intent);
            Logger.d("xxx", "应用启动  发送记录下载激活数据接口");
        }
    }

    // 上报OCPA的激活数据
    public void uploadOCPAActivateData() {
        // Runs on each start until "isOCPAActivateOK" becomes true; this method never sets it.
        if (!SharedPrefsUtil.loadAppBooleanOr("isOCPAActivateOK", false)) {
            // 直接开启上报统计服务去上报激活事件
            Intent serverIntent = new Intent(this, MyBackService.class);
            serverIntent.setAction("frame.analytics.service.MyBackService.OCPAConversion");
            serverIntent.putExtra("conversionType", "MOBILEAPP_ACTIVITE");
            startService(serverIntent);
        }
    }

    // 初始化一键登录SDK
    private void initShanYanSDK() {
        // The init result is only logged; a failure does not stop startup.
        OneKeyLoginManager.getInstance().init(MyApplication.this.getApplicationContext(), "YOUR_SHANYAN_APP_ID", new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                Log.e("OneKeyLoginManager", "初始化code=" + code + "result==" + result);
            }
        });
    }

    /**
     * 获取版本号，获取失败时返回100
     */
    public int getVersionCode() {
        // Any lookup failure returns 100 instead of throwing.
        try {
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return 100;
        }
    }

    /**
     * 获取版本名称
     *
     * @return 版本名称，获取失败时为空字符串
     */
    public String getVersionName() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Activities queued here are finished together by removeToClear.
     */
    public static void addToClear(Activity acy) {
        clearAcys.add(acy);
    }

    public static void removeToClear() {
        // Drains the list like closeAll, finishing only activities not already finishing.
        while (clearAcys.size() != 0) {
            Activity a = clearAcys.poll();
            if (!a.isFinishing()) {
                a.finish();
            }
        }
    }

    public static void cancleAccount() {
        // Only a non-empty value is reset, so an empty string stays empty while "123" becomes
        // null.
        if (!TextUtils.isEmpty(becauseWhoUserId)) {
            becauseWhoUserId = null;
        }
    }

    /**
     * Exposes the HostCommUtils singleton through the application object.
     */
    public HostCommUtils getHostCommUtils() {
        return HostCommUtils.getInstance();
    }
}
