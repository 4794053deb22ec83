/*
 * Lists gifts for a user in the paged-list base, with a type value sent along with every page
 * request. The base fetches pages through getRequest and parses them with parseList. After each
 * request, onRequestFinished sets the status text to "完善个人主页才能更有机会获得礼物" when the list is empty.
 * reload lets a caller fetch page 1 again.
 */
package cn.pelderix.meetoftuhao.module.user.lists;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.list.PagedListFragment;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;

@SuppressLint("ValidFragment")
public class GiftListFragment extends PagedListFragment<Goods> {
	/**
	 * Boxed Long, passed as-is to the request.
	 */
	private Long userId;
	private int type;
	/**
	 * Holds the last page parsed; it is overwritten on every reply.
	 */
	private PageList<Goods> gifts;

	public GiftListFragment() {

	}

	@SuppressLint("ValidFragment")
	public GiftListFragment(PageAdapter<Goods> adapter, Long userId, int type) {
		super(adapter);
		this.userId = userId;
		this.type = type;
	}

	@Override
	public HttpRequest getRequest(String page) {
		// The page string must hold an integer; any other text makes Integer.parseInt throw
		// NumberFormatException.
		return ApiRequest.getGiftList(Integer.parseInt(page), userId, type);
	}

	@SuppressWarnings("unchecked")
	@Override
	public PageList<Goods> parseList(ApiResponse response) {

		gifts = ResponseParser.parseGoodsList(response.getJson());

		return gifts;
	}

	@Override
	public void onRequestFinished() {
		if (getAdapter().getPageList().size() == 0) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("完善个人主页才能更有机会获得礼物");
		} else {
			statusText.setVisibility(View.GONE);
		}
	}

	/**
	 * Loads the first page again from the server, replacing the shown list.
	 */
	public void reload() {
		// Passes the adapter's section name, the "refresh" mode and page 1 to the base loader.
		loadData(getAdapter().getSectionName(), "refresh", 1);
	}

	@Override
	public int getListId() {
		return R.id.package_lv;
	}

	@Override
	public int getStatusId() {
		return R.id.package_lv_nullTx;
	}

	@Override
	public int getLayoutId() {
		return R.layout.yh_package_listview;
	}
}
