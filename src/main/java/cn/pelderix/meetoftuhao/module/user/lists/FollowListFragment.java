/*
 * Lists the users a given user follows, using the same paged-list base and layout as the fans
 * list. The base fetches each page through getRequest, parses it with parseList and then calls
 * onRequestFinished. That call updates the status text, which reads "暂无关注" while nothing is
 * loaded. The request also carries an optional Goods value, which is set only by the first
 * constructor.
 */
package cn.pelderix.meetoftuhao.module.user.lists;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.list.PagedListFragment;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;

@SuppressLint("ValidFragment")
public class FollowListFragment extends PagedListFragment<User> {

	private Long userId;
	private Goods goods;

	/**
	 * This constructor passes no cache key to the base but does set goods.
	 */
	public FollowListFragment(PageAdapter<User> adapter,long userId,Goods goods){
		super(adapter);
		this.userId=userId;
		this.goods=goods;
	}

	/**
	 * This constructor leaves goods null, so getRequest sends a null Goods.
	 */
	public FollowListFragment(PageAdapter<User> adapter, long userId,
							  String cacheKey) {
		super(adapter, cacheKey);
		this.userId = userId;
	}
	@Override
	public HttpRequest getRequest(String page) {
		return ApiRequest.getFollowList(userId, page,goods);
	}

	@Override
	public PageList<User> parseList(ApiResponse response) {
		return ResponseParser.parseUserList(response.getJson());
	}

	@Override
	public void onRequestFinished() {
		dismissDialog();
		findViews();
	}

	@Override
	public int getListId() {
		return R.id.nearby_lv;
	}

	@Override
	public int getStatusId() {
		return R.id.nearby_lv_nullTx;
	}

	@Override
	public int getLayoutId() {
		return R.layout.yh_nearby_listview;
	}

	/**
	 * Uses the size of the adapter's full page list, so the message shows only while no page has
	 * rows.
	 */
	public void findViews() {
		if (getAdapter().getPageList().size() == 0) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("暂无关注");
		} else {
			statusText.setVisibility(View.GONE);
		}
	}

}
