/*
 * Drives the home feed screen: on first view creation it shows a cached Home object, then requests
 * page 1 from the server and fills a notice header, a topic list and a DynamicAdapter-backed
 * HomeListView. A single Handler is the hub for user actions. It is also given to the hosting
 * HomeActivity and to the adapter, and it handles Ad and DateTheme messages, opening dynamic
 * details, greetings, likes and the banner auto-advance loop. Network replies arrive in onResponse
 * keyed by request code: 114 for the first page, 115 for later pages and 118 for greeting info.
 * The fields home, dynamicList, currentDynamic and greet carry state from a request to its reply.
 * For app-download ads it either launches the installed package, installs an APK already in the
 * public Downloads folder, or starts a download.
 */
package cn.pelderix.meetoftuhao.module.base.b;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Ad;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.Home;
import cn.pelderix.meetoftuhao.bean.HomeDynamicList;
import cn.pelderix.meetoftuhao.bean.Topic;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.fragment.BaseFragment;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.base.activity.HomeActivity;
import cn.pelderix.meetoftuhao.module.base.adapter.DynamicAdapter;
import cn.pelderix.meetoftuhao.module.base.params.ChatCacheHelper;
import cn.pelderix.meetoftuhao.module.base.params.HomeResponseListener;
import cn.pelderix.meetoftuhao.module.base.view.internal.HomeListView;
import cn.pelderix.meetoftuhao.module.base.view.internal.PLA_AbsListView;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.date.activity.SingleThemeActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicDetailActivity;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;
import cn.pelderix.meetoftuhao.module.dynamic.bean.MultiPictureBean;
import cn.pelderix.meetoftuhao.module.mall.activity.MallDetailActivity;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.module.pay.view.ExitDialog;
import cn.pelderix.meetoftuhao.module.setting.FeedBackActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.ApkUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.ImageUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import frame.analytics.AppEventTracker;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Overrides onResponse, onRetryResponse and onRequestError so that requests sent with getSelf()
 * report back here by request code.
 */
