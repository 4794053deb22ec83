/*
 * Shows a cursor-paged list of appointment messages for one target id, optionally limited to
 * ongoing ones, and swaps in an empty-state text when nothing is loaded. The base fragment passes
 * the next cursor to getRequest, and parseList turns each reply into a page.
 */
package cn.pelderix.meetoftuhao.module.date.fragment;

import android.annotation.SuppressLint;
import android.view.View;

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
public class OngoingAppointmentFragment extends PagedListFragment<AppointmentMessage>{

	private Long targetId;
	private boolean ongoingOnly = false;
	private PageList<AppointmentMessage> pageList;
	
	/**
	 * targetId and ongoingOnly are set only here; the no-argument constructor leaves targetId null
	 * and ongoingOnly false.
	 */
	public OngoingAppointmentFragment(PageAdapter<AppointmentMessage> adapter,String cachekey,Long targetId,boolean ongoingOnly) {
	    super(adapter,cachekey);
	    this.targetId = targetId;
	    this.ongoingOnly = ongoingOnly;
	}
	
	public OngoingAppointmentFragment() {
		super();
	}

	@Override
	public HttpRequest getRequest(String next) {
		// "0" marks the first page and is sent as an empty cursor, while any other value is passed
		// on as the server's cursor. Comparing from the literal side also copes with a null next,
		// which goes to the second branch.
		if ("0".equals(next))
			return ApiRequest.requestAppointments("", targetId, ongoingOnly);
		else
			return ApiRequest.requestAppointments(next, targetId, ongoingOnly);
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

	@Override
	public void onRequestFinished() {
		 // The check runs on the adapter's whole page list, so the text shows only when no page
		 // has added any item.
		 if (getAdapter().getPageList().size()==0) {
			 statusText.setVisibility(View.VISIBLE);
			 statusText.setText("暂无进行中的约会");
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
