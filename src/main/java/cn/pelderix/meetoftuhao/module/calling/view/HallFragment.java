/*
 * Shows a paged, pull-to-refresh list of anchors, with an optional banner header, and opens a user
 * space when an item is tapped. Refresh and load-more gestures call CallingModelImpl, which
 * replies through the Handler: message 2 delivers a page, 3 reports a failure, and 4 delivers
 * banners. The page counter and the lastId cursor kept here go out with each request. The static
 * requestType records why the last request was made. The banner exists only when the sp_banner
 * setting equals 1, and each banner call checks that setting first.
 */
package cn.pelderix.meetoftuhao.module.calling.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.module.base.activity.EmbedHtmlActivity;
import cn.pelderix.meetoftuhao.module.calling.data.BannerBean;
import cn.pelderix.meetoftuhao.module.calling.data.CallingUser;
import cn.pelderix.meetoftuhao.module.calling.hall.HallAdapter;
import cn.pelderix.meetoftuhao.module.calling.model.CallingModelImpl;
import cn.pelderix.meetoftuhao.module.calling.view.xbanner.XBanner;
import cn.pelderix.meetoftuhao.module.calling.wedgit.EmptyView;
import cn.pelderix.meetoftuhao.module.user.activity.PhotoDetailActivity;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.cysaro.host.utils.ClickControlUtil;
import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.NetworkUtil;
import com.bumptech.glide.Glide;

import frame.view.RefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The host Activity must be a BaseWithRedActivity, because onItemClick casts it.
 */
public class HallFragment extends Fragment implements HallAdapter.OnItemClickListener {

