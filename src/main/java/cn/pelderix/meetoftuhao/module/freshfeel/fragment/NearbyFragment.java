/*
 * Shows nearby users one per page in a swipeable pager, and lets the viewer greet, voice-call or
 * open the profile of each one. On first creation the fragment reads a cached page list on a
 * background thread and hands it to a message handler, which displays it and then asks the server
 * for the first page; later pages are requested as the viewer nears the end of the pager. Server
 * replies arrive in onResponse by request code and update the shared userPageList, pageIndex and
 * loadingMore state that the adapter and paging logic read. Button taps inside pages are posted as
 * messages to the same handler, which checks login and then starts the greeting, payment-dialog or
 * profile flow. Shared-preference flags plus a saved list position carry "greeted" and "agreed"
 * states across screens, so onResume can mark the right row.
 */
package cn.pelderix.meetoftuhao.module.freshfeel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.agoracall.activity.ChatSingleCallActivity;
import cn.pelderix.meetoftuhao.module.agoracall.helper.AgoraCallHelper;
import cn.pelderix.meetoftuhao.module.agoracall.service.SignalingService;
import cn.pelderix.meetoftuhao.module.date.activity.HeadImageDetailActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.view.ISwipeRefreshLayout;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.pay.view.PayDialog;
import cn.pelderix.meetoftuhao.module.user.activity.LoginEnterActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.analytics.AppEventTracker;
import frame.base.BaseFragment;
import frame.base.RetryThread;
import frame.base.bean.PageList;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.listener.ClickDelegate;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Acts as its own page-change listener, for prefetching, and its own pull-to-refresh listener, for
 * reloading page one.
 */
