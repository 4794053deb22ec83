/*
 * Shows a user's appointment list in an OngoingAppointmentFragment and lets the viewer apply to
 * one of them. The list owner's id comes from the "PublishDate_userid" preference. When it equals
 * the logged-in user, the adapter and fragment get the key "all_date"+userId and the gallery entry
 * is shown; otherwise they get null. Code 36 on the handler, which is given to the adapter,
 * carries a list position: it is looked up, checked by handleApplyClick and submitted by
 * applyForDate. The 444 response then updates counters, chat state and the item's rank.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.module.date.adapter.PushListDateAdapter;
import cn.pelderix.meetoftuhao.module.date.fragment.OngoingAppointmentFragment;
import cn.pelderix.meetoftuhao.module.pay.activity.VipActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.utils.MessageExtraBuilder;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.analytics.AppEventTracker;
import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;
import frame.cache.SharedPrefsUtil;

import org.json.JSONObject;

public class PublishDateActivity extends BaseActivity{
	
	private long userId;  //其他人约会列表的userid
	private AppointmentMessage selectedMessage;
	
	private LinearLayout backLayout;
	private LinearLayout topLayout;
	private LinearLayout galleryLayout;
	private FragmentTransaction fragmentTransaction;
	
	private OngoingAppointmentFragment listFragment;
	
	private PageList<AppointmentMessage> dateList;
	private PushListDateAdapter dateAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_date_publishdate);
		
		// Read from shared preferences rather than the Intent, so it reflects whatever was last
		// stored under that key.
		userId = SharedPrefsUtil.loadAppLong("PublishDate_userid");
		
		initViews();
		
		dateList = new PageList<AppointmentMessage>();
		if(MyApplication.user.getId() == userId){
			dateAdapter = new PushListDateAdapter(getSelf(), dateList, "all_date"+userId, handler);
			listFragment = new OngoingAppointmentFragment(dateAdapter, "all_date"+userId, userId, true);
			// In the own-list branch dateList is replaced by the adapter's page list, so code 36
			// positions are resolved against the list the adapter actually shows.
			dateList = dateAdapter.getPageList();
		}else {
			dateAdapter = new PushListDateAdapter(getSelf(), dateList, null, handler);
			listFragment = new OngoingAppointmentFragment(dateAdapter, null, userId, true);
		}
		
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.date_publishdate_cont_rl, listFragment);
		fragmentTransaction.commit();
	}
	
	void initViews(){
		backLayout = (LinearLayout) findViewById(R.id.date_publishdate_back_ly);
		topLayout = (LinearLayout) findViewById(R.id.date_publishdate_top_ly);
		galleryLayout = (LinearLayout) findViewById(R.id.date_publishdate_gl_ly);
		backLayout.setOnClickListener(clickListener);
		topLayout.setOnClickListener(clickListener);
		// The gallery entry is visible and clickable only when viewing one's own list.
		if (MyApplication.user.getId() == userId) {
			galleryLayout.setVisibility(View.VISIBLE);
			galleryLayout.setOnClickListener(clickListener);
		} 
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 36:
				// msg.obj must be an Integer position; the cast unboxes it, and it indexes
				// dateList.
				selectedMessage = dateList.getItem((int)msg.obj);
				handleApplyClick(selectedMessage);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Timestamp of the last accepted tap on the top bar, used for the 500 ms debounce.
	 */
	long lastClickTime;
	
	View.OnClickListener clickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.date_publishdate_back_ly:
				finish();
				break;
			case R.id.date_publishdate_gl_ly:
				MyApplication.redPointNews.setCreateDateCount(0);
				Intent intent=new Intent(getSelf(),CreateDateListActivity.class);
				startActivity(intent);
				break;
			case R.id.date_publishdate_top_ly:
				long currentTimeMillis = System.currentTimeMillis();
				// Taps closer than 500 ms apart are ignored: a tap at 1000 ms is accepted, one at
				// 1300 ms is skipped, and one at 1600 ms is accepted.
				if(Math.abs(currentTimeMillis - lastClickTime)>500){
					lastClickTime = currentTimeMillis;
					if(listFragment != null 
							&& listFragment.adapter != null 
							&& listFragment.listView!=null){
						// Already at the top triggers a refresh; otherwise scrolling is stopped
						// and the list jumps to position 0.
						if(listFragment.listView.getFirstVisiblePosition() == 0){
							listFragment.listView.refreshNow();
						}else{
							ImageUrlUtils.stopScroll(listFragment.listView);
							listFragment.listView.setSelection(0);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Applying to one's own appointment is rejected first. Status 0 applies only when rank is 0,
	 * and rank 1 means already applied. Statuses 1 to 6 show their toasts, and any other status or
	 * rank does nothing.
	 */
	private void handleApplyClick(AppointmentMessage message){
		int status = message.getStatus();
		if(message.getPartner().getId().longValue() == MyApplication.getUserId_2().longValue()){
			showToast2("不能应约自己");
			return;
		}
		switch (status) {
		case 0: // 正在进行中
			if(message.getRank() == 0){
				applyForDate(message);
			}else if(message.getRank() == 1){
				showToast2("您已应约过此次约会，不能再次应约");
			}
			break;
		case 1: // 已应约
			showToast2("您已应约过此次约会，不能再次应约");
			break;
		case 2:
			showToast2("约会已完成");
			break;

		case 3: // 约会过期
			showToast2("约会已到期");
			break;
		case 4:
		case 5:
		case 6:
			showToast2("抱歉，约会已取消");
			break;
		default:
			break;
		}
	}
	
	/**
	 * Users without the privileged VIP flag are sent to VipActivity when the rating's integer part
	 * is non-zero, so 0.5 passes but 1.2 does not. Everyone else gets a loading dialog and a
	 * request answered under callback id 444.
	 */
	protected void applyForDate(AppointmentMessage msg) {
		Double rating = msg.getRating();
		if (!MyApplication.isPrivilegeVip() && rating != null && rating.intValue() != 0) {
			startActivity2(VipActivity.class);
		} else {
			showLoadingDialog("addReply");
			ApiRequest.addReply(msg.getUserId(), null, null, null, 0L, 0).request(getSelf(), 444, "addReply");
		}
	}
	
	/**
	 * Case 444 relies on selectedMessage still being the item that was applied to. ret 0 means
	 * success, and non-VIP users have today's reply count raised by one.
	 */
	@Override
	public void onResponse(final ApiResponse response, int callbackId) {
		super.onResponse(response, callbackId);
		JSONObject json = response.getJson();
		switch (callbackId) {
		case 444:
			dismissDialog();
			if (json.optInt("ret") == 0) {
				if (!MyApplication.isPrivilegeVip()) {
					MyApplication.dataConfig.setTodayReplyCount(MyApplication.dataConfig.getTodayReplyCount() + 1);
					Logger.d("xxx", "今天已应约次数             " + MyApplication.dataConfig.getTodayReplyCount());
				}
				MessageRelationHelper.saveReplyState("" + selectedMessage.getPartner().getId(), null, true, false, "" + selectedMessage.getUserId());
				// reply_id from the response is parsed with Long.parseLong, which throws
				// NumberFormatException if it is not numeric.
				String info = MessageExtraBuilder.buildReplyExtra("addreply", selectedMessage.getUserId(), Long.parseLong(json.optString("reply_id")), MyApplication.user.getId(), "查看约会");
				MessageRelationHelper.sendTextMessage("我很有兴趣赴约，怎么联系你。", "" + selectedMessage.getPartner().getId(), info, null, 0);
				MessageRelationHelper.saveRelationType("" + selectedMessage.getPartner().getId(), 1);
				MessageRelationHelper.applyRelationOnce("" + selectedMessage.getPartner().getId());
				// 行为分析
				AppEventTracker.dateDetailReply();
				// Setting rank 1 locally makes the next tap on this item show the already-applied
				// toast without reloading.
				selectedMessage.setRank(1);
				dateAdapter.notifyDataSetChanged();
				showToast2("应约成功，请耐心等待回复！");
			} else {
				showToast2(json.optString("msg"));
			}
			break;
		default:
			break;
		}

	}

}
