/*
 * Lists the fans of one user inside the shared paged-list base class. The base asks getRequest for
 * each page's request, turns each reply into users with parseList and then calls
 * onRequestFinished. The three ID methods tell the base which layout, list and status text to use.
 * After each request, findViews shows "暂无粉丝" while the adapter's page list is empty.
 */
package cn.pelderix.meetoftuhao.module.user.lists;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.list.PagedListFragment;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;

@SuppressLint("ValidFragment")
public class FansListFragment extends PagedListFragment<User> {
	private long userId;

	/**
	 * With this constructor userId keeps its default of 0.
	 */
	public FansListFragment() {

	}

	public FansListFragment(PageAdapter<User> adapter, long userId,
			String cacheKey) {
		super(adapter, cacheKey);
		this.userId = userId;
	}

	@Override
	public HttpRequest getRequest(String page) {
		return ApiRequest.getFansList(userId, page);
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
	 * Checks the adapter's whole page list rather than the last reply, so the text hides as soon
	 * as any page has rows.
	 */
	public void findViews() {
		if (getAdapter().getPageList().size() == 0) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("暂无粉丝");
		} else {
			statusText.setVisibility(View.GONE);
		}
	}

}
