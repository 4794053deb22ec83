/*
 * Lists the gifts under one tag, with the same structure and layout as the gift list. The
 * difference is that pages come from the tag gift request and the empty text reads "此标签下没有礼物". The
 * base class fetches each page through getRequest, parses it with parseList and calls
 * onRequestFinished afterwards. That last call shows or hides the status text.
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
public class TagGiftListFragment extends PagedListFragment<Goods> {
	private Long userId;
	private int type;
	/**
	 * Holds only the last parsed page; each reply replaces it.
	 */
	private PageList<Goods> gifts;

	public TagGiftListFragment() {

	}

	@SuppressLint("ValidFragment")
	public TagGiftListFragment(PageAdapter<Goods> adapter, Long userId, int type) {
		super(adapter);
		this.userId = userId;
		this.type = type;
	}

	@Override
	public HttpRequest getRequest(String page) {
		// Integer.parseInt throws NumberFormatException if the base hands over a non-numeric page
		// string.
		return ApiRequest.getTagGiftList(Integer.parseInt(page), userId, type);
	}

	@SuppressWarnings("unchecked")
	@Override
	public PageList<Goods> parseList(ApiResponse response) {

		gifts = ResponseParser.parseGoodsList(response.getJson());

		return gifts;
	}

	@Override
	public void onRequestFinished() {
		// Tests the adapter's accumulated list, so later empty pages do not bring the message
		// back.
		if (getAdapter().getPageList().size() == 0) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("此标签下没有礼物");
		} else {
			statusText.setVisibility(View.GONE);
		}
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