public class NearbyFragment extends BaseFragment implements ViewPager.OnPageChangeListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Inflated only once; later onCreateView calls return the same tree, so loaded pages and
     * listeners survive view recreation.
     */
    private View rootView;
    private ViewPager viewPager;
    private NearbyPagerAdapter adapter;
    private ISwipeRefreshLayout swipeRefreshLayout;
    private TextView onlineNumberText;

    /**
     * Single data source for the adapter. It is null until the cache or the first page arrives,
     * replaced by each first-page response and appended to by each more-pages response.
     */
    private PageList<User> userPageList;
    /**
     * Non-null as initialized here, so initData takes the cache-first path.
     */
    private String cacheKey = "nearby_city";
    /**
     * Zero means the next requestList call loads page one with the refresh spinner. After each
     * successful response it holds the next page index taken from the list title, or a fallback.
     */
    private int pageIndex;
    /**
     * Set when a next-page request is sent and cleared on its response or error, so at most one
     * such request is in flight.
     */
    private boolean loadingMore; // 标记是否正在加载更多
    /**
     * Latest relation map for selectedUser. The say-hello click reads it and the greeting callback
     * refills it.
     */
    private ConcurrentHashMap<String, Object> contactStateMap;
    /**
     * Time of the last accepted say-hello tap, used for a 1500 ms debounce separate from
     * isRapidRepeat.
     */
    private long lastClickTime = 0;
    /**
     * Adapter position of the last call or say-hello tap; -1 until the first tap. After a
     * successful greeting it is saved to preferences so the refresh message can find the row.
     */
    private int clickedPosition = -1;
    /**
     * Read later by callUser, sendGreeting and the call response, so it must still point at the
     * tapped user when those run.
     */
    private User selectedUser; // 被声音/感兴趣的人
    /**
     * Parsed from a successful call response and handed to the call screen.
     */
    private Agora agoraInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before initData, because initData sets the adapter on the viewPager
        // found there.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.yh_nearby_viewpager, null);
            initViews();
            initData();
        }
        // A view can have only one parent, so the cached root is detached from its old container
        // before the framework adds it again; otherwise adding it would throw
        // IllegalStateException.
        if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        // Flags written by greeting and date actions are checked on every return to this screen.
        // "agree" wins when both are set, and the handler then updates the row at the saved
        // position and clears the matching flag.
        super.onResume();
        boolean isSayHello = SharedPrefsUtil.loadAppBooleanOr("fresh_feel_is_say_hello_op", false);
        boolean isAgree = SharedPrefsUtil.loadAppBooleanOr("fresh_feel_click_agree_date_op", false);
        if (isAgree) {
            handler.obtainMessage(REFRESH_SAY_HELLO_DATE_BUTTON_STATE, "agree").sendToTarget();
        } else if (isSayHello) {
            handler.obtainMessage(REFRESH_SAY_HELLO_DATE_BUTTON_STATE, "sayhello").sendToTarget();
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The adapter is attached before the cache read starts, so GET_CACHE can safely call
        // notifyDataSetChanged.
        adapter = new NearbyPagerAdapter();
        viewPager.setAdapter(adapter);

        if (this.cacheKey != null) {
            // The cache read runs off the main thread; the result goes back through the handler so
            // that view updates run on the handler's thread.
            new RetryThread() {
                @Override
                public void run() {
                    PageList<User> pageList = (PageList<User>) new CacheStore<>().read(cacheKey);
                    handler.obtainMessage(GET_CACHE, pageList).sendToTarget();
                }
            }.dispatch(this, "getCache");
        } else {
            // Reached only without a cache key; it loads from the network directly when a
            // connection exists, else shows a toast.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                requestList();
            } else {
                Logger.d("cccccccccccccccccccc", "cccccccccccccccccc");
                showCenterToast("无网络连接");
            }
        }
    }

    /**
     * 请求列表数据
     */
    private void requestList() {
        // Requests users of the opposite sex, and 2 when the viewer is logged out or their sex is
        // neither 0 nor 1. Example: viewer sex 1 gives targetGender 0; no logged-in user gives 2.
        Integer myGender = MyApplication.user == null ? 2 : MyApplication.user.getSex().intValue();
        final Integer targetGender;
        if (myGender != null && myGender == 0) {
            targetGender = 1;
        } else if (myGender != null && myGender == 1) {
            targetGender = 0;
        } else {
            targetGender = 2;
        }

        // A first-page request shows the spinner and is tagged PAGE_FIRST, while later pages are
        // tagged PAGE_MORE, so onResponse can tell them apart.
        if (pageIndex == 0) {
            swipeRefreshLayout.setRefreshing(true);
            ApiRequest.getNearbyUsers(pageIndex, targetGender, 0).send(NearbyFragment.this, PAGE_FIRST);
        } else {
            // More pages are requested only when a list exists, the server reported a next page
            // and no such request is running; otherwise the call does nothing.
            if (userPageList != null && userPageList.getHasNext() && !loadingMore) {
                // Set before sending, so that a second qualifying page selection during the
                // request is ignored.
                loadingMore = true;
                ApiRequest.getNearbyUsers(pageIndex, targetGender, 0).send(NearbyFragment.this, PAGE_MORE);
            }
        }
    }

    private void initViews() {
        viewPager = (ViewPager) rootView.findViewById(R.id.nearby_vp);
        swipeRefreshLayout = (ISwipeRefreshLayout) rootView.findViewById(R.id.nearby_srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        onlineNumberText = (TextView) rootView.findViewById(R.id.nearby_online_number);
        // The shown online count is random, from 100 to 299: nextInt(200) yields 0 to 199, so a
        // draw of 57 shows 157.
        String onlineNumber = String.format(getResources().getString(R.string.nearby_online_number), new Random().nextInt(200) + 100);
        onlineNumberText.setText(onlineNumber);
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Created without a Looper argument, so it runs messages on the Looper of the thread that
     * builds the fragment. Every UI action and every background result goes through here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A non-empty cached list is shown at once. The first page is then requested
                // whenever a network is available, because pageIndex is still 0.
                case GET_CACHE: {
                    PageList<User> pageList = (PageList<User>) msg.obj;
                    if (pageList != null && pageList.getItems() != null && pageList.getItems().size() > 0) {
                        Logger.d("取缓存","取缓存");
                        userPageList = pageList;
                        adapter.notifyDataSetChanged();
                    }
                    if (NetworkUtils.isNetworkAvailable(getActivity())) {
                        requestList();
                    } else {
                        showCenterToast("无网络连接");
                    }
                    break;
                }
                // Call tap: ignored when it comes within 1000 ms of the last accepted call tap, or
                // sent to login when logged out. Otherwise the pay dialog type depends on the
                // balance. Example: balance 50 and price 60 gives type 2, whose confirm opens
                // recharge; balance 60 gives type 1, whose confirm places the call.
                case CLICK_CALL_USER: {
                    // A return ends handleMessage early, skipping the rest of this case.
                    if(isRapidRepeat(1000)) {
                        return;
                    }
                    if (!isLoggedIn()) {
                        gotoLogin();
                        return;
                    }
                    selectedUser = (User) msg.obj;
                    clickedPosition = msg.arg1;
                    if (AgoraCallHelper.isVoiceCallEnabled()) {
                        if (MyApplication.user.getCoinBalance() >= MyApplication.dataConfig.getCallPrice()) {
                            showPayDialog(1, 1);
                        } else {
                            AppEventTracker.audioTalkEnterCoinBlock();
                            showPayDialog(2, 1);
                        }
                    } else {
                        showToast("抱歉，语音功能正在维护");
                    }
                    break;
                }
                // Say-hello tap: taps within 1500 ms of the last accepted one are dropped
                // silently.
                case CLICK_SAY_HELLO_USER: {
                    if (!isLoggedIn()) {
                        gotoLogin();
                        return;
                    }
                    long curTime = System.currentTimeMillis();
                    if (curTime - lastClickTime > 1500) {
                        lastClickTime = curTime;
                        selectedUser = (User) msg.obj;
                        clickedPosition = msg.arg1;
                        // The relation defaults to "0" when no map exists or it holds no
                        // contact_state.
                        String contactState = "0";
                        contactStateMap = MessageRelationHelper.getRelationMap("" + selectedUser.getUserId().longValue());
                        if (contactStateMap != null) {
                            contactState = (String) contactStateMap.get("contact_state");
                            if (TextUtils.isEmpty(contactState)) {
                                contactState = "0";
                            }
                        }

                        // A greeting is sent only when both the stored relation and the user's own
                        // state are "0". The state is compared as text, so a null state becomes
                        // "null" and leads to the chat branch. Any other combination opens a
                        // private chat, but only while the IM client is connected.
                        if (TextUtils.equals(contactState, "0") && TextUtils.equals(selectedUser.getSayHelloState() + "", "0")) {
                            MobclickEventUtil.reportSayHello();
                            sayHello(selectedUser);
                        } else {
                            if (RongIM.getInstance().getCurrentConnectionStatus()
                                    .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
                                RongIM.getInstance().startPrivateChat(getActivity(), "" + selectedUser.getUserId().longValue(), selectedUser.getNickname());
                            } else {
                                showToast("请检查网络");
                            }
                        }
                    }
                    break;
                }
                // Profile tap: both pending flags are cleared and the tapped position is saved. A
                // flag set to true after this point therefore makes onResume update this row.
                case OPEN_USER_HOME: {
                    if (!isLoggedIn()) {
                        gotoLogin();
                        return;
                    }
                    selectedUser = (User) msg.obj;
                    int position = msg.arg1;
                    SharedPrefsUtil.saveAppBoolean("fresh_feel_is_say_hello_op", false);
                    SharedPrefsUtil.saveAppBoolean("fresh_feel_click_agree_date_op", false);
                    SharedPrefsUtil.saveAppString("fresh_feel_click_list_position", "" + position);
                    openUserHome(selectedUser.getUserId().longValue());
                    break;
                }
                // Applies a pending greeted or agreed state to the row at the saved position and
                // clears the matching flag, so the update happens only once.
                case REFRESH_SAY_HELLO_DATE_BUTTON_STATE: {
                    Logger.d("xxx","28");
                    String sign = (String) msg.obj;
                    String clickListPosition = SharedPrefsUtil.loadAppString("fresh_feel_click_list_position");
                    Logger.d("xxx","");
                    int position;
                    if(userPageList != null && !TextUtils.isEmpty(clickListPosition)) {
                        // The saved position is written with "" + int, so it parses back to the
                        // same number.
                        position = Integer.parseInt(clickListPosition);
                        Vector<User> vector = userPageList.getItems();
                        // Skips the update when the list no longer has that many rows, for example
                        // after a reload.
                        if(vector != null && vector.size() > position) {
                            User user = vector.get(position);
                            if (TextUtils.equals(sign, "agree")) {
                                user.setDateState(2);
                                SharedPrefsUtil.saveAppBoolean("fresh_feel_click_agree_date_op", false);
                            } else if (TextUtils.equals(sign, "sayhello")) {
                                user.setSayHelloState(1);
                                SharedPrefsUtil.saveAppBoolean("fresh_feel_is_say_hello_op", false);
                            }
                            vector.set(position, user);
                            // Because getItemPosition returns POSITION_NONE, this rebuilds every
                            // page, so the button shows the new state.
                            adapter.notifyDataSetChanged();
                        }
                    }
                    SharedPrefsUtil.loadAppStringOr("fresh_feel_click_list_position", null);
                    break;
                }
            }
        }
    };

    /**
     * Routes each reply by the request code it was sent with; the pairs are listed in the
     * constants at the end of the class.
     */
    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        JSONObject obj = response.getJson();
        switch (requestCode) {
            case PAGE_FIRST: {
                // The spinner stops whatever the outcome; a ret of 0 marks success.
                swipeRefreshLayout.finishRefresh();
                if (response.getJson().optInt("ret") == 0) {
                    userPageList = ResponseParser.parseUserList(response.getJson());


                    try {
                        // The list title carries the next page index. Example: title "2" sets
                        // pageIndex to 2, while a null or non-numeric title throws and falls back
                        // to 1.
                        pageIndex = Integer.parseInt(userPageList.getTitle());
                    } catch (final Exception ex) {
                        pageIndex = 1;
                        Logger.d("加载", ex.toString());
                    }

                    if (this.cacheKey != null) {
                        Logger.d("序列化","序列化"+this.cacheKey);
                        // Persisted so that the next creation of the fragment can show this page
                        // before the network answers.
                        CacheStore.save(cacheKey, userPageList);
                    }

                    adapter.notifyDataSetChanged();

                    // Returns to the first user after a reload, but only when there is at least
                    // one page.
                    if (viewPager.getAdapter().getCount() != 0) {
                        viewPager.setCurrentItem(0);
                    }
                } else {
                    showToast(response.getString("msg"));
                }
                break;
            }
            case PAGE_MORE: {
                // Cleared before the ret check, so a failed reply still allows another page
                // request.
                loadingMore = false;
                if (response.getJson().optInt("ret") == 0) {
                    PageList<User> newUserPageList = ResponseParser.parseUserList(response.getJson());
                    userPageList.appendFrom(newUserPageList);

                    try {
                        // As for the first page, the title gives the next index. On a parse
                        // failure the index moves forward by one, for example from 3 to 4.
                        pageIndex = Integer.parseInt(userPageList.getTitle());
                    } catch (final Exception ex) {
                        pageIndex++;
                        Logger.d("加载", ex.toString());
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    showToast(response.getString("msg"));
                }
                break;
            }
            case Request_SAY_HELLO_FOR_DATE: {
                // Closes the loading dialog opened in sayHello.
                dismissDialog();
                if (obj.optInt("ret") == 0) {
                    showToast("打招呼成功");

                    // The flag and position are saved before the refresh message is posted, so the
                    // handler finds the row through preferences as it would after onResume. The
                    // handler then clears the flag again.
                    SharedPrefsUtil.saveAppBoolean("fresh_feel_is_say_hello_op", true);
                    SharedPrefsUtil.saveAppString("fresh_feel_click_list_position", "" + clickedPosition);
                    handler.obtainMessage(REFRESH_SAY_HELLO_DATE_BUTTON_STATE, "sayhello").sendToTarget();

                    Greet greet = ResponseParser.parseGreet(response.getJson());
                    // Sends the greeting text returned by the server to the user over IM.
                    sendGreeting(greet);
                    AppEventTracker.sayHelloSuccess();
                } else {
                    showToast(obj.optString("msg"));
                }
                break;
            }
            case Request_CALL_USER: {
                dismissDialog();
                // A ret of 0 with agora_operation 1 means the call can start; a ret of 0 with any
                // other value is reported as busy.
                if (obj.optInt("ret") == 0) {
                    if (obj.optInt("agora_operation") == 1) {
                        AppEventTracker.callConnecting();
                        agoraInfo = ResponseParser.parseAgora(response.getJson());
                        // Equal caller and callee ids stop the flow here, and the balance refresh
                        // below is skipped too.
                        if (TextUtils.equals(agoraInfo.getCallerId(), agoraInfo.getCalleeId())) {
                            showToast("不能呼叫自己");
                            return;
                        }
                        // Marks the user as called and opens the call screen, passing the user and
                        // the parsed call info.
                        selectedUser.setCallState(1);
                        startActivityWithExtras(ChatSingleCallActivity.class, "showCallUserInfo", selectedUser,
                                "showCallAgoraInfo", agoraInfo, "bool_audio_talk_delay", false,
                                "key_signaling", 1002);
                    } else {
                        AppEventTracker.callBusy();
                        String message = obj.optString("msg");
                        message = TextUtils.isEmpty(message) ? "对方正忙，请稍后再拨!" : message;
                        showToast(message);
                    }
                    // isNull is true for both a missing key and a JSON null, so the balance is
                    // refreshed only when the reply carries fcoin.
                    if (!obj.isNull("fcoin")) {
                        MyApplication.refreshCurrentBalance(null, obj.optDouble("fcoin"));
                    }
                } else {
                    showToast("当前通话出现异常,请稍后重试");
                    //添加一个被叫方状态通知
                    ApiRequest.reportAgoraState(2, 4, System.currentTimeMillis(), 0, 0).sendTagged(getSelf(), 110, "requestAgoraState");
                }
                break;
            }
        }
    }

    /**
     * Resets only the state that a pending request set up: the spinner for page one and the
     * in-flight flag for more pages.
     */
    @Override
    public void onRequestError(int requestCode) {
        super.onRequestError(requestCode);
        switch (requestCode) {
            case PAGE_FIRST:
                swipeRefreshLayout.finishRefresh();
                break;
            case PAGE_MORE:
                loadingMore = false;
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Starting over from page one also clears the flags and the saved position, so a stale
        // index is never applied to the new list.
        this.pageIndex = 0;
        SharedPrefsUtil.saveAppBoolean("fresh_feel_is_say_hello_op", false);
        SharedPrefsUtil.saveAppBoolean("fresh_feel_click_agree_date_op", false);
        SharedPrefsUtil.removeAppKey("fresh_feel_click_list_position");
        requestList();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // pass
    }

    @Override
    public void onPageSelected(int position) {
        // Prefetches when the viewer lands five pages before the end or on the last page. Example:
        // with 20 pages, positions 15 and 19 call requestList. Lists of five pages or fewer never
        // page from here.
        if (adapter.getCount() > 5) {
            if (position == adapter.getCount() - 5 || position == adapter.getCount() - 1) {
                requestList();
            } else if (position == adapter.getCount() - 1) {
                requestList();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // pass
    }

    /**
     * 用当前PageList适配ViewPager
     */
    class NearbyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // Returns 0 pages until any list is loaded, so the pager stays empty.
            if (userPageList == null) {
                return 0;
            } else {
                return userPageList.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page key object returned by instantiateItem is the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Only positions below getCount are asked for, so the index is within the list.
            final User user = userPageList.getItem(position);

            View v = LayoutInflater.from(getActivity()).inflate(R.layout.yh_nearby_viewpager_item, null);
            SimpleDraweeView portraitImage = (SimpleDraweeView) v.findViewById(R.id.yh_nearby_item_user_portrait);
            TextView userNicknameText = (TextView) v.findViewById(R.id.yh_nearby_item_user_nickname);
            final TextView userMaritalStatusText = (TextView) v.findViewById(R.id.yh_nearby_item_user_marital_status);
            final TextView userTemperamentText = (TextView) v.findViewById(R.id.yh_nearby_item_user_temperament);
            TextView userAgeText = (TextView) v.findViewById(R.id.yh_nearby_item_user_age);
            TextView userDistanceText = (TextView) v.findViewById(R.id.yh_nearby_item_user_distance);
            TextView userSayHelloText = (TextView) v.findViewById(R.id.yh_nearby_item_say_hello_tv);
            ImageView userCallImage = (ImageView) v.findViewById(R.id.yh_nearby_item_call_iv);
            final ImageView userSexImage = (ImageView) v.findViewById(R.id.yh_nearby_item_user_sex);

            portraitImage.setImageURI(user.getAvatarUrl());
            userNicknameText.setText(user.getNickname());

            // Sex 1 shows the male icon and any other non-null value the female icon. A null sex
            // leaves the layout's default image.
            Integer userSex = user.getSex();
            if (userSex != null) {
                if (userSex == 1) {
                    userSexImage.setImageResource(R.drawable.near_icon_man);
                } else {
                    userSexImage.setImageResource(R.drawable.near_icon_woman);
                }
            }

            // Values 1 to 5 map to labels; null or any other value hides the field.
            if (user.getMaritalStatus() != null) {
                userMaritalStatusText.setVisibility(View.VISIBLE);
                switch (user.getMaritalStatus()) {
                    case 1:
                        userMaritalStatusText.setText("单身");
                        break;
                    case 2:
                        userMaritalStatusText.setText("恋爱");
                        break;
                    case 3:
                        userMaritalStatusText.setText("已婚");
                        break;
                    case 4:
                        userMaritalStatusText.setText("离异");
                        break;
                    case 5:
                        userMaritalStatusText.setText("保密");
                        break;
                    default:
                        userMaritalStatusText.setVisibility(View.GONE);
                        break;
                }
            } else {
                userMaritalStatusText.setVisibility(View.GONE);
            }

            // Zero or null hides the temperament; any other value is used as an index into
            // MyApplication.temperament and must be within that array.
            if (user.getTemperament() == null || user.getTemperament() == 0) { // 为0时隐藏性格字段
                userTemperamentText.setVisibility(View.GONE);
                userTemperamentText.setText("");
            } else {
                userTemperamentText.setVisibility(View.VISIBLE);
                userTemperamentText.setText(MyApplication.temperament[user.getTemperament()]);
            }
            userAgeText.setText(user.getAge() + "岁");

            // Distance arrives in meters and is shown in kilometers with one decimal place.
            // Example: 1234 gives 1.234, shown as "1.2km", and 25600 gives "25.6km".
            DecimalFormat decimalFormat = new DecimalFormat("######0.0");
            Double distance = user.getDistance().doubleValue();
            distance = distance / 1000;
            String distanceString = decimalFormat.format(distance) + "km";
            userDistanceText.setText(distanceString);

            // Only viewers who are actual VIPs, with voice calls enabled, get the call button.
            // Everyone else gets the say-hello button, which is disabled once the user is greeted.
            if (AgoraCallHelper.isVoiceCallEnabled() && MyApplication.isActualVip()) {
                userCallImage.setVisibility(View.VISIBLE);
                userSayHelloText.setVisibility(View.GONE);
            } else {
                userCallImage.setVisibility(View.GONE);
                userSayHelloText.setVisibility(View.VISIBLE);
                if (user.getSayHelloState() == 1) {
                    userSayHelloText.setEnabled(false);
                    userSayHelloText.setText("已打招呼");
                } else {
                    userSayHelloText.setEnabled(true);
                    userSayHelloText.setText("打招呼");
                }
            }

            // Taps only post a message carrying the user and position, so every action runs
            // through the handler's login and debounce checks.
            userCallImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message callMsg = handler.obtainMessage();
                    callMsg.obj = user;
                    callMsg.what = CLICK_CALL_USER;
                    callMsg.arg1 = position;
                    handler.sendMessage(callMsg);
                }
            });
            userSayHelloText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message sayHelloMsg = handler.obtainMessage();
                    sayHelloMsg.obj = user;
                    sayHelloMsg.what = CLICK_SAY_HELLO_USER;
                    sayHelloMsg.arg1 = position;
                    handler.sendMessage(sayHelloMsg);
                }
            });
            // Keeps a page tap from opening a profile after a drag or a quick repeat. Returning
            // true on release consumes the event, so the view's own touch handling, and with it
            // the click, never runs.
            v.setOnTouchListener(new View.OnTouchListener() {
                // Stays true only while the finger remains within touch slop of the down point.
                boolean tapCandidate = false;
                private float y;
                private float x;
                // Time of the last release that was let through as a tap.
                private long velocityTrackerTime;
                private final int touchSlop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();

                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            tapCandidate = true;
                            y = motionEvent.getY();
                            x = motionEvent.getX();
                            return false;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            // 1秒内的重复抬起及滑动后的抬起都被拦截
                            if (velocityTrackerTime != 0 && System.currentTimeMillis() - velocityTrackerTime <= 1000) {
                                return true;
                            }
                            // A drag release is consumed without updating the tap time, so it does
                            // not start a new 1000 ms window.
                            if (!tapCandidate) return true;
                            velocityTrackerTime = System.currentTimeMillis();
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            float fy = motionEvent.getY();
                            float fx = motionEvent.getX();
                            float ny = Math.abs(fy - y);
                            float nx = Math.abs(fx - x);
                            // Each move is measured from the down point, so a finger that leaves
                            // the slop and comes back counts as a tap again. Example: with a slop
                            // of 16 px, a move of 20 px clears the flag and a move back to 5 px
                            // sets it.
                            if (nx < touchSlop && ny < touchSlop) {
                                tapCandidate = true;
                            } else {
                                tapCandidate = false;
                            }
                            return false;
                    }
                    return false;
                }
            });

            v.setOnClickListener(new ClickDelegate(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message msg = handler.obtainMessage();
                    msg.obj = user;
                    msg.what = OPEN_USER_HOME;
                    msg.arg1 = position;
                    handler.sendMessage(msg);
                }
            }));
            // The PagerAdapter contract requires the page view to be added to the container here.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, which is the object handed back.
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes the pager drop and rebuild all pages on each notifyDataSetChanged; without it,
            // changed rows would keep showing their old views.
            return POSITION_NONE;
        }
    }

    /**
     * A non-null app user counts as logged in.
     */
    private boolean isLoggedIn() {
        return MyApplication.user != null;
    }

    private void gotoLogin() {
        Navigator.open(getActivity(), LoginEnterActivity.class);
    }

    /**
     * Shows a loading dialog; the reply arrives under Request_SAY_HELLO_FOR_DATE, whose case
     * dismisses the dialog.
     */
    protected void sayHello(User user) {
        showLoadingDialog(null);
        ApiRequest.sayHello("" + user.getUserId().longValue(), "" + user.getSex().intValue(), 1).sendTagged(getSelf(), Request_SAY_HELLO_FOR_DATE, "obtain_sayHello_info");
    }

    /**
     * Sends the greeting text with its extra data over IM to selectedUser, but only while
     * connected; otherwise it shows a toast. After a successful send it records the relation
     * locally and may remove the conversation.
     */
    protected void sendGreeting(Greet greet) {
        final Integer nextStep = greet.getNextStep();
        String msg = greet.getContent();
        TextMessage content = TextMessage.obtain(msg);
        content.setExtra(greet.getExtra());
        if (RongIM.getInstance().getCurrentConnectionStatus()
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)) {
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, "" + selectedUser.getUserId().longValue(), content, null, null,
                    new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer arg0) {
                            // Runs after the send completes and reads selectedUser at that moment,
                            // not when the send started.
                            contactStateMap = MessageRelationHelper.getRelationMap("" + selectedUser.getUserId().longValue());
                            if (contactStateMap == null) {
                                contactStateMap = new ConcurrentHashMap<String, Object>();
                                // A new relation gets defaults wherever a value is missing: online
                                // "3", next step "2" and sex "2"; contact_state is "0" and the
                                // relation is active.
                                contactStateMap
                                        .put("other_user_online",
                                                (selectedUser.getOnlineState() == null ? "3"
                                                        : (selectedUser.getOnlineState() + "")));
                                contactStateMap.put("contact_state", "0");
                                contactStateMap.put("next_step",
                                        (nextStep == null ? "2" : (nextStep + "")));
                                contactStateMap.put("is_active", true);
                                contactStateMap.put("other_user_sex",
                                        (selectedUser.getSex() == null ? "2" : selectedUser.getSex() + ""));
                                MessageRelationHelper.putRelationMap("" + selectedUser.getUserId().longValue(), contactStateMap);
                            } else {
                                MessageRelationHelper.saveRelation(
                                        "" + selectedUser.getUserId().longValue(),
                                        null,
                                        (nextStep == null ? "2" : (nextStep + "")),
                                        true,
                                        (selectedUser.getOnlineState() == null ? "3" : (selectedUser.getOnlineState() + "")),
                                        (selectedUser.getSex() == null ? "2" : (selectedUser.getSex() + "")),
                                        null, null, null);
                            }
                            MessageRelationHelper.saveRelationType("" + selectedUser.getUserId().longValue(), 1);
                            // At most two messages are fetched, which is enough to tell whether
                            // anything came before the greeting.
                            RongIM.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, "" + selectedUser.getUserId().longValue(), 2,
                                    new RongIMClient.ResultCallback() {
                                        @Override
                                        public void onSuccess(Object obj) {
                                            List<io.rong.imlib.model.Message> list = (List<io.rong.imlib.model.Message>) obj;
                                            // 只有刚发出的这一条消息时移除会话
                                            if (list == null || list.size() <= 1) {
                                                // Removing the conversation is posted to the UI
                                                // thread.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        RongIM.getInstance().removeConversation(Conversation.ConversationType.PRIVATE,
                                                                "" + selectedUser.getUserId().longValue(), null);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void onError(RongIMClient.ErrorCode e) {

                                        }
                                    });
                        }

                        @Override
                        public void onError(Integer i1, RongIMClient.ErrorCode e) {

                        }
                    }, null);
        } else {
            showToast("请检查网络");
        }

    }

    private long lastRequestTime = 0L;
    /**
     * Returns true while less than interval ms have passed since the last accepted call. Rejected
     * calls do not move the window. Example: accepted at 10000, then a call at 10600 with interval
     * 1000 returns true and leaves the time at 10000. The absolute value counts a clock moved
     * backwards as elapsed time.
     */
    private boolean isRapidRepeat(int interval) {
        long current = System.currentTimeMillis();
        long timeD = Math.abs(current - lastRequestTime);
        if(timeD < interval) {
            //针对快速点击只响应一次
            return true;
        } else {
            lastRequestTime = current;
            return false;
        }
    }

    /**
     * On confirm, payType 1 places the call with callType and payType 2 opens the recharge screen.
     * Cancel only closes the dialog.
     */
    private void showPayDialog(final int payType, final int callType) {
        final PayDialog dialog = new PayDialog(getActivity(), payType);
        dialog.setCallback(new PayDialog.PayDialogCallback() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm() {
                switch (payType) {
                    case 1:
                        callUser(callType, 0);
                        dialog.dismiss();
                        break;
                    case 2:
                        startActivityWithExtra(RechargeVoiceActivity.class, "int_jump_class_after_buy_coin_success", 1);
                        dialog.dismiss();
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void callUser(int callType, int type) {
        // The call request is sent only when voice is enabled and signaling exists and reports
        // online as 1; otherwise nothing happens and no message is shown.
        if (AgoraCallHelper.isVoiceCallEnabled() && SignalingService.signaling != null && SignalingService.signaling.isOnline() == 1) {
            showLoadingDialog("requestCallTalk");
            ApiRequest.requestCallTalk(selectedUser.getUserId().longValue(), callType, type).sendTagged(getSelf(), Request_CALL_USER, "requestCallTalk");
        }
    }

    /**
     * Starts the activity through getSelf with a single extra added to the intent.
     */
    @Override
    public void startActivityWithExtra(Class cls, String message, Serializable extra) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(message, extra);
        getSelf().startActivity(intent);
    }

    /**
     * Arguments come in key/value pairs despite their names: message1/extra1, message2/extra2,
     * extra3/para1 and extra4/para2.
     */
    public void startActivityWithExtras(Class cls, String message1, Serializable extra1, String message2, Serializable extra2, String extra3,
                                        Serializable para1, String extra4, Serializable para2) {
        Intent intent = new Intent(getActivity(), cls);
        intent.putExtra(message1, extra1);
        intent.putExtra(message2, extra2);
        intent.putExtra(extra3, para1);
        intent.putExtra(extra4, para2);
        getSelf().startActivity(intent);
    }

    private void openUserHome(long openUserId) {
        if (MyApplication.user != null) {
            // The viewer's own id opens their own home screen. Any other id is first saved to
            // preferences, then the other-user screen opens.
            if (openUserId == MyApplication.getUserId_2().longValue()) {
                startActivity3(MeHomeActivity.class);
            } else {
                SharedPrefsUtil.saveAppLong("othersHome_userId", openUserId);
                startActivity3(OthersHomeActivity.class);
            }
        } else {
            Navigator.open(getActivity(), HeadImageDetailActivity.class, "goBackOnlyFinish", true);
        }
        // The slide animation is applied in every branch, including the logged-out one.
        getActivity().overridePendingTransition(R.anim.push_left_in_no_alpha, R.anim.push_left_out_no_alpha);
    }

    /**
     * Message codes for the handler, kept apart from the request codes below that are passed to
     * the API.
     */
    private static final int GET_CACHE = 1;
    private static final int CLICK_CALL_USER = 41;
    private static final int CLICK_SAY_HELLO_USER = 34;
    private static final int OPEN_USER_HOME = 35;
    private static final int REFRESH_SAY_HELLO_DATE_BUTTON_STATE = 28;

    /**
     * Request codes that let onResponse and onRequestError tell a first-page load from a next-page
     * load.
     */
    private static final int PAGE_FIRST = 101;
    private static final int PAGE_MORE = 102;

    /**
     * Request codes for the call and greeting replies handled in onResponse.
     */
    private static final int Request_CALL_USER = 331;
    private static final int Request_SAY_HELLO_FOR_DATE = 118;
}
