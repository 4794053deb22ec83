/*
 * Shows a paged list of "want to go" places, either for the signed-in user or for another user
 * whose id and sex come from intent extras. onCreate sends the user to login if nobody is signed
 * in; otherwise it builds the list, shows the signed-in user's cached rows at once, and asks for
 * page 1 after 500 ms. Each request goes through loadWantGos and comes back to onResponse with its
 * code. Code 444 replaces the shared wantGos vector and code 445 appends to it, while
 * updateLoadState moves the page counter. A tapped row reaches the handler as message 111 and
 * opens the theme detail screen.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.WantGo;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.user.adapter.WantGoAdapter;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;

import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;
import frame.view.RefreshListView;

import java.util.Vector;

import org.json.JSONObject;

//我的想去
public class WantGoActivity extends BaseActivity {
	private TextView titleView;
	private LinearLayout backLayout;
	private RefreshListView listView;
	private WantGoAdapter adapter;
	/**
	 * Starts as the empty vector handed to the adapter in setupListView, but is later reassigned
	 * from the cache or the parser, so each reassignment is followed by adapter.setData to keep
	 * the adapter on the same vector.
	 */
	private Vector<WantGo> wantGos = new Vector<WantGo>();
	/**
	 * Next page for load-more; updateLoadState sets it to the server's page plus one.
	 */
	private int page = 1;
	private long personId;//要查看的用户Id
	private int sex;
	/**
	 * Index of the last tapped row, taken from msg.arg2 in the handler.
	 */
	private int wantGoPosition;
	private CacheStore<Vector<WantGo>> cache;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_wantgo_main);
		// Checked before any view is bound, so after finish() the method must return to avoid
		// touching views that were never set up.
		if (MyApplication.user == null) {
			Navigator.toLogin(getSelf(), WantGoActivity.class);
			finish();
			return;
		}
		// Resets the removal marker to -1 so a value left from an earlier visit does not remove a
		// row in onResume.
		SharedPrefsUtil.saveAppInt("wantGoPositiob", -1);
		// setupListView runs first because it creates the adapter used below; bindViews must also
		// run before titleView is set.
		setupListView();
		bindViews();

		Intent intent = getIntent();
		// Without the extra, the id defaults to the signed-in user's id, so the own list is shown.
		personId = intent.getLongExtra("wantgo_person_id",MyApplication.getUserId_2().longValue());
		// Sex 0 picks "她的想去"; any other value, including the default 1, picks "他的想去".
		sex = intent.getIntExtra("wantgo_sex", 1);

		//本人
		if(personId==MyApplication.getUserId_2().longValue()){
			titleView.setText("我的想去");
			cache = new CacheStore<Vector<WantGo>>();
			// load may return null when nothing is cached under "myWantGoCache_" + id, so an empty
			// vector is put in its place.
			wantGos = cache.load("myWantGoCache_" + personId);
			if (wantGos == null) {
				wantGos = new Vector<WantGo>();
			}
			if (wantGos != null&& !wantGos.isEmpty()){
				adapter.setData(wantGos);
			}
		}else{
			if(sex==0){
				titleView.setText("她的想去");
			}else{
				titleView.setText("他的想去");
			}
		}

		// The first page is always requested through code 444, the same path as pull-to-refresh.
		handler.postDelayed(new Runnable() {
			public void run() {
				loadWantGos(personId,1,444);
			}
		}, 500);

	}

	/**
	 * Message 111 carries the row index in arg2; it indexes the current wantGos vector, so it must
	 * still be in range when the message arrives.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 111) {
				wantGoPosition = msg.arg2;
				startActivityWithTwoExtras(DateThemeDetailActivity.class, "theme_id", ""+wantGos.get(wantGoPosition).getThemeId(), "wantGoPositiob", wantGoPosition);
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs only for the signed-in user's own list, and only when "wantGoPositiob" holds a row
		// index other than -1.
		if(SharedPrefsUtil.loadAppInt("wantGoPositiob")!=-1&&personId==MyApplication.getUserId_2().longValue()){
			// Vector.remove(int) removes by index, so the stored value is a row position;
			// afterwards it is reset to -1 so the row is removed once.
			wantGos.remove(SharedPrefsUtil.loadAppInt("wantGoPositiob"));
			adapter.setData(wantGos);
			SharedPrefsUtil.saveAppInt("wantGoPositiob", -1);
		}
	}

	private void setupListView() {
		listView = (RefreshListView)findViewById(R.id.wantgo_listview);
		listView.showRefreshing();
		listView.setOnRefreshListener(refreshListener);
		listView.setOnLoadListener(loadMoreListener);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		adapter = new WantGoAdapter(getSelf(), wantGos,handler);
		listView.setAdapter(adapter);

	}

	/**
	 * Pull-to-refresh stops the load-more indicator and asks for page 1 with code 444, which
	 * replaces the list.
	 */
	public RefreshListView.RefreshListener refreshListener = new RefreshListView.RefreshListener() {
		public void onRefresh() {
			showMessage("loadmore");
			listView.finishLoadMore();
			loadWantGos(personId,1,444);
		}
	};

	/**
	 * Load-more stops the refresh indicator and asks for the stored page with code 445, which
	 * appends.
	 */
	RefreshListView.LoadMoreListener loadMoreListener = new RefreshListView.LoadMoreListener() {
		@Override
		public void onLoadMore() {
			showMessage("refresh");
			listView.finishRefresh();
			loadWantGos(personId,page,445);
		}
	};

	/**
	 * placeid receives personId; the response arrives in onResponse tagged with the same code, and
	 * "rankList" + code is passed as the request's tag.
	 */
	private void loadWantGos(long placeid,int page,int code) {
		ApiRequest.getWantGoList(placeid, page)
		.send(getSelf(), code, "rankList" + code);
	}
	
	/**
	 * A missing "has_next" counts as false and turns load-more off. For example, a reply with page
	 * 2 and has_next true sets page to 3 and puts the load-more listener back.
	 */
	private void updateLoadState(JSONObject obj){
		if (obj.optBoolean("has_next", false)) {
			page = obj.optInt("page") + 1;
			listView.setOnLoadListener(loadMoreListener);
			listView.setCanLoadMore(true);
		} else {
			listView.setCanLoadMore(false);
		}
	}

	private TextView emptyView;

	@Override
	public void onResponse(ApiResponse response, int code) {
		dismissDialog();
		JSONObject obj = response.getJson();
		int ret = obj.optInt("ret");
		if (ret != 0) {
			showToast2("" + obj.optString("msg"));
			listView.finishRefresh();
			listView.finishLoadMore();
		} else {
			if (code == 444) {
				updateLoadState(obj);
				listView.finishRefresh();
				wantGos = ResponseParser.parseWantGoList(obj);
				adapter.setData(wantGos);
				updateEmptyView(wantGos);
				if (personId == MyApplication.getUserId_2().longValue()) {
					CacheStore.save("myWantGoCache_" + personId,wantGos);
				}
			} else if (code == 445) {
				updateLoadState(obj);
				listView.finishLoadMore();
				Vector<WantGo> wantGosMore = ResponseParser.parseWantGoList(obj);
				wantGos.addAll(wantGosMore);
				adapter.setData(wantGos);
			}
			
		}
	}
	
	/**
	 * Shows the "没有添加想去的地方" text only when the list is empty.
	 */
	private void updateEmptyView(Vector<WantGo> list) {
		if (list.size() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setText("没有添加想去的地方");
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 绑定控件
	 */
	private void bindViews() {
		titleView = (TextView) this.findViewById(R.id.wantgo_top_title_tx);
		backLayout = (LinearLayout) this.findViewById(R.id.wantgo_top_back_ly);
		backLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		this.emptyView = (TextView) this
				.findViewById(R.id.wantgo_lv_nullTx);
	}

	/**
	 * Stops both indicators, so a failed request does not leave a spinner running.
	 */
	@Override
	public void onRequestError(int code) {
		super.onRequestError(code);
		listView.finishRefresh();
		listView.finishLoadMore();
	}


}
