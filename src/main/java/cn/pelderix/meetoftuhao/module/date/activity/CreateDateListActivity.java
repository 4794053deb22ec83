/*
 * Shows the dates the signed-in user has created and handles every action taken on them. A
 * fragment hosts the list, and the adapter sends taps back to this activity's handler as message
 * codes. Each handler case first stores the tapped item in selectedDate. Later callbacks use that
 * field: onResponse for delete (113), score (117) and republish (118) requests, and
 * onActivityResult for the reply list. That means selectedDate must be set before any of those
 * requests or results arrive.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.CreateDateInfo;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.module.date.adapter.CreateDateListAdapter;
import cn.pelderix.meetoftuhao.module.date.fragment.AppointmentListFragment;
import cn.pelderix.meetoftuhao.module.date.view.CreditDialog;
import cn.pelderix.meetoftuhao.module.date.view.DateManageTopBar;
import cn.pelderix.meetoftuhao.module.date.view.ListDialog;
import cn.pelderix.meetoftuhao.module.date.view.TimeSelectDialog;
import cn.pelderix.meetoftuhao.module.user.activity.MeHomeActivity;
import cn.pelderix.meetoftuhao.module.user.activity.OthersHomeActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Description 发起约会列表页面
 */
public class CreateDateListActivity extends BaseActivity {

	/**
	 * Backing list shared with the adapter; the delete response removes items from it through
	 * adapter.pageList.
	 */
	private PageList<CreateDateInfo> pageList;
	private CreateDateListAdapter adapter;

	private AppointmentListFragment appointmentFragment;
	private FragmentTransaction transaction;

	private RelativeLayout contentLayout;
	private DateManageTopBar topBar;

	private ListDialog listDialog;
	private CreditDialog creditDialog;

	// 回复列表传过来的状态值
	private ReplyMessage replyMessage;

	/**
	 * The list item most recently tapped, which every response and result handler below updates.
	 */
	private CreateDateInfo selectedDate;
	private TimeSelectDialog timeSelectDialog;
	private List<String> dateList;
	private List<String> timeList;
	private String[] dateArray;
	private String[] timeArray;

