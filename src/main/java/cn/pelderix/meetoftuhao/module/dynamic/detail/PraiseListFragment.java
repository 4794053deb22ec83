/*
 * Pages through the users who praised one dynamic, supplying the request, parser and layout ids
 * that PagedListFragment asks for. getRequest builds a page request for the stored dynamicId.
 * parseList turns the JSON into a PageList of User, also kept in users.
 */
package cn.pelderix.meetoftuhao.module.dynamic.detail;

import android.annotation.SuppressLint;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.list.PagedListFragment;

@SuppressLint("ValidFragment")
public class PraiseListFragment extends PagedListFragment<User> {
	private PageList<User> users;
	long dynamicId;

	public PraiseListFragment() {
	}

	@SuppressLint("ValidFragment")
	public PraiseListFragment(PageAdapter<User> adapter, long dynamicId) {
		super(adapter);
		this.dynamicId=dynamicId;
	}

	@Override
	public HttpRequest getRequest(String page) {
		return ApiRequest.getPraiseUsers(page, dynamicId);
	}

	@Override
	public PageList<User> parseList(ApiResponse response) {
		users = ResponseParser.parseUserList(response.getJson());
		return users;
	}

	@Override
	public int getListId() {
		return R.id.dynamic_praise_lv;
	}

	@Override
	public int getStatusId() {
		return R.id.dynamic_praise_lv_nullTx;
	}

	@Override
	public int getLayoutId() {
		return R.layout.yh_dynamic_praise_listview;
	}
}