    private RefreshListView listView = null;
    private EmptyView emptyView;
    private HallAdapter adapter = null;
    private ClickControlUtil clickControl = null;
    /**
     * Page 1 is the first page; the handler uses this value to decide whether to end a refresh or
     * a load-more.
     */
    private int page = 1;
    /**
     * Holds the id of the last anchor received, which is sent as the cursor with each request;
     * refreshing does not clear it.
     */
    private String lastId = "";
    private CallingModelImpl model = null;
    /**
     * Static, so every instance shares it: 1 means refresh, 5 means load-more, and 3 is set after
     * onPause.
     */
    public static int requestType = 1;
    private View bannerHeaderView;
    private XBanner banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // On failure, after 500 ms: on page 1 the empty view shows type 3 and the refresh
                // ends; on later pages the empty view hides and the load-more ends.
                case 3:
                    listView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (page == 1) {
                                emptyView.setVisibility(View.VISIBLE);
                                emptyView.setNoDataType(3);
                                listView.finishRefresh();
                            } else {
                                emptyView.setVisibility(View.GONE);
                                listView.finishLoadMore();
                            }
                        }
                    }, 500);
                    break;
                case 2:
                    // An empty first page shows the empty view with type 1; any other result hides
                    // it.
                    ArrayList<CallingUser> list = model.getPagedAnchors();
                    if (page == 1 && list.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setNoDataType(1);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Only a non-empty page moves the cursor, so an empty page keeps the previous
                    // lastId.
                    if (list.size() > 0) {
                        lastId = list.get(list.size() - 1).getId();
                    }
                    adapter.setItems(list);
                    // A first page ends the refresh and scrolls to the top; later pages only end
                    // the load-more.
                    if (1 == page) {
                        listView.finishRefresh();
                        listView.setSelection(0);
                    } else {
                        listView.finishLoadMore();
                    }

                    // The model's hasMore value updates the list and also decides whether further
                    // load-more gestures fire.
                    listView.setData(model.getHasMore());
                    listView.setCanLoadMore(model.getHasMore());
                    break;
                case 4:
                    // A header count above one is treated as the banner header already being
                    // attached, so it is removed first; repeated banner results then still leave a
                    // single copy.
                    if (listView.getHeaderViewsCount() > 1) {
                        listView.removeHeaderView(bannerHeaderView);
                    }

                    List<BannerBean> bannerList = (List<BannerBean>) msg.obj;
                    // A null or empty list leaves the list without a banner header.
                    if (bannerList != null && bannerList.size() != 0) {
                        listView.addHeaderView(bannerHeaderView);
                        banner.setData(bannerList, null);
                        banner.setmAdapter((xbanner, view, position) -> {
                            Glide.with(getContext()).load(bannerList.get(position).picture)
                                    .into((ImageView) view);
                        });

                        banner.setOnItemClickListener((xbanner, position) -> {
                            BannerBean bannerBean = bannerList.get(position);
                            // jumpType 0 opens the picture as a one-item photo list at position 0.
                            // Any other value opens linkUrl in the embedded web page, titled with
                            // webTitle.
                            if (bannerBean.jumpType == 0) {
                                List<Pic> listPic = new ArrayList<>();
                                Pic pic = new Pic();
                                pic.setId(0);
                                pic.setPicUrl(bannerBean.picture);
                                pic.setUrl(bannerBean.linkUrl);
                                listPic.add(pic);

                                // 查看完整图片
                                Intent intent = new Intent(getActivity(),
                                        PhotoDetailActivity.class);
                                intent.putExtra("listphoto",
                                        (Serializable) listPic);
                                intent.putExtra("p", 0);
                                intent.putExtra("showBottom", 1);
                                if (getActivity() != null) {
                                    getActivity().startActivity(intent);
                                }
                            } else {
                                if (!bannerBean.linkUrl.startsWith("http")
                                        && !bannerBean.linkUrl
                                        .startsWith("https")) {
                                    bannerBean.linkUrl = "http://"
                                            + bannerBean.linkUrl;
                                }
                                Intent intent = new Intent(getActivity(),
                                        EmbedHtmlActivity.class);
                                intent.putExtra("title", bannerBean.webTitle);
                                intent.putExtra("html", bannerBean.linkUrl);
                                if (getActivity() != null) {
                                    getActivity().startActivity(intent);
                                }
                            }
                        });
                    }
                    break;
            }

        }
    };

    /**
     * model, adapter and clickControl are created once per fragment and kept when the view is
     * rebuilt; the list and empty views are looked up again each time.
     */
    private View createView(LayoutInflater inflater) {
        if (clickControl == null) {
            clickControl = new ClickControlUtil();
        }
        if (model == null) {
            model = new CallingModelImpl(handler);
        }
        View view = inflater.inflate(R.layout.plugin_fgt_list_layout, null);
        listView = (RefreshListView) view.findViewById(R.id.plugin_fgt_refresh_lv);
        emptyView = (EmptyView) view.findViewById(R.id.plugin_fgt_no_data_layout);
        emptyView.setOnClickForEmptyView(() -> reloadData());
        listView.setCanRefresh(true);
        listView.setCanLoadMore(false);
        if (null == adapter) {
            adapter = new HallAdapter(getActivity());
            adapter.setListener(this);
        }
        listView.setAdapter(adapter);
        bindListeners();

        // initBanner must run before requestBanners, because handling message 4 uses
        // bannerHeaderView and banner.
        if (1 == PluginManager.getInstance().getSpConfig2().getInt("sp_banner", 0)) {
            initBanner(inflater);
            model.requestBanners();
        }
        return view;
    }

    /**
     * Runs when the empty view is tapped and does the same as a pull-to-refresh.
     */
    private void reloadData() {
        requestType = 1;
        page = 1;
        requestData(requestType);
    }

    private void initBanner(LayoutInflater inflater) {
        bannerHeaderView = inflater.inflate(R.layout.hall_fgt_banner_layout, null);
        banner = (XBanner) bannerHeaderView.findViewById(R.id.plugin_fgt_banner);
    }

    /**
     * Refreshes automatically only while PluginManager reports calling.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (PluginManager.getInstance().isCalling()) {
            listView.refreshNow();
            // banner exists only under this same setting, so this check keeps a missing banner
            // from being touched.
            if (1 == PluginManager.getInstance().getSpConfig2().getInt("sp_banner", 0)) {
                banner.startAutoPlay();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the type as 3 while paused; the next refresh or load-more overwrites it.
        requestType = 3;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (1 == PluginManager.getInstance().getSpConfig2().getInt("sp_banner", 0)) {
            banner.stopAutoPlay();
        }
    }

    private void bindListeners() {
        listView.setOnRefreshListener(() -> refreshData());
        listView.setOnLoadListener(() -> loadMore());
    }

    private void refreshData() {
        requestType = 1;
        page = 1;
        requestData(requestType);
    }

    /**
     * page is increased before the request, so a successful reply counts as a later page and ends
     * the load-more. Without a network, page is still increased and the load-more indicator closes
     * after 200 ms.
     */
    private void loadMore() {
        if (NetworkUtil.isNetworkAvaliable(getActivity())) {
            requestType = 5;
            page++;
            model.requestPagedAnchors(page, lastId, requestType, 0);
        } else {
            handler.postDelayed(() -> finishLoadMore(), 200);
        }
    }

    private void finishLoadMore() {
        listView.finishLoadMore();
    }

    /**
     * The argument becomes the third value passed to requestPagedAnchors. page is forced to 1 and
     * the current lastId is sent unchanged. Without a network, the refresh indicator closes after
     * 200 ms.
     */
    private void requestData(int otherUserId) {
        if (NetworkUtil.isNetworkAvaliable(getActivity())) {
            String session = HostCommUtils.getInstance().getSession();
            if (!TextUtils.isEmpty(session)) {
                page = 1;
                model.requestPagedAnchors(page, lastId, otherUserId, 0);
            } else {
                Log.e("HallFragment", " session :  " + " null");
            }
        } else {
            handler.postDelayed(() -> finishRefresh(), 200);
        }
    }

    private void finishRefresh() {
        listView.finishRefresh();
    }

    /**
     * When checkClickLock returns true, the tap is dropped. Calling is cleared before the user
     * space opens, and onResume refreshes only while calling is set.
     */
    @Override
    public void onItemClick(int position, CallingUser data) {
        if (clickControl.checkClickLock()) {
            return;
        }
        PluginManager.getInstance().setCalling(false);
        Bundle bundle = new Bundle();
        bundle.putString("userId", data.getId());
        bundle.putInt("type", 2);
        bundle.putBoolean("isFromLive", false);
        // The Bundle passes the tapped anchor's id, type 2 and isFromLive false.
        PluginManager.getInstance().openUserSpace((BaseWithRedActivity) getActivity(), bundle);
    }
}
