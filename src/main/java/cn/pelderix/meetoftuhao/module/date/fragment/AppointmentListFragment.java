/*
 * Lists dates fetched through getMyDateList for one date type as a paged list. It names its
 * layout, list and status views and builds each page request from a paging tag. It parses each
 * response into a page, and after a request it shows the empty text when the adapter holds no
 * rows.
 */
package cn.pelderix.meetoftuhao.module.date.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.CreateDateInfo;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.list.PagedListFragment;

@SuppressLint("ValidFragment")
public class AppointmentListFragment extends PagedListFragment<CreateDateInfo> {
	
	@Override
	public int getLayoutId() {
		return R.layout.yh_datelist_nearby_listview;
	}
	
	@Override
	public int getListId() {
		return R.id.date_lv;
	}
	
	@Override
	public int getStatusId() {
		return R.id.date_lv_nullTx;
	}
	
	private PageList<CreateDateInfo> pageList;
	private int dateType;

	public AppointmentListFragment() {
	}
	
	/**
	 * dateType is fixed here and sent with every page request; the no-argument constructor leaves
	 * it at 0.
	 */
	public AppointmentListFragment(PageAdapter<CreateDateInfo> adapter,int dateType) {
		super(adapter);
		this.dateType = dateType;
	}
	
	@Override
	public HttpRequest getRequest(String tag) {
		// Tag "0" is sent as a null tag; any other tag is passed on unchanged.
		return tag.equals("0") ?
				ApiRequest.getMyDateList((String) null,dateType) : ApiRequest.getMyDateList(tag,dateType);
	}
	
	@Override
	public PageList<CreateDateInfo> parseList(ApiResponse json) {
		pageList = ResponseParser.parseCreateDateList(json.getJson());
		return pageList;
	}
	
	@Override
	public void onRequestFinished() {
		dismissDialog();
		if (getAdapter().getPageList().size() == 0) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("没有发起约会");
		} else {
			statusText.setVisibility(View.GONE);
		}
	}
}
