/*
 * Pages through the topic list: each page string is turned into an int for the request, and each
 * response is parsed into a page of Topics.
 */
package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Topics;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.list.PagedListFragment;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;

@SuppressLint("ValidFragment")
public class TopicFragment extends PagedListFragment<Topics> {

    private PageList<Topics> topicPage;

    @Override
    public int getListId() {
        return R.id.topics_lv;
    }

    @Override
    public int getStatusId() {
        return R.id.topics_lv_nullTx;
    }

    @Override
    public int getLayoutId() {
        return R.layout.yh_topics_listview;
    }

    public TopicFragment() {
    }

    /**
     * Passes a ready adapter and the page key to the base class; lint is suppressed because
     * fragments normally have only a no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public TopicFragment(PageAdapter<Topics> adapter, String pager) {
        super(adapter, pager);
    }

    @Override
    public PageList<Topics> parseList(ApiResponse response) {
        topicPage = ResponseParser.parseTopicsPage(response.getJson());
        return topicPage;
    }

    @Override
    public HttpRequest getRequest(String p) {
        // Integer.parseInt throws NumberFormatException on a non-numeric page; unlike the post
        // list, "0" is sent as is.
        return ApiRequest.getTopics(Integer.parseInt(p));
    }

}