	/**
	 * Passed unchanged to the fragment; nothing in this activity changes it.
	 */
	private int dateType = -1;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without a logged-in user there is nothing to list, so the activity hands off to login
		// and finishes before any view is built.
		if (MyApplication.user == null) {
			Navigator.toLogin(getSelf(), CreateDateListActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.yh_date_createdatelist);
		initViews();
		pageList = new PageList<CreateDateInfo>();
		adapter = new CreateDateListAdapter(handler, getSelf(), pageList);
		// The fragment gets the same adapter the handler refreshes, so notifyDataSetChanged calls
		// here redraw the fragment's list.
		appointmentFragment = new AppointmentListFragment(adapter, dateType);
		// 创建并提交碎片任务
		transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.createdatelist_content_rl, appointmentFragment);
		transaction.commit();
	}
	
	/**
	 * Builds the dialog's date choices. Index 0 is the seven-day option, index 1 is today, and 13
	 * consecutive days follow, so the first call yields 15 entries. Setting DATE past the end of a
	 * month relies on the lenient Calendar rolling into the next month. The time choices are
	 * converted to an array only once.
	 */
	protected void prepareDateOptions() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		if (dateList == null) {
			dateList = new ArrayList<>();
		}
		dateList.add("七天内有效");
		dateList.add(dateFormat.format(c.getTime()));
		for (int i = 0; i < 13; i++) {
			// Each step moves the calendar one day forward from the previous entry.
			c.set(Calendar.DATE, c.get(Calendar.DATE) + 1);
			dateList.add(dateFormat.format(c.getTime()));
		}
		 int len = dateList.size();
		 dateArray = dateList.toArray(new String[len]);
	
		if (timeArray == null) {
			if (timeList == null) {
				timeList = new ArrayList<String>();
				timeList.add("时间随意");
				timeList.add("上午");
				timeList.add("下午");
				timeList.add("晚上");
			}
			int len1 = timeList.size();
			timeArray = timeList.toArray(new String[len1]);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Marks the create tab each time the screen returns, since the top bar is shared with the
		// reply screen.
		topBar.selectTab(topBar.createBtn);
		// The unread badge shows the count only when it is positive and is hidden otherwise.
		if(MyApplication.redPointNews.getUnreadCount() > 0){
			topBar.newsTx.setVisibility(View.VISIBLE);
			topBar.newsTx.setText(MyApplication.redPointNews.getUnreadCount() + "");
		}else{
			topBar.newsTx.setVisibility(View.GONE);
		}
	}

	/**
	* Description 初始化
	*/
	void initViews() {
		topBar = new DateManageTopBar(getSelf(), findViewById(R.id.datemanage_top));
		topBar.createBtn.setTextSize(20.0F);
		topBar.replyBtn.setTextSize(16.0F);
		contentLayout = (RelativeLayout) findViewById(R.id.createdatelist_content_rl);
	}

	@Override
	public void onResponse(ApiResponse response, int requestCode) {
	JSONObject json = response.getJson();
		// Score response: setting total to 1 lets the adapter show the item as already rated.
		if(requestCode == 117) {
			dismissDialog();
			if (json.optInt("ret") == 0) {
			showToast2("评价成功");
				selectedDate.setTotal(1);
				adapter.notifyDataSetChanged();
			} else {
			showToast2(json.optString("msg"));
		}
			return;
		}
		// Republish response: reloads the whole list through the fragment's refresh listener
		// instead of patching selectedDate.
		if (requestCode == 118) {
			dismissDialog();
			if (json.optInt("ret") == 0) {
				showToast2("发布成功");
				appointmentFragment.refreshListener.onRefresh();
			} else {
				showToast2(json.optString("msg"));
			}
			return;
		}
		// 删除约会
		if (requestCode == 113) {
			dismissDialog();
			if (json.optInt("ret") == 0) {
				showToast2("删除约会成功");
				// Removes the item whose delete was confirmed, which case 50 stored in
				// selectedDate.
				adapter.pageList.remove(selectedDate);
				adapter.notifyDataSetChanged();
			} else {
				showToast2(json.optString("msg"));
			}
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 3 comes back from the reply list started in case 33. The reply it carries
		// marks selectedDate as status 1 and copies in the reply's date, replyer and page size.
		if (resultCode == 3) {
			replyMessage = (ReplyMessage) data.getExtras().get("replyMessage");
			if (replyMessage != null) {
				selectedDate.setStatus(1);
				selectedDate.setDate(replyMessage.getDate());
				selectedDate.setReplyer(replyMessage.getReplyer());
				selectedDate.setPageSize(replyMessage.getPageSize());
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The top bar's own exit handling runs before the default back behaviour.
			topBar.finish2();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Receives item actions from the adapter, with msg.obj holding the tapped CreateDateInfo.
	 */
	private Handler handler = new Handler() {
		Intent intent;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// 点击回复通知
			case 33:
				// pageIndex holds the reply count; resetting it marks the replies as seen.
				selectedDate = (CreateDateInfo) msg.obj;
				selectedDate.setPageIndex(0);
				adapter.notifyDataSetChanged();
				intent = new Intent(CreateDateListActivity.this, ReplyListActivity.class);
				// The reply list reads its arguments from shared preferences rather than from
				// intent extras, so these keys must be written before it starts.
				SharedPrefsUtil.saveAppLong("replyList_dateId", selectedDate.getDate().getDateId());
				SharedPrefsUtil.saveAppLong("replyList_sponsorUserId", MyApplication.user.getUserId());
				SharedPrefsUtil.saveAppString("replyList_pageTag", "CreateDateList");
				SharedPrefsUtil.saveAppInt("replyList_dateStatus",0);
				startActivityForResult(intent, 3);
				break;
				
			// 点击头像进入他人的个人信息
			case 34:
				selectedDate = (CreateDateInfo) msg.obj;
				Long replyerId = selectedDate.getReplyer().getUserId();
				// Null-safe comparison of the replyer's id with the current user's, so a null id
				// matches only a null id. Your own avatar opens your home page.
				if (replyerId == null ? MyApplication.user.getUserId() == null : replyerId.equals(MyApplication.user.getUserId())) {
					startActivity2(MeHomeActivity.class);
				} else {
					SharedPrefsUtil.saveAppLong("othersHome_userId", selectedDate.getReplyer().getUserId());
					startActivity2(OthersHomeActivity.class);
				}
				break;
				
			// 点击删除通知
			case 50:
				selectedDate = (CreateDateInfo) msg.obj;
				listDialog = new ListDialog(CreateDateListActivity.this, R.style.Dialog);
				listDialog.setCustomText("删除约会");
				listDialog.setCustomListener(new ListDialog.OnCustomClickListener() {
					@Override
					public void onCustomClick() {
						showLoadingDialog(null);
						// Deleting goes through saveDate with a null first argument and 0 as the
						// last; the reply arrives as request 113.
						ApiRequest.saveDate(null, selectedDate.getDate().getDateId() + "", 0).request(getSelf(), 113);
					}
				});
				listDialog.show();
				break;
				
			// 发布约会
			case 52:
				selectedDate = (CreateDateInfo) msg.obj;
				prepareDateOptions();
				// The dialog and its listener are built once and then reused. The listener reads
				// the selectedDate field at selection time, so it acts on the latest tapped item.
				if (timeSelectDialog == null) {
					// dateArray[1] is today's date, used as the initial selection.
					timeSelectDialog = TimeSelectDialog.create(getSelf(), R.style.Dialog, dateArray[1], dateArray, timeArray);
					timeSelectDialog.setSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
						@Override
						public void onTimeSelected(String d, int t) {
							publishAgain(d, t, selectedDate);
						}
					});
				}
				timeSelectDialog.show();
				break;
				
			// 点击进入约会详情
			case 36:
				selectedDate = (CreateDateInfo) msg.obj;
				SharedPrefsUtil.saveAppLong("appointmentID", selectedDate.getDate().getDateId());
				SharedPrefsUtil.saveAppLong("issueID", MyApplication.user.getUserId());
				SharedPrefsUtil.saveAppString("pageTag", "CreateDateList");
				startActivity2(DetailTestActivitiy.class);
				break;
				
			// 点击评分
			case 51:
				selectedDate = (CreateDateInfo) msg.obj;
				creditDialog = new CreditDialog(getSelf(), R.style.Dialog);
				creditDialog.confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// stars stays null until the user picks a rating.
						if (creditDialog.stars == null) {
							showToast2("请选择评价级别");
							return;
						}
						creditDialog.dismiss();
						showLoadingDialog("scoreDate");
						// Converts stars to a score out of 100, so 4 stars sends 80. The reply
						// comes back as request 117.
						ApiRequest.scoreDate(creditDialog.stars.intValue() * 20, selectedDate.getReplyer().getUserId(), selectedDate.getDate().getDateId()).sendWithTag(getSelf(), 117, "scoreDate");
					}
				});
				creditDialog.show();
				break;
			}
		}
	};

	/**
	 * Turns the dialog choice into a deadline string and a day code, then republishes as request
	 * 118. Time index t picks both: 0 gives day 1 and 23:59:59, 1 gives day 3 and 12:00:00, 2
	 * gives day 4 and 18:00:00, and 3 gives day 5 and 23:59:59. For example, choosing a date d
	 * with t = 2 sends d + " 18:00:00" with day 4.
	 */
	private void publishAgain(String d, int t, CreateDateInfo info) {
		int day = -1;
		String time = null;
		switch (t) {
		case 0:
			day = 1;
			time = " 23:59:59";
			break;
		case 1:
			day = 3;
			time = " 12:00:00";
			break;
		case 2:
			day = 4;
			time = " 18:00:00";
			break;
		case 3:
			day = 5;
			time = " 23:59:59";
			break;
		}

		// The seven-day option overrides the time choice: it sends day 2 and a deadline of today
		// plus 7 days at 23:59:59.
		if (d.contains("七天内有效")) {
			day = 2;
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DATE, c.get(Calendar.DATE) + 7);
			d = dateFormat.format(c.getTime());
			d += " 23:59:59";
		} else {
			d += time;
		}
		showLoadingDialog("publish_again_atm");
		ApiRequest.republishDate(d, day, info.getDate().getDateId().longValue()).sendWithTag(getSelf(), 118, "publish_again_atm");
	}
}
