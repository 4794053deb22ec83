/*
 * Lists the appointments received for a given status using cursor paging, and shows an empty-state
 * text when a request finishes with nothing loaded.
 */
package cn.pelderix.meetoftuhao.module.date.fragment;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Appointment;
import cn.pelderix.meetoftuhao.json.ResponseParser;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.list.PagedListFragment;

@SuppressLint("ValidFragment")
public class ReceivedAppointmentFragment extends PagedListFragment<Appointment>{

	private int status;
	private PageList<Appointment> pageList;
	
	public ReceivedAppointmentFragment(PageAdapter<Appointment> adapter,int status) {
	    // Unlike the other list fragments here, this one calls the base constructor without a
	    // cache key.
	    super(adapter);
	    this.status = status;
	}
	
	public ReceivedAppointmentFragment() {
		super();
	}

	@Override
	public HttpRequest getRequest(String next) {
		// next must not be null. "0" asks for the first page with a null cursor, and the cast
		// fixes that null's static type as String for overload resolution.
		if(next.equals("0"))
			return ApiRequest.requestReceived((String) null, status);
		else
			return ApiRequest.requestReceived(next, status);
	}

	@Override
	public PageList<Appointment> parseList(ApiResponse response) {
		pageList = ResponseParser.parseAppointmentList(response.getJson());
		return pageList;
	}
	
	@Override
	public void onRequestFinished() {
		// The loading dialog is closed before the empty-state check, whether or not the list is
		// empty.
		dismissDialog();
		 if (getAdapter().getPageList().size()==0) {
			 statusText.setVisibility(View.VISIBLE);
		     statusText.setText("没有应约约会");
		 } else {
			 statusText.setVisibility(View.GONE);
		 }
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
