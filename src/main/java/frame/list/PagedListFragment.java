/*
 * Fragment that shows a paged list in a RefreshListView and fills it from network requests,
 * optionally seeded from a cache. onCreateView inflates the layout from the subclass's ids,
 * attaches the adapter and the pull-to-refresh listener, and calls bindAdapter when loadOnCreate
 * is set. With a cacheKey, bindAdapter reads the cache on a RetryThread and hands the result to
 * cacheHandler, which shows any cached items and then requests fresh data. Without a cacheKey it
 * loads from the network directly. onResponse dispatches on the request code: 1 and 2 refresh, 5
 * prepends and 3 appends, with applyPaging or handleLoadMore turning load-more on or off from
 * hasNext. Subclasses supply the layout ids, parseList and getRequest, and may override the empty
 * hooks.
 */
package frame.list;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.Logger;

import cn.pelderix.meetoftuhao.R;

import frame.base.BaseFragment;
import frame.base.PageAdapter;
import frame.base.RetryThread;
import frame.base.bean.PageList;
import frame.cache.CacheStore;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.view.RefreshListView;

public abstract class PagedListFragment<T> extends BaseFragment {

    public PageAdapter<T> adapter;
    public RefreshListView listView;
    public TextView statusText;
    /**
     * Used as the request code for pull-to-refresh. The default 2 is handled in onResponse the
     * same way as 1 (a refresh); a value of 5 would route that response to the prepend branch.
     */
    public int pageNumber = 2;
    public View rootView;
    private TextView noNetworkText;
    private TextView loadMoreText;
    private TextView refreshProgress;
    public boolean loadOnCreate = false;
    private String cacheKey;
    /**
     * Created during construction, so it is bound to the looper of the thread that constructs the
     * fragment. The background cache read posts here, which keeps adapter updates on that thread.
     */
    private Handler cacheHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            PageList<T> pageList = (PageList<T>) msg.obj;
            // A cache counts as usable only when it holds at least one item; a null or empty page
            // takes the same path as having no cache.
            if (pageList != null && pageList.getItems() != null && pageList.getItems().size() > 0) {
                Logger.d("取缓存","取缓存");
                adapter.getPageList().assignFrom(pageList);
                adapter.notifyDataSetChanged();
                // Cached items are shown at once, then request code 1 replaces them through
                // adapter.refresh when the response arrives.
                loadData(adapter.getSectionName(), "refresh", 1);
            } else {
                onPreLoad();
                if (NetworkUtils.isNetworkAvailable(getActivity())){
                    loadData(adapter.getSectionName(), "refresh", 1);

                }else{
                    // With no network, the refresh indicator is closed after a 200 ms delay and a
                    // "no network connection" toast is shown instead of a request.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            listView.finishRefresh();
                        }
                    }, 200);
                    showCenterToast("无网络连接");
                }

            }
        }
    };
    public RefreshListView.RefreshListener refreshListener = new RefreshListView.RefreshListener() {

        @Override
        public void onRefresh() {

            showMessage("loadmore");
            // The load-more indicator is closed first, so only the refresh state remains active.
            listView.finishLoadMore();
            if (NetworkUtils.isNetworkAvailable(getActivity())){
                loadData(adapter.getSectionName(), "refresh",pageNumber);

            }else{
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        listView.finishRefresh();
                    }
                }, 200);
                showCenterToast("无网络连接");
            }

        }

    };

    RefreshListView.LoadMoreListener loadMoreListener = new RefreshListView.LoadMoreListener() {

        @Override
        public void onLoadMore() {

            showMessage("refresh");
            listView.finishRefresh();
            if (NetworkUtils.isNetworkAvailable(getActivity())){
                // Load more builds its request from getCacheName rather than getSectionName, and
                // uses code 3, which onResponse routes to handleLoadMore.
                loadData(adapter.getCacheName(), "loadmore", 3);

            }else{
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        listView.finishLoadMore();
                    }
                }, 200);
                showCenterToast("无网络连接");
            }

        }

    };

    /**
     * Constructors that take an adapter set loadOnCreate so onCreateView loads at once. The
     * no-argument one leaves it false, so the caller must call bindAdapter after the views exist,
     * because bindAdapter uses listView.
     */
    public PagedListFragment(PageAdapter<T> adapter) {
        this.adapter = adapter;
        loadOnCreate = true;
    }

    public PagedListFragment(PageAdapter<T> adapter, String cacheKey) {
        this.adapter = adapter;
        this.cacheKey = cacheKey;
        this.loadOnCreate = true;
    }

    public PagedListFragment() {
    }

    public void bindAdapter(PageAdapter<T> adapter, String cacheKey) {
        this.adapter = adapter;
        this.cacheKey = cacheKey;
        listView.setAdapter(adapter);
        if (this.cacheKey != null) {
            new RetryThread() {
                @Override
                public void run() {
                    // The unchecked cast trusts that the cache under this key holds a PageList of
                    // the same item type; the read runs off the main thread.
                    PageList<T> pageList = (PageList<T>) new CacheStore<T>()
                            .read(PagedListFragment.this.cacheKey);// 后台线程读取缓存
                    // handleMessage does not check the what value 1313, and a null result is
                    // handled there as an empty cache.
                    cacheHandler.obtainMessage(1313, pageList).sendToTarget();
                }
            }.dispatch(this, "getCache");
        } else {
            onPreLoad();
            if (NetworkUtils.isNetworkAvailable(getActivity())){
                loadData(adapter.getSectionName(), "refresh", 1);

            }else{
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        listView.finishRefresh();
                    }
                }, 200);
                Logger.d("cccccccccccccccccccc","cccccccccccccccccc");
                showCenterToast("无网络连接");
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The views are looked up before onViewsReady so subclasses can use listView and
        // statusText. initRefreshList runs before bindAdapter so the refresh listener is in place
        // before any response arrives.
        rootView = inflater.inflate(getLayoutId(), container, false);
        listView = (RefreshListView) rootView.findViewById(getListId());
        statusText = ((TextView) rootView.findViewById(getStatusId()));
        findViews();
        onViewsReady();
        listView.setAdapter(adapter);
        initRefreshList();
        if (loadOnCreate) {
            bindAdapter(adapter, cacheKey);
        }
        return rootView;
    }


    @SuppressLint("WrongViewCast")
    private void findViews() {
        // The lookups run inside listView rather than rootView, so these ids must belong to views
        // inside the list; findViewById returns null otherwise.
        noNetworkText = (TextView) listView.findViewById(R.id.tv_setNet);
        loadMoreText = (TextView) listView.findViewById(R.id.tv_load_more);
        refreshProgress = (TextView) listView.findViewById(R.id.pull_to_refresh_progress);
    }

    public abstract int getLayoutId();

    public abstract int getListId();

    public abstract int getStatusId();

    public void onViewsReady() {
    }

    public void onPreLoad() {
    }

    public void onBeforeUpdate() {
    }

    public void onRefreshDone() {
    }

    public void onRequestFinished() {
    }

    public void onLoadMoreDone() {
    }

    public void initRefreshList() {

        Logger.d("initList","initList");
        // Starts with the refresh indicator showing. Load-more stays disabled until a response
        // with hasNext turns it on in applyPaging.
        listView.showRefreshing();

        listView.setOnRefreshListener(refreshListener);
        listView.setCanRefresh(true);
        listView.setCanLoadMore(false);
    }

    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        switch (requestCode) {
            // 刷新
            case 1:
            case 2:
                if (response.getJson().optInt("ret") == 0) {
                    PageList<T> pageList = parseList(response);
                    // Runs before adapter.refresh, so the subclass sees the old contents; on a
                    // nonzero "ret", only the refresh is ended and the "msg" text is shown.
                    onBeforeUpdate();
                    adapter.refresh(pageList);
                    applyPaging(pageList);
                    onRefreshDone();
                    onRequestFinished();
                } else {
                    listView.finishRefresh();
                    showToast(response.getString("msg"));
                }

                break;
            // 向前加载
            case 5:
                if (response.getJson().optInt("ret") == 0) {
                    PageList<T> pageList = parseList(response);
                    adapter.loadPrevious(pageList);
                    applyPaging(pageList);
                    onRefreshDone();
                    onRequestFinished();
                } else {
                    listView.finishRefresh();
                    showToast(response.getString("msg"));
                }
                break;
            // 加载更多
            case 3:
                // This branch has no "ret" check, so every code 3 response goes to parseList and
                // the adapter.
                handleLoadMore(response);
                Logger.d("加载",""+response.getJson().toString());
                onLoadMoreDone();
                break;
        }
    }

    private void handleLoadMore(ApiResponse response) {
        PageList<T> pageList = parseList(response);
        adapter.loadMore(pageList);
        listView.finishLoadMore();
        // When more pages exist, only the listener is set again and the current load-more setting
        // is kept; applyPaging also switches load-more on.
        if (pageList.getHasNext()) {
            listView.setOnLoadListener(loadMoreListener);
        } else {
            listView.setCanLoadMore(false);
        }
    }

    public abstract PageList<T> parseList(ApiResponse response);

    /**
     * For example, hasNext true attaches the listener and enables load-more, while false disables
     * it; refresh is re-enabled in both cases.
     */
    public void applyPaging(PageList<T> pageList) {
        listView.finishRefresh();
        if (pageList.getHasNext()) {
            listView.setOnLoadListener(loadMoreListener);
            listView.setCanLoadMore(true);
        } else {
            listView.setCanLoadMore(false);
        }
        listView.setCanRefresh(true);
    }

    public abstract HttpRequest getRequest(String className);

    public PageAdapter<T> getAdapter() {
        return adapter;
    }

    public void loadData(String className, String from,
                            int requestActionCode) {
        // Callers here use code 1 for the first or cached refresh, pageNumber for pull-to-refresh
        // and 3 for load more; these are the codes onResponse switches on.
        getRequest(className).execute(this, requestActionCode, this, from);
    }

    @Override
    public void onRequestError(int taskId) {
        super.onRequestError(taskId);
        // Both indicators are closed because the failed request could have come from either
        // gesture.
        listView.finishRefresh();
        listView.finishLoadMore();
    }
}
