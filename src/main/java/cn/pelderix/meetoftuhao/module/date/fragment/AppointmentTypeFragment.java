/*
 * Shows one paged list of appointment messages, filtered by a keyword and a numeric type, inside
 * the shared date list layout. The base paged-list fragment asks getRequest for each page and
 * passes each reply to parseList, and both of these rely on the keyword and type set at
 * construction.
 */
package cn.pelderix.meetoftuhao.module.date.fragment;

import android.annotation.SuppressLint;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.list.PagedListFragment;

@SuppressLint("ValidFragment")
public class AppointmentTypeFragment extends PagedListFragment<AppointmentMessage>{

	private String keyword;
	private int pageType;
	private PageList<AppointmentMessage> pageList;
	
	public AppointmentTypeFragment(PageAdapter<AppointmentMessage> adapter,String cachekey,String keyword, int pageType) {
	    super(adapter,cachekey);
	    this.keyword = keyword;
	    // pageType is stored through setCategory, so a later setCategory call changes the type
	    // used by the next getRequest.
	    this.setCategory(pageType);
	}
	
	/**
	 * When this constructor runs, keyword stays null and pageType stays 0.
	 */
	public AppointmentTypeFragment() {
		super();
	}

	@Override
	public HttpRequest getRequest(String curPage) {
		// curPage must be a decimal page number, because a value such as "refresh" would make
		// parseInt throw NumberFormatException.
		return ApiRequest.requestAppointmentsByType(keyword, pageType, Integer.parseInt(curPage));
	}

	@Override
	public PageList<AppointmentMessage> parseList(ApiResponse response) {
		pageList = ResponseParser.parseMessageList(response.getJson());
		return pageList;
	}
	
	@Override
	public void onResponse(ApiResponse response, int requestCode) {
		super.onResponse(response, requestCode);
	}

	public void setCategory(int id){
		this.pageType=id;
	}

	@Override
	public int getListId() {
		return R.id.date_lv;
	}

	@Override
	public int getStatusId() {
		return R.id.date_lv_nullTx;
	}

	@Override
	public int getLayoutId() {
		return R.layout.yh_datelist_nearby_listview;
	}
}
