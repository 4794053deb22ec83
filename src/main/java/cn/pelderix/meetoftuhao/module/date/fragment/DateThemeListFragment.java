/*
 * Lists date themes as a paged list: it names its layout, list and status views, requests each
 * page by the numeric tag it is given, and parses each response into a page of themes.
 */
package cn.pelderix.meetoftuhao.module.date.fragment;

import android.annotation.SuppressLint;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.list.PagedListFragment;

@SuppressLint("ValidFragment")
public class DateThemeListFragment extends PagedListFragment<DateTheme> {
	
	@Override
	public int getLayoutId() {
		return R.layout.yh_topics_listview;
	}

	@Override
	public int getListId() {
		return R.id.topics_lv;
	}

	@Override
	public int getStatusId() {
		return R.id.topics_lv_nullTx;
	}
	
	private PageList<DateTheme> pageList;

	public DateThemeListFragment() {
	}
	
	@SuppressLint("ValidFragment")
	public DateThemeListFragment(PageAdapter<DateTheme> adapter,String cacheKey) {
		// The cache key goes to the superclass along with the adapter.
		super(adapter, cacheKey);
	}
	
	@Override
	public HttpRequest getRequest(String tag) {
		// The tag must be numeric; Integer.parseInt throws NumberFormatException for any other
		// text.
		return ApiRequest.getThemeList(Integer.parseInt(tag));
	}
	
	@Override
	public PageList<DateTheme> parseList(ApiResponse json) {
		pageList = ResponseParser.parseDateThemes(json.getJson());
		return pageList;
	}
}
