/*
 * Shows a pull-to-refresh list of topics. onCreate builds the title bar and list, fills the
 * adapter from the list cached under "home_title_topics", and then requests page 1 with request
 * type 10. onResponse branches on the request type: type 10 replaces the list and caches it again,
 * and type 11 appends the next page. The load-more listener is attached only after a response
 * reports more pages. A tapped topic comes back through topicHandler, which saves the topic's id
 * and content to app preferences and then opens DynamicTopicActivity.
 */
package cn.pelderix.meetoftuhao.module.dynamic.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Topic;
import cn.pelderix.meetoftuhao.bean.TopicList;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.view.TitleBar;
import cn.pelderix.meetoftuhao.module.dynamic.adapter.TopicAdapter;
import cn.pelderix.meetoftuhao.network.NetworkUtils;

import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.view.RefreshListView;

import org.json.JSONObject;

/**
 * 话题
 */
public class DynamicTopicListActivity extends BaseActivity {
    // 标题栏
    private TitleBar titleBar;
    // 显示话题列表
    private RefreshListView topicListView;
    // 为空文本
    private TextView emptyText;
    // 动态话题存储与话题列表
    private CacheStore<TopicList> topicStore;
    /**
     * Starts as an empty list so the adapter built in initListView has a list to wrap before the
     * cache or the server replaces this reference.
     */
    private TopicList topicList = new TopicList();
    // 话题适配器
    private TopicAdapter topicAdapter;
    // 选中的话题
    private Topic selectedTopic;
    /**
     * Stays false until the views exist; loadTopics returns before sending any network request
     * while it is false.
     */
    private boolean ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_dynamic_topics_listview);
        initTitleBar();
        initListView();
        // This is set before loadTopics, because loadTopics needs topicAdapter, which initListView
        // creates.
        ready = true;
        loadTopics();
    }

    /**
     * 初始化控件
     */
    private void initTitleBar() {
        titleBar = new TitleBar(this, findViewById(R.id.yh_dynamic_topics_list_top));
        titleBar.setBackAndTitle(R.drawable.x_yh_top_back, "\u8bdd\u9898");
        titleBar.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 绑定ListView
     */
    private void initListView() {
        topicListView = (RefreshListView) findViewById(R.id.yh_dynamic_topics_list_lv);
        emptyText = (TextView) findViewById(R.id.yh_dynamic_topics_list_lv_nullTx);
        emptyText.setText("\u62b1\u6b49\uff0c\u6682\u65f6\u6ca1\u6709\u8bdd\u9898\uff0c\u8bf7\u7a0d\u540e...");
        configureListView();
        // The adapter gets topicHandler so that a tapped row comes back as a message with what 100
        // carrying the Topic.
        topicAdapter = new TopicAdapter(this, topicList.getTopics(), topicHandler);
        topicListView.setAdapter(topicAdapter);
    }

    /**
     * 配置ListView
     */
    private void configureListView() {
        // The spinner shows before the first request and is stopped by finishRefresh, either in
        // onResponse or in onRequestError.
        topicListView.showRefreshing();
        topicListView.setOnRefreshListener(refreshListener);
        topicListView.setCanRefresh(true);
        // Load-more stays off until a response reports hasMore; showTopics then attaches
        // loadMoreListener.
        topicListView.setCanLoadMore(false);
        topicListView.setOnLoadListener(null);
    }

    /**
     * 拿到动态话题并显示
     */
    private void loadTopics() {
        topicStore = new CacheStore<TopicList>();
        // This is the same key that onResponse writes after a successful refresh. The adapter is
        // updated only when the cache returned a list.
        topicList = topicStore.get("home_title_topics");
        if (topicList != null) {
            topicAdapter.updateTopics(topicList.getTopics());
        }
        if (!ready) {
            return;
        }
        // Request type 10 sends the answer to the refresh branch of onResponse; the factory
        // argument here is 1.
        ApiRequest.create(1).getTopics(getSelf(), 10, "refresh");
    }

    @Override
    public void onResponse(ApiResponse response, int type) {
        super.onResponse(response, type);
        JSONObject json = response.getJson();
        // The type is the int passed to getTopics: 10 for a refresh, 11 for loading more.
        switch (type) {
            case 10:
                // A ret of 0 counts as success. Any other value shows the server's msg and stops
                // the refresh spinner.
                if (json.optInt("ret") == 0) {
                    topicList = ResponseParser.parseTopicList(response.getJson());
                    dismissDialog();
                    showTopics();
                    // The list is cached after it is shown, so the next launch can show it from
                    // loadTopics before the server answers.
                    CacheStore.put("home_title_topics", topicList);
                }else {
                    showToast2(json.optString("msg"));
                    topicListView.finishRefresh();
                }
                break;

            case 11:
                if (json.optInt("ret") == 0) {
                    TopicList loadMoreList = ResponseParser.parseTopicList(response.getJson());
                    // The empty text follows only the new page, not the whole list. A load-more
                    // page with 0 topics shows it even when earlier topics are listed.
                    if (loadMoreList.getTopics().isEmpty()) {
                        emptyText.setVisibility(View.VISIBLE);
                    }else {
                        emptyText.setVisibility(View.GONE);
                    }

                    // New topics go after the existing ones. The page stored here is what
                    // loadMoreListener passes to ApiRequest.create on the next request.
                    topicList.getTopics().addAll(loadMoreList.getTopics());
                    topicList.setHasMore(loadMoreList.hasMore());
                    topicList.setPage(loadMoreList.getPage());
                    appendTopics();
                } else {
                    showToast2(json.optString("msg"));
                    topicListView.finishLoadMore();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestError(int apiName) {
        super.onRequestError(apiName);
        // The failed request is not identified, so both refresh and load-more spinners are
        // stopped.
        topicListView.finishRefresh();
        topicListView.finishLoadMore();
    }

    /**
     * 处理话题点击，跳转到话题页
     */
    private Handler topicHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    selectedTopic = (Topic) msg.obj;
                    SharedPrefsUtil.saveAppLong("newhome_topicsId", selectedTopic.getId());
                    SharedPrefsUtil.saveAppString("newhome_topic_content",selectedTopic.getContent());
                    startActivity2(DynamicTopicActivity.class);
                    break;
            }
        }
    };

    /**
     * 下拉刷新监听器
     */
    public RefreshListView.RefreshListener refreshListener = new RefreshListView.RefreshListener() {
        @Override
        public void onRefresh() {
            showMessage("loadmore");
            // Starting a refresh stops any load-more that is in progress.
            topicListView.finishLoadMore();
            if (NetworkUtils.isNetworkAvailable(getSelf())) {
                ApiRequest.create(1).getTopics(getSelf(), 10, "refresh");
            } else {
                // With no network, the spinner closes after a 200 ms delay instead of straight
                // away.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topicListView.finishRefresh();
                    }
                }, 200);
                showCenterToast("\u65e0\u7f51\u7edc\u8fde\u63a5");
            }
        }
    };

    /**
     * 加载更多监听器
     */
    RefreshListView.LoadMoreListener loadMoreListener = new RefreshListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
            showMessage("refresh");
            topicListView.finishRefresh();
            if (NetworkUtils.isNetworkAvailable(getSelf())) {
                // The page comes from the last response that was merged, so each load asks for the
                // page the server last reported.
                ApiRequest.create(topicList.getPage()).getTopics(getSelf(), 11, "loadmore");
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        topicListView.finishLoadMore();
                    }
                }, 200);
                showCenterToast("\u65e0\u7f51\u7edc\u8fde\u63a5");
            }
        }
    };

    /**
     * 附加更多的动态话题
     */
    private void appendTopics() {
        topicAdapter.updateTopics(topicList.getTopics());
        topicListView.finishLoadMore();
        // Only hasMore is checked here. Load-more was already turned on by showTopics, so it is
        // turned off only when no pages remain.
        if (topicList.hasMore()) {
            topicListView.setOnLoadListener(loadMoreListener);
        } else {
            topicListView.setCanLoadMore(false);
        }
    }
    /**
     * 显示动态话题列表
     */
    private void showTopics() {
        topicAdapter.updateTopics(topicList.getTopics());
        topicListView.finishRefresh();
        if (topicList.hasMore()) {
            topicListView.setOnLoadListener(loadMoreListener);
            topicListView.setCanLoadMore(true);
        } else {
            topicListView.setCanLoadMore(false);
        }
        // Refresh is turned on again after each successful refresh.
        topicListView.setCanRefresh(true);
    }
}