public class HomeFragment extends BaseFragment implements
        HomeResponseListener {
    /**
     * Home topics minus a leading banner topic; rebuilt by updateTopics on every load.
     */
    private List<Topic> topics;
    private TextView checkHintView;
    private ViewPager bannerPager;
    /**
     * Screen metrics taken from MyApplication in initHeaderViews; updateTopics reads its width
     * when the first topic carries a banner.
     */
    private DisplayInfo phoneInfo;
    private ImageView backTopView;
    private RelativeLayout videoLayout;
    private SimpleDraweeView videoView;
    private DynamicAdapter adapter;
    private HomeListView listView;
    private TextView noticeText;
    private LinearLayout noticeLayout;
    /**
     * Set true in onCreateView just before loadData2, so the delayed first-page request in
     * loadData2 is only posted once the list, adapter and header exist.
     */
    private boolean viewInited;
    private HomeActivity homeActivity;
    /**
     * Becomes true in loadData2 when the cache returned a Home.
     */
    private boolean hasCache;
    /**
     * Inflated once and reused when onCreateView runs again, so the list, adapter and header keep
     * their state across view recreation.
     */
    private View rootView;

    /**
     * Stays -1 unless the "fragment_index" argument written by newInstance is present.
     */
    private int fragmentIndex = -1;

    private CacheStore<Home> homeCache;
    /**
     * loadData2 replaces this with the cache result, which may be null. The 114 branch of
     * onResponse reads this field rather than parsing the reply itself, so it relies on
     * onRetryResponse having stored the parsed Home.
     */
    private Home home = new Home();
    private TextView emptyTextView;

    /**
     * The host activity, cast in onAttach; a successful first-page reply calls onTabSelected(1) on
     * it.
     */
    private HomeTabListener tabListener;

    /**
     * Callback the hosting activity must implement; onAttach throws ClassCastException if it does
     * not.
     */
    public static interface HomeTabListener {
        public void onTabSelected(int position);
    }

    /**
     * Request code for the detail screen started from message 701; onActivityResult only acts on
     * results carrying this code.
     */
    private final int detailRequestCode = 201;
    /**
     * Position in dynamicList saved by message 701 and read again in onActivityResult to update
     * that same item.
     */
    private int clickedPosition;

    /**
     * onResume restarts the banner timer only when this is true.
     */
    private boolean autoScrolling = false;
    /**
     * Message code for banner auto-advance: the handler re-posts it every 5000 ms, and onStop
     * removes pending copies to end the loop.
     */
    private final int bannerMessageWhat = 35;
    /**
     * The item targeted by the greeting flow (703, reply 118, then 704) and the like flow (705).
     * It is set before the request so that the reply handling knows which item to change.
     */
    private Dynamic currentDynamic;
    /**
     * Parsed greeting from reply 118; message 704 reads its next step after the text message has
     * been sent.
     */
    private Greet greet;
    private ConcurrentHashMap<String, Object> conversationInfo;
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment. The adapter and the host activity post messages here too.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {
            // The type of msg.obj depends on msg.what: Ad for 33, DateTheme for 34, an Integer
            // position for 701 and 703, a Long id for 702, and a Dynamic (with arg1 holding a
            // position) for 705.
            switch (msg.what) {
                // 广告
                case 33:
                    Ad ad = (Ad) msg.obj;
                    Logger.d("广告类型", ad.getType() + "");
                    // An ad type that has no case falls through with no action.
                    switch (ad.getType()) {
                        case 2:
                            // The numeric tag is parsed with Long.valueOf, which throws
                            // NumberFormatException for non-numeric text. The id and the page tag
                            // go through SharedPrefsUtil rather than intent extras before the
                            // activity starts.
                            SharedPrefsUtil.saveAppLong("appointmentID", Long.valueOf(ad.getTag()));
                            SharedPrefsUtil.saveAppString("pageTag", "Home");
                            startActivityClearTop(DetailTestActivitiy.class);
                            break;
                        // 跳转到商品详情
                        case 3:
                            // The mall target is placed on MyApplication before MallDetailActivity
                            // opens, instead of being passed as an extra.
                            MyApplication.setJumpMall(new JumpMall(3, "", Long.valueOf(ad.getTag())));
                            Navigator.open(getActivity(), MallDetailActivity.class);
                            break;
                        // 跳转到指定web页面
                        case 6:
                            startActivityWithExtraPlain(EmbedHtmlActivity.class, "html", ad.getTag());
                            break;
                        // 打开外部链接
                        case 7:
                            // Parsing the tag and starting the activity sit inside the try, so a
                            // link that no installed activity can open is swallowed without a
                            // crash.
                            try {
                                Uri uri = Uri.parse(ad.getTag());
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        uri);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } catch (Exception e){
                            }
                            break;
                        // 跳转到发送反馈页面
                        case 8:
                            openActivity(FeedBackActivity.class);
                            break;
                        // 主题约会首页
                        case 9:
                            startActivityWithFlag(DateThemeListActivity.class);
                            break;
                        // 投票主题详情
                        case 10:
                            // An empty tag leaves the tap without effect.
                            if (!TextUtils.isEmpty(ad.getTag())) {
                                Navigator.open(getActivity(),
                                        SingleThemeActivity.class,
                                        "theme_id", ad.getTag());
                            }
                            break;
                        // 约会主题详情
                        case 11:
                            if (!TextUtils.isEmpty(ad.getTag())) {
                                Navigator.open(getActivity(),
                                        DateThemeDetailActivity.class,
                                        "theme_id", ad.getTag());
                            }
                            break;
                        // 动态详情
                        case 12:
                        case 13:
                            // With no logged-in user, it opens HomeActivity with goBackOnlyFinish
                            // and returns from handleMessage, skipping the rest of this message.
                            if (MyApplication.user == null) {
                                Navigator.open(getActivity(), HomeActivity.class,
                                        "goBackOnlyFinish", true);
                                return;
                            }
                            // Builds a stub Dynamic holding only the parsed id; the detail screen
                            // gets a one-element list and position 0.
                            Dynamic dynamic = new Dynamic();
                            dynamic.setDynamicId(Long.parseLong(ad.getTag()));
                            Intent intent = new Intent(getActivity(),
                                    DynamicDetailActivity.class);
                            List<Dynamic> dynamics = new ArrayList<>();
                            dynamics.add(dynamic);
                            intent.putExtra("dynamic", (Serializable) dynamics);
                            intent.putExtra("p", 0);
                            startActivity(intent);
                            break;
                        // 跳转动态话题
                        case 14:
                            // Topic id and topic text are handed to DynamicTopicActivity through
                            // shared preferences.
                            SharedPrefsUtil.saveAppLong("newhome_topicsId", Long.parseLong(ad.getTag()));
                            SharedPrefsUtil.saveAppString("newhome_topic_content", ad.getTag2());
                            openActivity(DynamicTopicActivity.class);
                            break;
                        // 购买音频
                        case 16:
                            startActivityWithFlag(RechargeVoiceActivity.class);
                            break;
                        // 下载应用
                        case 18:
                            // tag2 serves as the package name both here and in
                            // downloadOrInstallApp, while tag is the download URL.
                            AppEventTracker.adClick(ad.getTag2());
                            // When ChatCacheHelper reports the flag in tag3, the ad image is shown
                            // in the video dialog, which needs a network connection. Otherwise the
                            // package is launched, installed or downloaded.
                            if (ChatCacheHelper.isFlagSet(ad.getTag3())) {
                                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                                    //显示视频弹窗
                                    showVideoDialog(ad.getImgUrl());
                                } else {
                                    showToast("请检查网络连接，稍后再试");
                                }
                            } else {
                                // 从设备中查找应用,如果有,直接打开应用,没有则下载应用
                                downloadOrInstallApp(ad.getTag2(), ad.getTag());
                            }
                            break;
                    }
                    break;
                case 34:
                    DateTheme dateTheme = (DateTheme) msg.obj;
                    Logger.d("", dateTheme.getName());
                    // Jump type 1 requires a logged-in user and picks the single or detail theme
                    // screen by isSingle(). Type 2 opens the detail screen with no login check.
                    // Other types do nothing.
                    switch (dateTheme.getJumpType()) {
                        case 1:
                            if (MyApplication.user == null) {
                                Navigator.open(getActivity(), HomeActivity.class,
                                        "goBackOnlyFinish", true);
                                return;
                            }
                            if (dateTheme.isSingle()) {
                                Navigator.open(getActivity(),
                                        SingleThemeActivity.class,
                                        "theme_id", "" + dateTheme.getThemeId());
                            } else {
                                Navigator.open(getActivity(),
                                        DateThemeDetailActivity.class,
                                        "theme_id", "" + dateTheme.getThemeId());
                            }
                            break;
                        case 2:
                            Navigator.open(getActivity(),
                                    DateThemeDetailActivity.class,
                                    "theme_id", "" + dateTheme.getThemeId());
                            break;
                    }
                    break;
                case bannerMessageWhat:
                    // 下一张图片
                    bannerPager.setCurrentItem(bannerPager.getCurrentItem() + 1);
                    sendEmptyMessageDelayed(bannerMessageWhat, 5000);
                    break;
                // 查看动态详情
                case 701:
                    if (MyApplication.user == null) {
                        Navigator.open(getActivity(), HomeActivity.class,
                                "goBackOnlyFinish", true);
                        return;
                    }
                    // The Integer position indexes dynamicList, so it must refer to the list the
                    // adapter is currently showing.
                    clickedPosition = (Integer) msg.obj;
                    Dynamic dynamic2 = dynamicList.getDynamics().get(clickedPosition);
                    // The type is raised by one only around the startActivityForResult call and
                    // lowered again afterward. The pictures, however, are replaced for good by a
                    // single picture made from the cover URL and title.
                    dynamic2.setType(dynamic2.getType()+1);
                    ArrayList<MultiPictureBean> multiPictureBeans = new ArrayList<MultiPictureBean>();
                    MultiPictureBean multiPictureBean = new MultiPictureBean();
                    multiPictureBean.setImageUrl(dynamic2.getCoverUrl());
                    multiPictureBean.setTitle(dynamic2.getTitle());
                    multiPictureBeans.add(multiPictureBean);
                    dynamic2.setPictures(multiPictureBeans);
                    List<Dynamic> dynamics = new ArrayList<>();
                    dynamics.add(dynamic2);
                    Intent intent = new Intent(getActivity(),
                            DynamicDetailActivity.class);
                    intent.putExtra("dynamic", (Serializable) dynamics);
                    intent.putExtra("p", clickedPosition);
                    intent.putExtra("from_other", true);
                    startActivityForResult(intent, detailRequestCode);
                    dynamic2.setType(dynamic2.getType()-1);
                    break;
                // 动态详情
                case 702:
                    if (MyApplication.user == null) {
                        Navigator.open(getActivity(), HomeActivity.class,
                                "goBackOnlyFinish", true);
                        return;
                    }
                    // The boxed Long in obj is unboxed by the long cast; any other object type
                    // would throw ClassCastException.
                    long id = (long) msg.obj;
                    Dynamic dynamic = new Dynamic();
                    dynamic.setDynamicId(id);
                    intent = new Intent(getActivity(),
                            DynamicDetailActivity.class);
                    dynamics = new ArrayList<>();
                    dynamics.add(dynamic);
                    intent.putExtra("dynamic", (Serializable) dynamics);
                    intent.putExtra("p", 0);
                    startActivity(intent);
                    break;
                // 打招呼
                case 703:
                    // Records the tapped item as currentDynamic before sendSayHello, because the
                    // 118 reply and message 704 both read it.
                    currentDynamic = dynamicList.getDynamics().get((int) msg.obj);
                    sendSayHello();
                    break;
                case 513:
                    // Picks the toast text according to whether the data config marks comments as
                    // closed.
                    if (MyApplication.dataConfig.isCommentClosed())
                        showToast("评论功能暂未开放");
                    else
                        showToast("评论目前仅开放给会员使用");
                    break;
                // 发送招呼后保存会话关系
                case 704:
                    // Posted through MessageRelationHelper.sendTextMessage after a successful
                    // greeting reply; without a user or a parsed greeting there is nothing to
                    // record.
                    User user = currentDynamic.getUser();
                    if (user == null || greet == null)
                        return;
                    greet.getGreetType();
                    Integer nextStep = greet.getNextStep();
                    // Relation maps are keyed by the user id as a string. A missing map is created
                    // with defaults: "3" for unknown online state, "0" contact state, "2" next
                    // step and "2" sex when the field is null. An existing map is updated through
                    // saveRelation.
                    conversationInfo = MessageRelationHelper
                            .getRelationMap(user.getUserId().longValue() + "");
                    if (conversationInfo == null) {
                        conversationInfo = new ConcurrentHashMap<>();
                        conversationInfo.put("other_user_online", user.getOnlineState() == null ? "3" : user.getOnlineState() + "");
                        conversationInfo.put("contact_state", "0");
                        conversationInfo.put("next_step", nextStep == null ? "2" : nextStep + "");
                        conversationInfo.put("is_active", true);
                        conversationInfo.put("other_user_sex", user.getSex() == null ? "2" : user.getSex() + "");
                        // 保存关系
                        MessageRelationHelper.putRelationMap(user.getUserId().longValue() + "",
                                conversationInfo);
                    } else {
                        MessageRelationHelper.saveRelation(
                                user.getUserId().longValue() + "",
                                null,
                                nextStep == null ? "2" : nextStep + "",
                                true,
                                user.getOnlineState() == null ? "3" : user.getOnlineState() + "",
                                user.getSex() == null ? "2" : user.getSex() + "", null,
                                null, null);
                    }
                    // Marks the relation with this user as type 1.
                    MessageRelationHelper.saveRelationType(user.getUserId().longValue() + "", 1);
                    // Fetches up to two of the latest private messages. If the result is null or
                    // holds at most one message, the conversation is removed. For example, a
                    // single returned message leads to removal, while two keep the conversation.
                    RongIM.getInstance().getLatestMessages(
                            Conversation.ConversationType.PRIVATE,
                            user.getUserId().longValue() + "", 2,
                            new RongIMClient.ResultCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    onLatestMessages((List) o);
                                }

                                public void onLatestMessages(List<io.rong.imlib.model.Message> o) {
                                    if (o == null || o.size() <= 1) {
                                        RongIM.getInstance().removeConversation(
                                                Conversation.ConversationType.PRIVATE,
                                                user.getUserId().longValue() + "", null);
                                    }
                                }

                                @Override
                                public void onError(
                                        RongIMClient.ErrorCode errorCode) {

                                }
                            });
                    break;
                case 705:
                    int position = msg.arg1;
                    currentDynamic = (Dynamic) msg.obj;
                    // Toggles the followed flag, moves the comment count by one in the same
                    // direction, and removes or adds the current user in likeUsers. A new
                    // likeUsers list is created when none exists.
                    if (currentDynamic.getFollowed()) {
                        currentDynamic.setFollowed(false);
                        currentDynamic.setCommentCount(currentDynamic
                                .getCommentCount() - 1);
                        for (int i = 0; i < currentDynamic.getLikeUsers().size(); i++) {
                            if (currentDynamic.getLikeUsers().get(i).getUserId().longValue() == MyApplication
                                    .getUserId_2().longValue()) {
                                currentDynamic.getLikeUsers().remove(i);
                            }
                        }
                    } else {
                        currentDynamic.setFollowed(true);
                        currentDynamic.setCommentCount(currentDynamic
                                .getCommentCount() + 1);
                        User user2 = new User();
                        user2.setUserId(MyApplication.getUserId_2());
                        user2.setAvatar(MyApplication.user.getAvatar());
                        ArrayList<User> users = currentDynamic
                                .getLikeUsers();
                        if (users == null)
                            users = new ArrayList<User>();
                        users.add(user2);
                        currentDynamic.setLikeUsers(users);
                    }
                    // The adapter is refreshed at once, and the server call follows 100 ms later
                    // from the same handler.
                    adapter.notifyDataSetChanged();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Sends 0 when the item is now followed and 1 when it is not, under
                            // request code 113.
                            if (currentDynamic.getFollowed())
                                ApiRequest.likeDynamic(
                                        currentDynamic.getDynamicId(), 0)
                                        .send(getSelf(), 113);
                            else
                                ApiRequest.likeDynamic(
                                        currentDynamic.getDynamicId(), 1)
                                        .send(getSelf(), 113);
                        }
                    }, 100);
                    break;
            }
        }
    };


    /**
     * 下载或安装应用
     */
    private void downloadOrInstallApp(String pkgName, String url) {
        // An installed package is launched and dropped from the white list; no file work is done.
        if (ApkUtils.isAppInstalled(getContext(),pkgName)) {
            ApkUtils.launchApp(getActivity(),pkgName);
            ApkUtils.removeFromWhiteList(pkgName);
        } else {
            // The APK path is Download/<package>.apk in public external storage.
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File apkFile = new File(downloadDir, pkgName + ".apk");
            // Stops here if the package name would place the file anywhere other than directly
            // inside Downloads.
            if (!isDirectChild(downloadDir, apkFile)) {
                return;
            }
            // An existing file that passes isArchiveValid is installed and the package is
            // white-listed. An existing file that fails the check is treated as a download still
            // in progress.
            if (ApkUtils.fileExists(apkFile)) {
                if (ApkUtils.isArchiveValid(getContext(),apkFile.getPath())) {
                    ApkUtils.installApk(getContext(), Uri.fromFile(apkFile));
                    ApkUtils.addToWhiteList(pkgName);
                } else {
                    showToast("应用下载中...");
                }
            } else {
                // With no file present, a download of url into the same file name starts only when
                // a network is available, and the package is white-listed and tracked.
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    ApkUtils.downloadApk(getContext(), url, apkFile.getName());

                    ApkUtils.addToWhiteList(pkgName);
                    //打点，用于统计
                    AppEventTracker.adDownloadRequest(pkgName);
                    showToast("应用开始下载");
                } else {
                    showToast("请检查网络连接，稍后再试");
                }
            }
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symbolic links are resolved first. For example,
     * a package name "a/b" gives Download/a/b.apk, whose parent is Download/a, so the result is
     * false. An IOException while resolving also gives false.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The index is stored in the arguments Bundle, so onCreateView can read it back even after the
     * fragment is recreated.
     */
    public static HomeFragment newInstance(int fragmentIndex) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("fragment_index", fragmentIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the host as HomeActivity, hands it the shared handler so it can post messages here,
     * and requires it to implement HomeTabListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        homeActivity = (HomeActivity) activity;
        homeActivity.setHandler(handler);
        try {
            tabListener = (HomeTabListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Builds the view tree only on the first call. initListView must run before initHeaderViews
     * because it inflates headerView, which initHeaderViews searches. loadData2 comes last because
     * it uses the adapter and the notice views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.yh_base_home_first_frag, container, false);
            Bundle bundle = getArguments();
            if (bundle != null) {
                fragmentIndex = bundle.getInt("fragment_index");
            }
            initListView();
            initHeaderViews();
            viewInited = true;
            loadData2();
        }
        // 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * The BuyVipSuccess flag is cleared as it is read, so a purchase triggers exactly one cache
     * refresh and one list auto-refresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SharedPrefsUtil.loadAppBoolean("BuyVipSuccess")){
            SharedPrefsUtil.saveAppBoolean("BuyVipSuccess", false);
            ChatCacheHelper.refresh(getActivity());
            listView.autoRefresh();
        }
        // Pending banner messages are removed before a new one is posted, so two advance loops
        // cannot run together.
        if (autoScrolling){
            handler.removeMessages(bannerMessageWhat);
            handler.sendEmptyMessageDelayed(bannerMessageWhat, 5000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the banner loop while the fragment is not visible.
        handler.removeMessages(bannerMessageWhat);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressLint("InflateParams")
    private void initListView() {
        listView = (HomeListView) rootView.findViewById(R.id.list);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(true);
        listView.setOnRefreshListener(refreshListener);
        listView.setOnLoadListener(loadMoreListener);
        // The scroll listener is assigned as a field; loadData2 and the 114 reply assign it again
        // after they set the adapter's data.
        listView.scrollListener = scrollListener;
        listView.loadMode = 1;
        // listMode is a static field, so this setting applies to every HomeListView, not only this
        // one.
        HomeListView.listMode = 1;
        // The header is inflated with no parent and handed to the list; initHeaderViews later
        // finds the notice views inside it.
        headerView = getActivity().getLayoutInflater().inflate(R.layout.meet_base_home_header_yk, null);
        listView.setHeaderView(headerView);
        // The adapter gets the shared handler, so item actions come back as 701–705 and 513
        // messages. It starts empty until cached or fetched data arrives.
        adapter = new DynamicAdapter(getActivity(), handler, new ArrayList<>());
        listView.setAdapter(adapter);
    }

    private void showVideoDialog(String url){
        // Confirming registers this fragment with ChatCacheHelper, reveals the video layout with a
        // blurred copy of the ad image, and sets the waiting hint. Cancelling only closes the
        // dialog.
        ExitDialog exitDialog = new ExitDialog(getContext(), 3);
        exitDialog.setExitListener(new ExitDialog.ExitListener() {
            @Override
            public void onCancel() {// 取消按钮
                exitDialog.dismiss();
            }

            @Override
            public void onConfirm() {// 确认按钮
                ChatCacheHelper.registerMarker(getContext(), HomeFragment.this);
                //显示检查视频组件弹出框
                videoLayout.setVisibility(View.VISIBLE);
                // On Android, setting even a null click listener makes the view clickable, so the
                // overlay takes taps that would otherwise reach views beneath it.
                videoLayout.setOnClickListener(null);
                loadPostprocessedImage(videoView, Uri.parse(ImageUrlUtils.getFullUrl(url)));
                checkHintView.setText("正在检查视频组件，请稍侯...");
                exitDialog.dismiss();
            }
        });
        exitDialog.show();
    }

    /**
     * Loads the image into the view with a postprocessor applied to the bitmap.
     *
     * @param draweeView the view to display the image on
     * @param uri        the uri to the bitmap which is to be modified
     */
    public void loadPostprocessedImage(SimpleDraweeView draweeView, Uri uri) {
        // Fresco runs process on the decoded bitmap, and ImageUtils.blur changes it in place with
        // a value of 16 before display. getName labels this postprocessor.
        BasePostprocessor redMeshPostprocessor = new BasePostprocessor() {
            @Override
            public void process(Bitmap bitmap) {
                int cutLength = 16;
                Logger.d("xxx", "process");
                ImageUtils.blur(bitmap, cutLength, true);
            }

            @Override
            public String getName() {
                return "redMeshPostprocessor";
            }
        };
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(redMeshPostprocessor)
                .build();
        // Passing the old controller lets Fresco reuse it when the view already shows an image.
        draweeView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .build());
    }

    private void loadData2() {
        Logger.d("loadDate", "loadDate");

        // The cached Home under "newhome_all" is shown before any network call. A null result also
        // clears the home field, which the click handler checks.
        homeCache = new CacheStore<>();
        home = homeCache.load("newhome_all");
        if (home != null) {
            hasCache = true;
            updateNoticeHeader();
            if (home.getTopics() != null) {
                updateTopics();
            }
            dynamicList = home.getDynamicList();
            if (dynamicList != null && dynamicList.getDynamics() != null) {
                // With cached items on screen, hasMore is false, so load-more asks for the next
                // page instead of reloading page 1.
                hasMore = false;
                adapter.setDynamics(dynamicList.getDynamics());
                listView.scrollListener = scrollListener;
            }
        }

        if (!viewInited)
            return;
        // Requests page 1 with 5 items after 300 ms under code 114; the reply goes through
        // onRetryResponse and then onResponse.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestHomeList(1, 5, 114);
            }
        }, 300);

    }

    private void requestHomeList(int p, int pageSize, int requestCode) {
        ApiRequest.getHomeList(p, pageSize).send(
                getSelf(), requestCode);
    }

    /**
     * On ret 0, parses the reply into home and writes it back to the "newhome_all" cache, which is
     * the copy loadData2 shows on the next start.
     */
    @Override
    public void onRetryResponse(ApiResponse response, int requestCode) {
        JSONObject json = response.getJson();
        switch (requestCode) {
            case 114:
                if (json.optInt("ret") == 0) {
                    home = ResponseParser.parseHome(json);
                    CacheStore.save("newhome_all", home);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        Logger.d("successHC", "successHC");
        JSONObject json = response.getJson();
        switch (requestCode) {
            // 下拉刷新
            case 114:
                emptyTextView.setVisibility(View.GONE);
                listView.finishLoadMore();
                listView.finishRefresh();
                if (json.optInt("ret") == 0) {
                    hasMore = false;
                    tabListener.onTabSelected(1);
                    updateNoticeHeader();
                    updateTopics();
                    dynamicList = home.getDynamicList();
                    adapter.setDynamics(dynamicList.getDynamics());
                    listView.scrollListener = scrollListener;
                    setDynamicIndexes(dynamicList.getDynamics());
                } else
                    showToast(json.optString("msg"));
                break;
            // 加载更多
            case 115:
                listView.finishRefresh();
                if (json.optInt("ret") == 0) {
                    HomeDynamicList homeDynamicList = ResponseParser
                            .parseHome(json).getDynamicList();
                    dynamicList.getDynamics().addAll(homeDynamicList.getDynamics());
                    dynamicList.setCanLoadMore(homeDynamicList.canLoadMore());
                    dynamicList.setPage(homeDynamicList.getPage());
                    adapter.setDynamics(dynamicList.getDynamics());
                    setDynamicIndexes(dynamicList.getDynamics());
                } else
                    showToast(json.optString("msg"));
                break;
            // 打招呼
            case 118:
                // Closes the loading dialog opened by sendSayHello. The parsed greeting is stored
                // before the text message is sent, because message 704, posted after sending,
                // reads it. greetState 0 is then set on the item's user.
                dismissDialog();
                if (json.optInt("ret") == 0) {
                    showToast("打招呼成功");
                    greet = ResponseParser.parseGreet(json);
                    MessageRelationHelper.sendTextMessage(greet.getMessageType(),
                            currentDynamic.getUser().getUserId().longValue() + "", greet.getContent(),
                            handler, 704);
                    AppEventTracker.sayHelloSuccess();
                    currentDynamic.getUser().setGreetState(0);
                    adapter.notifyDataSetChanged();
                } else
                    showToast(json.optString("msg"));
                break;
            default:
                break;
        }
    }

    /**
     * After this pass each Dynamic's index equals its position in the list, starting at 0.
     */
    private void setDynamicIndexes(List<Dynamic> dynamicList2){
        for (int i = 0; i < dynamicList2.size(); i++){
            dynamicList2.get(i).setIndex((long) i);
        }
    }


    /**
     * Starts true, so a load-more before any list is shown reloads page 1 under code 114; it
     * becomes false once cached or fetched items are displayed.
     */
    private boolean hasMore = true;
    /**
     * Pull-to-refresh ends the refresh animation at once and asks for page 1 with 3 items under
     * code 114.
     */
    HomeListView.OnRefreshListener refreshListener = new HomeListView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            Logger.d("onRefresh", "onRefreshonRefresh");
            listView.finishRefresh();
            requestHomeList(1, 3, 114);
        }
    };
    /**
     * Load-more with a network either reloads page 1 (while hasMore is true), shows "no more" when
     * the list cannot load more, or asks for getNextPage() under code 115. Without a network the
     * refresh state is ended and a toast is shown after 500 ms.
     */
    HomeListView.OnLoadListener loadMoreListener = new HomeListView.OnLoadListener() {

        @Override
        public void onLoad() {
            Logger.d("onLoadMore", "onLoadMore");
            listView.finishLoadMore();
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                if (hasMore)
                    requestHomeList(1, 3,
                            114);
                else {
                    if (!dynamicList.canLoadMore()) {
                        showToast("没有更多了");
                        listView.finishRefresh();
                    } else {
                        requestHomeList(dynamicList.getNextPage(), 3,
                                115);
                    }
                }
            } else {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        listView.finishRefresh();
                        showToast("网络不给力，请稍后重试");
                    }
                }, 500);

            }
        }
    };

    private PLA_AbsListView.OnListScrollListener scrollListener = new PLA_AbsListView.OnListScrollListener() {

        @Override
        public void onScroll(PLA_AbsListView view, int firstVisibleItem,
                                   int visibleItemCount, int totalItemCount) {
            // The back-to-top button shows once the first visible position is greater than 1 and
            // hides otherwise.
            if (firstVisibleItem > 1) {
                backTopView.setVisibility(View.VISIBLE);
            } else
                backTopView.setVisibility(View.GONE);
        }

        @Override
        public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

        }
    };

    /**
     * Both loading states are ended before the base class handles the error, so a failed request
     * does not leave the list spinning.
     */
    @Override
    public void onRequestError(int requestCode) {
        listView.finishLoadMore();
        listView.finishRefresh();
        super.onRequestError(requestCode);
    }

    private List<Topic> allTopics = new ArrayList<>();
    /**
     * A first topic with a non-empty banner URL is dropped from topics. For example, 4 topics
     * whose first has a banner leave 3 in topics, while allTopics keeps all 4.
     */
    private void updateTopics() {
        allTopics = home.getTopics();
        List<Topic> ts = new ArrayList<>();
        ts.addAll(allTopics);
        boolean hasBanner = false;
        if (allTopics.size() > 0
                && !TextUtils.isEmpty(allTopics.get(0).getBannerUrl())) {
            ts.remove(0);
            hasBanner = true;
        }
        topics = new ArrayList<>();
        topics.addAll(ts);

        if (hasBanner) {
            // Keeps a 176:718 ratio on the width minus 16 dp. For example, a width of 1080 with
            // dpToPx(16) giving 48 yields 1032 × 176 / 718 = 252 after integer division.
            int bannerViewHeight = (phoneInfo.width - phoneInfo.dpToPx(16)) * 176 / 718;
        }
    }

    private void updateNoticeHeader() {

        Logger.d("afterLoadHeader", "afterLoadHeader");
        // Assumes home.getNotice() is non-null. Empty content hides the notice bar.
        if (!TextUtils.isEmpty(home.getNotice().getContent())) {
            noticeText.setText(home.getNotice().getContent());
            noticeLayout.setVisibility(View.VISIBLE);

            // 滚动控件
            noticeText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            // 无限循环
            noticeText.setMarqueeRepeatLimit(-1);
            // A marquee only scrolls while the TextView is selected, which is why focusability and
            // selection are set here.
            noticeText.setFocusable(true);
            noticeText.setFocusableInTouchMode(true);
            noticeText.setSelected(true);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }
    }

    private View headerView;
    /**
     * Must run after initListView, since the notice views live inside headerView. phoneInfo is set
     * here before any call to updateTopics.
     */
    private void initHeaderViews() {
        backTopView = (ImageView) rootView.findViewById(R.id.yh_newhome_back_top_iv);
        emptyTextView = (TextView) rootView.findViewById(R.id.yh_newhome_null_tx);
        noticeText = (TextView) headerView.findViewById(R.id.yh_home_header_notice_tx);
        noticeLayout = (LinearLayout) headerView.findViewById(R.id.yh_home_header_notice_ll);
        noticeLayout.setOnClickListener(clickListener);

        phoneInfo = MyApplication.phoneInfo;
        // 回到顶部
        backTopView.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // A notice with jump type 1 opens its URL in EmbedHtmlActivity with a notice
                // title, and type 2 does nothing. Any other type, or a missing home or notice,
                // opens the VIP page unless the data config hides VIP. A null config counts as not
                // hidden.
                case R.id.yh_home_header_notice_ll:
                    if (home != null && home.getNotice() != null) {

                        // 直接跳网页
                        if (home.getNotice().getJumpType() == 1) {
                            startActivityWithTwoExtras(EmbedHtmlActivity.class,
                                    "html", home.getNotice().getUrl(), "title", "公告");
                            return;
                        }

                        if (home.getNotice().getJumpType() == 2) {
                            return;
                        }
                    }
                    if (MyApplication.dataConfig == null || !MyApplication.dataConfig.isVipHidden()) {
                        startActivityWithExtraPlain(VipActivity.class, "is_show_free_desc", "no");
                    }
                    break;
                case R.id.yh_newhome_back_top_iv:
                    // canClick(500L) limits how often the button can act. Scrolling is stopped
                    // before jumping to position 0.
                    if (ImageUrlUtils.canClick(500L)) {
                        ImageUrlUtils.stopScroll(listView);
                        listView.scrollToPosition(0, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 动态
     */
    private HomeDynamicList dynamicList = new HomeDynamicList();

    /**
     * Without a user on the current item no request is made. Otherwise a loading dialog is shown,
     * to be closed in the 118 branch of onResponse, and the user's id, sex and user type are sent
     * with request code 118.
     */
    protected void sendSayHello() {
        if (currentDynamic.getUser() == null)
            return;
        showLoadingDialog(null);
        ApiRequest
                .getSayHelloInfo(currentDynamic.getUser().getUserId().longValue() + "",
                        currentDynamic.getUser().getSex().intValue() + "",
                        currentDynamic.getUser().getUserType().intValue())
                .send(getSelf(),
                        118,
                        "obtain_sayHello_info");
    }

    /**
     * Only an OK result from the detail screen opened by message 701 counts. It clears the greet
     * state on the clicked item's user and hands the list to the adapter again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d("DynamicDetailActivityonActivityResult", "onActivityResult" +requestCode+"....."+resultCode);
        if (resultCode == Activity.RESULT_OK && requestCode == detailRequestCode) {
            Logger.d("RESULT_OKREQUEST_CODE", "++++++++++++++");
            dynamicList.getDynamics().get(clickedPosition).getUser().setGreetState(0);
            adapter.setDynamics(dynamicList.getDynamics());
        }
    }

    /**
     * Left empty; loading starts from onCreateView through loadData2 instead.
     */
    @Override
    protected void loadData() {
    }

}
