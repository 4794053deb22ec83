/*
 * Shows two swipeable lists, "my follows" on page 0 and "my fans" on page 1, each backed by its
 * own FollowsAdapter and list fragment and keyed by the user id. The radio tabs and pager keep
 * each other in step: tab clicks move the pager, and page changes check the matching tab and
 * enlarge its text. Adapters post follow and unfollow actions to a shared Handler, which remembers
 * the target user and sends the request. onResponse then updates that user and refreshes the
 * lists.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.user.adapter.FollowsAdapter;
import cn.pelderix.meetoftuhao.module.user.lists.FansListFragment;
import cn.pelderix.meetoftuhao.module.user.lists.FollowListFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyFollowsActivity extends BaseActivity {
	private ViewPager pager;// 分页视图
	private PageList<User> followList;
	private PageList<User> fansList;
	private FollowsAdapter followAdapter;// 我的关注
	private FollowsAdapter fansAdapter;// 我的粉丝
	
	private FollowListFragment followFragment;
	private FansListFragment fansFragment;
	
	private FragmentPagerAdapter pagerAdapter;// 分页适配器
	private User selectedUser;// 当前操作的用户
	private List<Fragment> fragments;
	private RadioButton followTab;// 关注TAB
	private RadioButton fansTab;// 粉丝TAB
	
	private LinearLayout backLayout;// 返回
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The login check has to run before initFragments, which unboxes getUserId_2 into a long.
		if (MyApplication.getUserId_2() == null) {
			Navigator.toLogin(getSelf(), MyFollowsActivity.class);
			finish();
			return;
		}
		setContentView(R.layout.yh_user_follows);
		initViews();
		initFragments();
		setupPager();
	}

	private void initViews() {
		backLayout = (LinearLayout) findViewById(R.id.follows_back_ly);
		followTab = (RadioButton) findViewById(R.id.follows_myfollows_btn);
		fansTab = (RadioButton) findViewById(R.id.follows_myfans_btn);
		pager = (ViewPager) findViewById(R.id.follows_viewpager);
		followTab.setText("我的关注");
		fansTab.setText("我的粉丝");
		backLayout.setOnClickListener(this.tabClickListener);
		followTab.setOnClickListener(this.tabClickListener);
		fansTab.setOnClickListener(this.tabClickListener);
	}

	private void initFragments() {
		long userId = MyApplication.getUserId_2();
		// One cache key per user and list, e.g. user 42 gets "myFollows_follows_42" and
		// "myFollows_fans_42". Each key is passed to both the adapter and the fragment.
		String followsCacheKey = "myFollows_follows_" + userId;
		String fansCacheKey = "myFollows_fans_" + userId;
		// 两个viewpager所要填入的两个内容
		fragments = new ArrayList<Fragment>();
		//重新new了两个结果集
		followList = new PageList<User>();
		fansList = new PageList<User>();
		followAdapter = new FollowsAdapter(getSelf(), followList, handler,
				followsCacheKey);
		fansAdapter = new FollowsAdapter(getSelf(), fansList, handler,
				fansCacheKey);
		followFragment = new FollowListFragment(followAdapter, userId, followsCacheKey);
		fansFragment = new FansListFragment(fansAdapter, userId, fansCacheKey);
		// The order matters: index 0 must be the follow list and index 1 the fans list, because
		// the tabs, the page listener and the isFans extra all use these indices.
		fragments.add(followFragment);
		fragments.add(fansFragment);
	}

	private void setupPager() {
		// 适配器，声明了ViewPager里面里面显示的内容
		pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			/**
			 * 页面的个数
			 */
			@Override
			public int getCount() {
				return fragments.size();
			}
			@Override
			public Fragment getItem(int arg0) {
				return fragments.get(arg0);
			}
		};
		pager.setAdapter(pagerAdapter);
		// 判断点击之前我的粉丝与我的关注显示的字号
		Boolean isFans = getIntent().getBooleanExtra("isFans", false);
		// The listener is attached only after setCurrentItem, so the first selection never reaches
		// onPageSelected. The fans case therefore sets the text sizes by hand; the follow case
		// keeps the layout's sizes.
		if (isFans) {
			fansTab.setChecked(true);
			pager.setCurrentItem(1);
			followTab.setTextSize(16);
			fansTab.setTextSize(20);
		} else {
			followTab.setChecked(true);
			pager.setCurrentItem(0);
		}
		pager.setOnPageChangeListener(pageListener);
	}

	/**
	 * Receives messages from both adapters with a User in msg.obj: 227 follows, 226 unfollows
	 * (reply code 122), and 228 also unfollows but replies under code 124. Only one selectedUser
	 * is kept, so a second message before the reply arrives replaces the target that onResponse
	 * will update.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 227 : {
					selectedUser = (User) msg.obj;
					showLoadingDialog("follow");
					ApiRequest.follow(selectedUser.getUserId()).send(
							getSelf(), 123,
							"follow");
					break;
				}
				case 226 : {
					selectedUser = (User) msg.obj;
					showLoadingDialog("cancelfollow");
					ApiRequest.cancelFollow(selectedUser.getUserId()).send(
							getSelf(), 122,
							"cancelfollow");
					break;
				}
				case 228 : {
					selectedUser = (User) msg.obj;
					showLoadingDialog("follow");
					ApiRequest.cancelFollow(selectedUser.getUserId()).send(
							getSelf(), 124,
							"friend");
					break;
				}
				default :
					break;
			}
		}
	};

	/**
	 * Skips super, so neither view nor fragment state is saved; a recreated activity builds fresh
	 * fragments in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outSate) {
		// 不保存状态
	}

	private ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int paramInt) {
			// The selected tab gets 20sp text and the other gets 16sp.
			switch (paramInt) {
				case 0 : {
					followTab.setChecked(true);
					followTab.setTextSize(20);
					fansTab.setTextSize(16);
					break;
				}
				case 1 : {
					fansTab.setChecked(true);
					followTab.setTextSize(16);
					fansTab.setTextSize(20);
					break;
				}
				default :
					break;
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	};
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.follows_back_ly :// 左上角的返回按钮
					finish();
					break;
				case R.id.follows_myfollows_btn :// 我的关注
					pager.setCurrentItem(0);
					break;
				case R.id.follows_myfans_btn :// 我的粉丝
					pager.setCurrentItem(1);
					break;
				default :
					break;
			}
		}
	};

	@Override
	public void onResponse(ApiResponse response, int code) {
		JSONObject json = response.getJson();
		switch (code) {
			case 122 : {
				dismissDialog();
				int ret = json.optInt("ret");
				if (ret == 0) {
					// 在我的关注这个条目处理
					followAdapter.pageList.remove(selectedUser);
					followAdapter.notifyDataSetChanged();
					followFragment.findViews();
				} else {
					showToast2(response.getString("msg"));
				}
				break;
			}
			case 123 : {
				dismissDialog();
				int ret = json.optInt("ret");
				if (ret == 0) {
					// Applies the server's follow_status to the shared User object and refreshes
					// both adapters, since the same user may appear in both lists.
					int followStatus = response.getJson().optInt("follow_status");
					selectedUser.setFollowStatus(followStatus);
					followAdapter.notifyDataSetChanged();
					fansAdapter.notifyDataSetChanged();
				} else {
					showToast2(response.getString("msg"));
				}
			}
			break;
			case 124 : {
				dismissDialog();
				int ret = json.optInt("ret");
				if (ret == 0) {
					int followStatus = response.getJson().optInt("follow_status");
					selectedUser.setFollowStatus(followStatus);
					followAdapter.notifyDataSetChanged();
					fansAdapter.notifyDataSetChanged();
				} else {
					showToast2(response.getString("msg"));
				}
			}
			break;
			default :
				break;
		}
	}
}
