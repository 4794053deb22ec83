/*
 * Shows a pull-to-refresh list of nearby dates with theme pushes mixed in, and acts on what its
 * rows report. DateListAdapter gets the fragment's Handler and posts messages whose what code
 * picks the action: block dialog, detail screen, apply attempt, ad app or theme screen. Requests
 * run with a what code that onResponse dispatches on: 21 replaces the list after a refresh, 22
 * appends a page, 4 removes a blocked row and 444 finishes an application. The last refreshed
 * CityDate is cached and shown before the first refresh. onAttach must run before onCreateView,
 * since setupListView reads the host activity's scroll listener.
 */
package cn.pelderix.meetoftuhao.module.date.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Ad;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.CityDate;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.DateThemePush;
import cn.pelderix.meetoftuhao.fragment.BaseFragment;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.date.activity.SingleThemeActivity;
import cn.pelderix.meetoftuhao.module.date.adapter.DateListAdapter;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.ApkUtils;
import cn.pelderix.meetoftuhao.utils.MessageExtraBuilder;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MobclickEventUtil;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.Logger;

import com.umeng.analytics.MobclickAgent;

import frame.analytics.AppEventTracker;
import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.view.RefreshListView;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class NearbyDateFragment extends BaseFragment {
    private View rootView;
    public RefreshListView listView;
    private TextView emptyText;

    private CacheStore<CityDate> cityDateCache;
    /**
     * Starts as an empty CityDate so initViews can give its appointment list to the adapter;
     * loadCachedData replaces it with the cached value, which is null when nothing is stored, and
     * response 21 replaces it again.
     */
    private CityDate cityDate = new CityDate();
    /**
     * Given cityDate's appointment list in initViews and again after every refresh or page load.
     */
    private DateListAdapter adapter;

    private DateListActivity dateListActivity;

    /**
     * Request code for the detail screen opened by message 35; onActivityResult acts only on this
     * code.
     */
    private final int REQUEST_DETAIL = 150;
    /**
     * Appointment chosen by message 36; it must stay set until response 444 arrives, which reads
     * its partner and ids and marks it applied.
     */
    private AppointmentMessage pendingMessage;
    /**
     * Appointment whose detail screen message 35 opened; onActivityResult sets its rank from the
     * result code.
     */
    private AppointmentMessage selectedMessage;
    private ListDialog loadingDialog2;
    /**
     * Row position from message 10's arg1, removed from the list when the block request succeeds
     * as response 4.
     */
    private int clickedPosition;


    /**
     * Keeps the position in the arguments under the key "index".
     */
    public static NearbyDateFragment newInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", position);
        NearbyDateFragment nearbyDateFragment = new NearbyDateFragment();
        nearbyDateFragment.setArguments(bundle);
        return nearbyDateFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This cast runs before the checked one below, so a host that is not a DateListActivity
        // fails here with a ClassCastException that carries no added text.
        dateListActivity = (DateListActivity) activity;
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            itemSelectedListener = (OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated, set up and filled from cache only once; later calls reuse
        // rootView, so the list keeps its rows when the fragment's view is rebuilt.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.yh_datelist_nearby_listview, container, false);
            initViews();
            // Must follow initViews, because loadCachedData calls the adapter that initViews
            // creates.
            loadCachedData();
        }
        // A reused rootView may still sit in its old container, and Android refuses to add a view
        // that already has a parent, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Receives row events from DateListAdapter; msg.what picks the action and msg.obj carries the
     * row's object, except for 36, where obj is an Integer index into cityDate's appointments; 10
     * also passes the position in arg1.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    clickedPosition = msg.arg1;
                    final AppointmentMessage appointment = (AppointmentMessage) msg.obj;
                    // A new dialog is built only when none is showing, so repeated taps do not
                    // stack dialogs; the appointment is captured for the click callback.
                    if (loadingDialog2==null || !loadingDialog2.isShowing()) {
                        loadingDialog2 = new ListDialog(getActivity(), R.style.Dialog);
                        loadingDialog2.setCustomText("");
                        loadingDialog2.setCustomListener(new ListDialog.OnCustomClickListener() {
                            @Override
                            public void onCustomClick() {
                                // Blocking needs a logged-in user, otherwise the login screen
                                // opens; the block request sends the appointment's user id and
                                // reports back to onResponse as code 4.
                                if (MyApplication.user == null) {
                                    Navigator.toLogin(getActivity(), getActivity().getClass(), "goBackOnlyFinish", true);
                                } else {
                                    ApiRequest.blockDate(appointment.getUserId(), 0)
                                            .execute(getSelf(), 4, "blockDate");
                                }
                            }
                        });
                        loadingDialog2.show();
                    }
                    break;
                case 35:
                    MobclickEventUtil.reportMeView();
                    // Tells the host activity, with position -1, before leaving the list.
                    itemSelectedListener.onItemSelected(-1);
                    selectedMessage = (AppointmentMessage) msg.obj;
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(getActivity(), DetailTestActivitiy.class);
                    // The ids and page tag are stored in shared preferences before the start, and
                    // the detail screen's result comes back through onActivityResult as
                    // REQUEST_DETAIL.
                    SharedPrefsUtil.saveAppLong("appointmentID", selectedMessage.getUserId());
                    SharedPrefsUtil.saveAppLong("issueID", selectedMessage.getPartner().getId());
                    SharedPrefsUtil.saveAppString("pageTag", "MeetList");
                    startActivityForResult(intent, REQUEST_DETAIL);
                    break;
                case 36:
                    // Looks the row up by index in cityDate's appointment list and keeps it in
                    // pendingMessage for response 444.
                    pendingMessage = cityDate.getAppointments().get((Integer) msg.obj);
                    tryApply(pendingMessage);
                    break;
                case 37:
                    Ad ad = (Ad) msg.obj;
                    // For ads, getTag2 serves as the package name and getTag as the download
                    // address.
                    AppEventTracker.adClick(ad.getTag2());
                    openOrDownloadApp(ad.getTag2(), ad.getTag());
                    break;
                case 34:
                    DateTheme theme = (DateTheme) msg.obj;
                    // Only a type-3 theme marked single opens SingleThemeActivity; every other
                    // theme opens DateThemeDetailActivity, each given the id as a string.
                    if (theme.getType() == 3 && theme.isSingle()) {
                        Navigator.open(getActivity(), SingleThemeActivity.class, "theme_id",theme.getId() + "");
                    } else {
                        Navigator.open(getActivity(), DateThemeDetailActivity.class, "theme_id", theme.getId() + "");
                    }
                    break;
            }
        }
    };

    private void initViews() {
        listView = (RefreshListView) rootView.findViewById(R.id.date_lv);
        emptyText = (TextView) rootView.findViewById(R.id.date_lv_nullTx);
        emptyText.setText("");
        setupListView();
        // The adapter starts with the empty CityDate's list and the handler that carries its row
        // events back here.
        adapter = new DateListAdapter(getActivity(), cityDate.getAppointments(), handler);
        listView.setAdapter(adapter);
    }

    private void setupListView() {
        // Starts with refresh enabled and load more disabled with no listener; onRefreshSuccess
        // turns load more on once a response reports more pages.
        listView.showRefreshing();
        listView.setOnRefreshListener(refreshListener);
        // Needs dateListActivity, which onAttach sets.
        listView.setOnMyScrollListener(dateListActivity.scrollListener);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(false);
        listView.setOnLoadListener(null);
    }

    RefreshListView.LoadMoreListener loadMoreListener = new RefreshListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            sendRequest("refresh");
            listView.finishRefresh();
            MobclickAgent.onEvent(getActivity(), "");
            // With a network the next page is requested; without one the load-more indicator is
            // closed after 200 ms and a toast is shown instead.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                loadMoreData();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.finishLoadMore();
                    }
                }, 200);
                showCenterToast("");
            }
        }
    };

    @Override
    protected void loadData() {

    }

    protected void loadCachedData() {
        cityDateCache = new CacheStore<>();
        // When nothing is stored the adapter keeps its current list; either way a refresh follows
        // at once, so cached rows show only until response 21 replaces them.
        cityDate = cityDateCache.load("yk_city_date_list");
        if (cityDate != null) {
            adapter.setAppointments(cityDate.getAppointments());
        }
        refreshData();
    }

    @Override
    public void onResponse(ApiResponse json, int what) {
        super.onResponse(json, what);

        JSONObject object = json.getJson();
        switch (what) {
            case 4:
                // Each case treats a zero status as success and otherwise shows the server's msg
                // text as a toast.
                if (object.optInt("") == 0) {
                    removeItem(clickedPosition);
                } else {
                    showToast(object.optString("msg"));
                }
                break;
            case 21:
                if (object.optInt("") == 0) {
                    cityDate = ResponseParser.parseCityDate(json.getJson());
                    // The empty text is decided before pushes are inserted, so it can show over a
                    // list that holds only push rows; the cache is saved after insertion, so it
                    // includes the pushes.
                    emptyText.setVisibility(cityDate.getAppointments().isEmpty() ? View.VISIBLE : View.GONE);
                    insertPushes(cityDate.getAppointments(), json.getJson());
                    onRefreshSuccess();
                    CacheStore.save("yk_city_date_list", cityDate);
                } else {
                    showToast(object.optString("msg"));
                }
                break;
            case 22:
                if (object.optInt("") == 0) {
                    CityDate date = ResponseParser.parseCityDate(json.getJson());
                    // Pushes are inserted into the new page before it is appended, so their
                    // anchors can match only appointments of that page, not earlier ones.
                    insertPushes(date.getAppointments(), json.getJson());
                    cityDate.getAppointments().addAll(date.getAppointments());
                    cityDate.setHasMore(date.hasMore());
                    cityDate.setCursor(date.getCursor());
                    onLoadMoreSuccess();
                } else {
                    showToast(object.optString("msg"));
                }
                break;
            case 444:
                // Closes the loading dialog that applyOrPay opened.
                dismissDialog();
                if (object.optInt("") == 0) {
                    // 如果是普通用户
                    if (!MyApplication.isPrivilegeVip()) {
                        // Only users without privilege VIP have today's reply count raised by one.
                        MyApplication.dataConfig.setTodayReplyCount(MyApplication.dataConfig.getTodayReplyCount() + 1);
                        Logger.d("xxx", "今天已应约次数             " + MyApplication.dataConfig.getTodayReplyCount());
                    }
                    MessageRelationHelper.saveReplyState("" + pendingMessage.getPartner().getId(), null, true, false, pendingMessage.getUserId() + "");
                    // reply_id arrives as a string in the response and is parsed to a long for the
                    // message extra.
                    String extra = MessageExtraBuilder.buildReplyExtra("addreply", pendingMessage.getUserId(),
                            Long.parseLong(object.optString("reply_id")), MyApplication.user.getId(), "");
                    MessageRelationHelper.sendTextMessage("我很有兴趣赴约，怎么联系你。",
                            pendingMessage.getPartner().getId() + "", extra,
                            null, 0);
                    MessageRelationHelper.saveRelationType(pendingMessage.getPartner().getId() + "", 1);
                    MessageRelationHelper.applyRelationOnce(pendingMessage.getPartner().getId() + "");
                    AppEventTracker.dateDetailReply();
                    // Rank 1 marks the row as applied, so the adapter redraws it and tryApply
                    // refuses a second application while the status stays 0.
                    pendingMessage.setRank(1);
                    adapter.notifyDataSetChanged();
                    showToast("应约成功，请耐心等待回复！");
                } else {
                    showToast(object.optString("msg"));
                }
                break;
        }
    }

    /**
     * Turns each push into an AppointmentMessage with hobby "400" and the push's partner, then
     * places it by anchor. Pushes without an anchor go to the end. Others go right after the first
     * appointment whose user id equals the anchor, and are dropped when none matches. Example:
     * [A(5), B(7)] with pushes anchored 7, null and 9 becomes [A, B, p7, pnull]; the third is
     * skipped. Each -1 push goes to index 0, so later ones end up above earlier ones.
     */
    private void insertPushes(List<AppointmentMessage> msgList, JSONObject jsonObject) {
        List<DateThemePush> pushes = ResponseParser.parseThemePushes(jsonObject);
        for (int i = 0; i < pushes.size(); i++) {
            DateThemePush push = pushes.get(i);
            AppointmentMessage pushMessage = new AppointmentMessage();
            pushMessage.setHobby("400");
            pushMessage.setPartner(push.getPartner());
            if (push.getAnchorId() == null) {
                msgList.add(pushMessage);
                continue;
            }
            // -1 puts the push at the top, otherwise it goes right after the matching appointment
            if (push.getAnchorId() == -1) {
                msgList.add(0, pushMessage);
            } else {
                for (int j = 0; j < msgList.size(); j++) {
                    if (msgList.get(j).getUserId() != null &&
                            msgList.get(j).getUserId().equals(push.getAnchorId())) {
                        msgList.add(j + 1, pushMessage);
                        break;
                    }
                }
            }
        }
    }

    private void removeItem(int position) {
        // Removes from cityDate's list by position, then asks the adapter to update for that
        // position.
        cityDate.getAppointments().remove(position);
        adapter.notifyIfInRange(position);
    }

    @Override
    public void onRequestError(int what) {
        super.onRequestError(what);
        // Any failed request closes both the refresh and load-more indicators, whichever was
        // running.
        listView.finishRefresh();
        listView.finishLoadMore();
    }

    private void onLoadMoreSuccess() {
        adapter.setAppointments(cityDate.getAppointments());
        listView.finishLoadMore();
        // When the server reports no more pages, load more is turned off; otherwise the listener
        // is set again.
        if (cityDate.hasMore()) {
            listView.setOnLoadListener(loadMoreListener);
        } else {
            listView.setCanLoadMore(false);
        }
    }

    private void onRefreshSuccess() {
        adapter.setAppointments(cityDate.getAppointments());
        listView.finishRefresh();
        // A refresh turns load more back on only when another page exists, since setupListView
        // leaves it off.
        if (cityDate.hasMore()) {
            listView.setOnLoadListener(loadMoreListener);
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
        listView.setCanRefresh(true);
    }

    public RefreshListView.RefreshListener refreshListener = new RefreshListView.RefreshListener() {
        @Override
        public void onRefresh() {
            sendRequest("loadmore");
            listView.finishLoadMore();
            // Without a network the refresh spinner is closed after 200 ms and a toast is shown;
            // no request is made.
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                refreshData();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.d("rururuurur", "");
                        listView.finishRefresh();
                    }
                }, 200);
                showCenterToast("");
            }
        }
    };

    protected void refreshData() {
        Logger.d("xxx", "refreshData");
        // Maps the user's gender to a filter: logged out counts as 2, gender 0 filters with 1,
        // gender 1 with 0, and any other or null gender with 2. An empty cursor is sent here,
        // while loadMoreData sends the stored one; the other filters come from preferences with
        // defaults 0, 0, -1 and an empty city.
        Integer myGender = MyApplication.user == null ? 2 : MyApplication.user.getGender();
        Integer filterGender = null;
        if (myGender != null && myGender == 0) {
            filterGender = 1;
        } else if (myGender != null && myGender == 1) {
            filterGender = 0;
        } else {
            filterGender = 2;
        }
        ApiRequest.getCityDateList("", filterGender,
                SharedPrefsUtil.loadAppIntOr("time", 0),
                SharedPrefsUtil.loadAppIntOr("money", 0),
                SharedPrefsUtil.loadAppIntOr("date_type_local", -1),
                SharedPrefsUtil.loadAppStringOr("jm_filter_city", ""),
                SharedPrefsUtil.loadAppString("jm_city"),
                SharedPrefsUtil.loadAppString("jm_district"))
                .execute(getSelf(), 21, "refresh");
    }

    protected void loadMoreData() {
        Logger.d("xxx", "loadMoreData");
        Integer myGender = MyApplication.user == null ? 2 : MyApplication.user.getGender();
        Integer filterGender = null;
        if (myGender != null && myGender == 0) {
            filterGender = 1;
        } else if (myGender != null && myGender == 1) {
            filterGender = 0;
        } else {
            filterGender = 2;
        }
        // Same filters as refreshData, but passes the cursor from the last response as a string
        // and reports as code 22, so the result is appended.
        ApiRequest.getCityDateList(cityDate.getCursor() + "", filterGender,
                SharedPrefsUtil.loadAppIntOr("time", 0),
                SharedPrefsUtil.loadAppIntOr("money", 0),
                SharedPrefsUtil.loadAppIntOr("date_type_local", -1),
                SharedPrefsUtil.loadAppStringOr("jm_filter_city", ""),
                SharedPrefsUtil.loadAppString("jm_city"),
                SharedPrefsUtil.loadAppString("jm_district"))
                .execute(getSelf(), 22, "loadmore");
    }

    /**
     * Tries three ways in order, each ending the method. When the package is installed, it
     * launches the app and drops it from the white list. When package.apk exists in the public
     * Downloads folder and the archive is valid, it installs it and adds it to the white list.
     * Otherwise, when a network is there, it downloads under that file name. Example: package a.b
     * uses Downloads/a.b.apk.
     */
    private void openOrDownloadApp(String packageName, String downloadUrl) {
        // 应用已安装
        if (ApkUtils.isAppInstalled(getContext(), packageName)) {
            ApkUtils.launchApp(getActivity(), packageName);
            ApkUtils.removeFromWhiteList(packageName);
            return;
        }

        File apkFile = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), packageName + ".apk");
        if (ApkUtils.fileExists(apkFile)) {
            // 安装包有效
            if (ApkUtils.isArchiveValid(getContext(), apkFile.getPath())) {
                ApkUtils.installApk(getContext(), Uri.fromFile(apkFile));
                ApkUtils.addToWhiteList(packageName);
                // 安装包有误
            } else {
                showToast("");
            }
            return;
        }

        // 有网则下载
        if (NetworkUtils.isNetworkAvailable(getActivity())){
            ApkUtils.downloadApk(getContext(), downloadUrl, apkFile.getName());
            ApkUtils.addToWhiteList(packageName);
            AppEventTracker.adDownloadRequest(packageName);
            showToast("应用开始下载");
        }else {
            showToast("");
        }
    }

    private void tryApply(AppointmentMessage pendingMessage) {
        // The local rank holds the appointment's status; the appointment's own rank is read only
        // when the status is 0.
        int rank = pendingMessage.getStatus();
        // Applying to one's own date is refused by comparing the partner id with getUserId_2 as
        // long values.
        if (pendingMessage.getPartner().getId().longValue() == MyApplication.getUserId_2().longValue()) {
            showToast("不能应约自己");
            return;
        }
        // Status 0 with rank 0 goes on to apply; status 1, or 0 with rank 1, counts as already
        // applied; 4 to 6 are cancelled; any other status does nothing.
        switch (rank) {
            case 0:
                // 没报名
                if (pendingMessage.getRank() == 0) {
                    applyOrPay(pendingMessage);
                    // 已报名
                } else if (pendingMessage.getRank() == 1) {
                    showToast("您已应约过此次约会，不能再次应约");
                }
                break;
            case 1:
                // 已报名
                showToast("您已应约过此次约会，不能再次应约");
                break;
            case 2:
                showToast("");
                break;
            case 3:
                showToast("");
                break;
            case 4:
            case 5:
            case 6:
                showToast("抱歉，约会已取消");
                break;
            default:
                break;
        }
    }

    protected void applyOrPay(AppointmentMessage pendingMessage) {
        Double lel = pendingMessage.getRating();
        // Users without privilege VIP are sent to VipActivity when the rating's integer part is
        // not zero; a rating of 0.5 truncates to 0 and is allowed, as is a null rating.
        if (!MyApplication.isPrivilegeVip() && (lel != null && lel.intValue() != 0)) {
            openActivity(VipActivity.class);
            return;
        }

        // Response 444 closes this loading dialog.
        showLoadingDialog("addReply");
        ApiRequest.addReply(pendingMessage.getUserId(),
                null,
                null,
                null,
                0L,
                0)
                .execute(getSelf(), 444, "addReply");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DETAIL:
                // RESULT_OK marks the selected row applied, result 507 marks it not applied, and
                // any other result leaves it as it was.
                if (resultCode == Activity.RESULT_OK) {
                    selectedMessage.setRank(1);
                    adapter.notifyDataSetChanged();
                } else if (resultCode == 507) {
                    selectedMessage.setRank(0);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Set from the host activity in onAttach; message 35 calls it with -1.
     */
    private OnItemSelectedListener itemSelectedListener;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface OnItemSelectedListener {
        public void onItemSelected(int position);
    }

}
