/*
 * Builds the date-place page from the server's theme list. Three activity images show randomly
 * drawn themes, and seven other random themes are fetched in detail to fill three "where" images
 * and four "hot" images with each theme's first place. loadThemes starts the list request,
 * onResponse routes each reply by request code (21 for the list, 1 to 7 for details), and
 * showThemes turns a list into picks and detail requests. Clicks post messages to a Handler that
 * opens a theme or place screen, and pull-to-refresh reruns loadThemes.
 */
package cn.pelderix.meetoftuhao.module.date.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.SingleTheme;
import cn.pelderix.meetoftuhao.bean.ThemeList;
import cn.pelderix.meetoftuhao.fragment.BaseFragment;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.date.activity.DateListActivity;
import cn.pelderix.meetoftuhao.module.date.activity.DateThemeDetailActivity;
import cn.pelderix.meetoftuhao.module.date.activity.SingleThemeActivity;
import cn.pelderix.meetoftuhao.module.freshfeel.view.ISwipeRefreshLayout;
import cn.pelderix.meetoftuhao.network.NetworkUtils;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.cache.CacheStore;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 一起约,约哪里
 * 
 */
public class DateWhereFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

	private View rootView;
	private DateListActivity dateListActivity;
	private ISwipeRefreshLayout refreshLayout;
	/**
	 * Holds the ids of every theme in the last shown list, in list order, so a drawn position
	 * names the same theme here and in themeList.
	 */
	private List<Long> themeIds = new ArrayList<Long>();
	private SimpleDraweeView whereImgOne,whereImgTwo,whereImgThree;
	private SimpleDraweeView activityImgOne,activityImgTwo,activityImgThree;
	private SimpleDraweeView hotImgOne,hotImgTwo,hotImgThree,hotImgFour;
	/**
	 * Holds the positions in themeList.getThemes() behind the three activity images. It is null
	 * until showThemes draws them, and also when the list has fewer than three themes; while it is
	 * null, onClick ignores those images.
	 */
	private Integer[] activityIndexes = null;
	/**
	 * Holds seven positions into themeIds. Entries 0-2 feed the where images through request codes
	 * 1-3, and entries 3-6 feed the hot images through codes 4-7.
	 */
	private Integer[] hotIndexes = null;
	private String selectedThemeId;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message 11 carries a place id in obj. The handler records arg1 as refresh_index,
			// which is always 0 from onClick, and then opens the theme detail screen with that id.
			case 11:
				selectedThemeId=msg.obj.toString();
				SharedPrefsUtil.saveAppInt("refresh_index", msg.arg1);
				startActivityWithExtra(DateThemeDetailActivity.class, "theme_id", selectedThemeId);
				break;
			case 666:
				// Message 666 carries a whole DateTheme. The host is told index -1, then the theme
				// opens in the single-theme screen when isSingle is true and in the theme detail
				// screen otherwise.
				listener.onIndexChanged(-1);
				DateTheme theme = (DateTheme) msg.obj;
				if(theme.isSingle()){
				startActivityWithExtra(SingleThemeActivity.class, "theme_id", ""+theme.getId());}
				else{
					startActivityWithExtra(DateThemeDetailActivity.class, "theme_id", ""+theme.getId());
				}
				break;
			}
		};
	};
	
	public static DateWhereFragment newInstance(int index) {
		// index is kept in the arguments bundle, which Android restores when it recreates the
		// fragment.
		Bundle args = new Bundle();
		args.putInt("index", index);
		DateWhereFragment fragment = new DateWhereFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	private OnIndexChangedListener listener;

	public interface OnIndexChangedListener {
	    void onIndexChanged(int index);
	 }

	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // The host must be a DateListActivity that also implements OnIndexChangedListener. This
	    // first cast throws ClassCastException by itself, outside the try, while the second cast
	    // is rethrown with the activity named in the message.
	    dateListActivity = (DateListActivity) activity;
	    try {
	        listener = (OnIndexChangedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated, wired and loaded only once. Later calls reuse rootView, so coming
		// back to this fragment keeps the images without sending a new request.
		if(rootView==null){
			rootView=inflater.inflate(R.layout.fragment_date_where, container, false);
			findViews();
			loadThemes();
			setClickListeners();
		}
		// A reused rootView may still be attached to an earlier container. Android allows a view
		// only one parent, so it is detached before being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}
	
	@Override
    public void onRefresh() {
        loadThemes();
    }
	
	@Override
	public void onResume() {
	    super.onResume();
	  }
	 
	// 生成指定数目随机不重复数组
	public Integer[] randomIndexes(int count, int maxValue) {
	// Draws count distinct values from 0..maxValue-1 without replacement, since each pick removes
	// its value from the pool. Example: count 3 and maxValue 5 start with [0,1,2,3,4];
	// nextInt(5)=2 takes 2, nextInt(4)=3 takes 4, and nextInt(3)=0 takes 0, giving [2,4,0].
	List<Integer> list = new ArrayList<Integer>();
	for (int i = 0; i < maxValue; i++) {
	list.add(i);
	}
	Random rand = new Random();
	// When there are too few values for distinct picks, the method returns null and callers skip
	// that group; count 0 gives an empty array.
	if(count>list.size())return null;
	Integer[] returnArray = new Integer[count];
	for (int i = 0; i < count; i++) {
	// random.nextInt包含下限、不包含上限
	int index = rand.nextInt(list.size());
	returnArray[i] = list.get(index);
	list.remove(index);
	}
	return returnArray;
	}
	
	private void findViews() {
		refreshLayout = (ISwipeRefreshLayout) rootView.findViewById(R.id.date_where_srl);
		refreshLayout.setOnRefreshListener(this);
		whereImgOne=(SimpleDraweeView) rootView.findViewById(R.id.date_where_img_one);
		whereImgTwo=(SimpleDraweeView) rootView.findViewById(R.id.date_where_img_two);
		whereImgThree=(SimpleDraweeView) rootView.findViewById(R.id.date_where_img_three);
		activityImgOne=(SimpleDraweeView) rootView.findViewById(R.id.date_where_activity_img_one);
		activityImgTwo=(SimpleDraweeView) rootView.findViewById(R.id.date_where_activity_img_two);
		activityImgThree=(SimpleDraweeView) rootView.findViewById(R.id.date_where_activity_img_three);
		hotImgOne=(SimpleDraweeView) rootView.findViewById(R.id.date_where_hot_img_one);
		hotImgTwo=(SimpleDraweeView) rootView.findViewById(R.id.date_where_hot_img_two);
		hotImgThree=(SimpleDraweeView) rootView.findViewById(R.id.date_where_hot_img_three);
		hotImgFour=(SimpleDraweeView) rootView.findViewById(R.id.date_where_hot_img_four);
	}
	
	protected void loadThemes() {
		// themeList is replaced by the cached copy stored under datelist_date_where. The images
		// are redrawn only when showThemes runs, after a fresh list arrives under code 21.
		themeCache = new CacheStore<>();
		themeList=themeCache.load("datelist_date_where");
		sendRequest("loadmore");
		if(NetworkUtils.isNetworkAvailable(getActivity())){
		// Page 1 of the theme list is requested with code 21, and both onResponse and
		// onRequestError stop the refresh spinner for that code.
		ApiRequest.requestThemeList(1).send(getSelf(), 21,"refresh");
		}else{
		// When offline, only a toast is shown and no list request is sent.
		showCenterToast("");
	    }
	}
	
	private CacheStore<ThemeList> themeCache;
	private ThemeList themeList = new ThemeList();
	private void showThemes(ThemeList length) {
		// The previous picks are cleared first, so a null list leaves no activity picks and sends
		// no detail requests.
		activityIndexes = null;
		hotIndexes = null;
		themeIds.clear(); 
		if(length!=null){
		// This needs at least three themes. With fewer, randomIndexes returns null and the
		// activity images keep what they showed before.
		activityIndexes = randomIndexes(3, length.getThemes().size());
		if(activityIndexes!=null){
		activityImgOne.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(length.getThemes().get(activityIndexes[0]).getImageUrl()))); 
		activityImgTwo.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(length.getThemes().get(activityIndexes[1]).getImageUrl())));	
		activityImgThree.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(length.getThemes().get(activityIndexes[2]).getImageUrl())));
		}
		// themeIds is rebuilt in list order, so position i in themeIds and in the theme list refer
		// to the same theme.
		for (int i = 0; i < length.getThemes().size(); i++) {
		themeIds.add(length.getThemes().get(i).getId());
		}
		// 随机一起玩的id
		hotIndexes = randomIndexes(7, themeIds.size());
		// Detail requests are sent only when the list has at least seven themes. Each one sends a
		// theme id with page 1, and its request code decides which image the reply fills.
		if(hotIndexes!=null){
		ApiRequest.requestThemeDetail(themeIds.get(hotIndexes[0]), 1).send(getSelf(), 1);
		ApiRequest.requestThemeDetail(themeIds.get(hotIndexes[1]), 1).send(getSelf(), 2);
		ApiRequest.requestThemeDetail(themeIds.get(hotIndexes[2]), 1).send(getSelf(), 3);
		ApiRequest.requestThemeDetail(themeIds.get(hotIndexes[3]), 1).send(getSelf(), 4);
		ApiRequest.requestThemeDetail(themeIds.get(hotIndexes[4]), 1).send(getSelf(), 5);
		ApiRequest.requestThemeDetail(themeIds.get(hotIndexes[5]), 1).send(getSelf(), 6);
		ApiRequest.requestThemeDetail(themeIds.get(hotIndexes[6]), 1).send(getSelf(), 7);
		}
		}
	}
	
	private void setClickListeners(){
		whereImgOne.setOnClickListener(this);
		whereImgTwo.setOnClickListener(this);
		whereImgThree.setOnClickListener(this);
		activityImgOne.setOnClickListener(this);
		activityImgTwo.setOnClickListener(this);
		activityImgThree.setOnClickListener(this);
		hotImgOne.setOnClickListener(this);
		hotImgTwo.setOnClickListener(this);
		hotImgThree.setOnClickListener(this);
		hotImgFour.setOnClickListener(this);
	}
	
	/**---------------约哪里的主题列表------------------**/
	private SingleTheme whereThemeOne = new SingleTheme(),whereThemeTwo = new SingleTheme(),whereThemeThree = new SingleTheme();
	private SingleTheme hotThemeOne = new SingleTheme(),hotThemeTwo = new SingleTheme(),hotThemeThree = new SingleTheme(),hotThemeFour = new SingleTheme();
	/**
	 * Every reply goes to the base class first and is then routed by request code. Code 21 caches
	 * and redraws the new list. Codes 1-7 parse a theme detail and, when it has places, show its
	 * first place's image in the slot for that code. A failed reply toasts the server's msg
	 * instead.
	 */
	@Override
	public void onResponse(ApiResponse response, int requestCode) {
		super.onResponse(response, requestCode);
		JSONObject data = response.getJson();
		switch (requestCode) {
		case 21:
			refreshLayout.finishRefresh();
			if (data.optInt("") == 0){
				Logger.d("themeList", response.getJson().toString());
				themeList = null;
				themeList = ResponseParser.parseThemeList(response.getJson());//把数据保存为缓存。
                // The new list is cached under the same key that loadThemes reads, so the next
                // load starts from it.
                CacheStore.save("datelist_date_where", themeList);
                showThemes(themeList);
			} else {
				showToast(data.optString("msg"));
			}
			break;
		case 1:
			if(data.optInt("") == 0){
			whereThemeOne = ResponseParser.parseSingleTheme(response.getJson());
			// A detail with no places leaves the old image in place, but it still replaces
			// whereThemeOne, so clicking that image then does nothing.
			if(whereThemeOne.getPlaces()!=null&&whereThemeOne.getPlaces().size()!=0)
			whereImgOne.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(whereThemeOne.getPlaces().getItem(0).getImageUrl())));
			}else{
				showToast(data.optString("msg"));
			}
			break;
		case 2:
			if(data.optInt("") == 0){
			whereThemeTwo = ResponseParser.parseSingleTheme(response.getJson());
			if(whereThemeTwo.getPlaces()!=null&&whereThemeTwo.getPlaces().size()!=0)
			whereImgTwo.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(whereThemeTwo.getPlaces().getItem(0).getImageUrl())));
			}else{
				showToast(data.optString("msg"));
			}
			break;
		case 3:
			if(data.optInt("") == 0){
			whereThemeThree = ResponseParser.parseSingleTheme(response.getJson());
			if(whereThemeThree.getPlaces()!=null&&whereThemeThree.getPlaces().size()!=0)
			whereImgThree.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(whereThemeThree.getPlaces().getItem(0).getImageUrl())));
			}else{
				showToast(data.optString("msg"));
			}
			break;
		case 4:
			if(data.optInt("") == 0){
			hotThemeOne = ResponseParser.parseSingleTheme(response.getJson());
			if(hotThemeOne!=null&&hotThemeOne.getPlaces()!=null&&hotThemeOne.getPlaces().size()!=0)
			hotImgOne.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotThemeOne.getPlaces().getItem(0).getImageUrl())));
			}else{
				showToast(data.optString("msg"));
			}
			break;
		case 5:
			if(data.optInt("") == 0){
			hotThemeTwo = ResponseParser.parseSingleTheme(response.getJson());
			if(hotThemeTwo!=null&&hotThemeTwo.getPlaces()!=null&&hotThemeTwo.getPlaces().size()!=0)
			hotImgTwo.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotThemeTwo.getPlaces().getItem(0).getImageUrl())));
			}else{
				showToast(data.optString("msg"));
			}
			break;
		case 6:
			if(data.optInt("") == 0){
			hotThemeThree = ResponseParser.parseSingleTheme(response.getJson());
			if(hotThemeThree!=null&&hotThemeThree.getPlaces()!=null&&hotThemeThree.getPlaces().size()!=0)
			hotImgThree.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotThemeThree.getPlaces().getItem(0).getImageUrl())));
			}else{
				showToast(data.optString("msg"));
			}
			break;
		case 7:
			if(data.optInt("") == 0){
			hotThemeFour = ResponseParser.parseSingleTheme(response.getJson());
			if(hotThemeFour!=null&&hotThemeFour.getPlaces()!=null&&hotThemeFour.getPlaces().size()!=0)
			hotImgFour.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(hotThemeFour.getPlaces().getItem(0).getImageUrl())));
			}else{
				showToast(data.optString("msg"));
			}
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Where and hot images post message 11 with the id of their theme's first place, and
		// activity images post 666 with the theme at their drawn position. A click is ignored when
		// its slot has no places or no drawn positions yet.
		switch (v.getId()) {
		case R.id.date_where_img_one:
			if(whereThemeOne!=null&&whereThemeOne.getPlaces()!=null&&whereThemeOne.getPlaces().size()!=0)
			handler.obtainMessage(11, 0, 0, whereThemeOne.getPlaces().getItem(0).getId()).sendToTarget();
			break;
		case R.id.date_where_img_two:
			if(whereThemeTwo!=null&&whereThemeTwo.getPlaces()!=null&&whereThemeTwo.getPlaces().size()!=0)
			handler.obtainMessage(11, 0, 0, whereThemeTwo.getPlaces().getItem(0).getId()).sendToTarget();
			break;
		case R.id.date_where_img_three:
			if(whereThemeThree!=null&&whereThemeThree.getPlaces()!=null&&whereThemeThree.getPlaces().size()!=0)
			handler.obtainMessage(11, 0, 0, whereThemeThree.getPlaces().getItem(0).getId()).sendToTarget();
			break;
		case R.id.date_where_activity_img_one:
			if(activityIndexes!=null)
			handler.obtainMessage(666, 0, 0, themeList.getThemes().get(activityIndexes[0])).sendToTarget();
			break;
		case R.id.date_where_activity_img_two:
			if(activityIndexes!=null)
			handler.obtainMessage(666, 0, 0, themeList.getThemes().get(activityIndexes[1])).sendToTarget();
			break;
		case R.id.date_where_activity_img_three:
			if(activityIndexes!=null)
			handler.obtainMessage(666, 0, 0, themeList.getThemes().get(activityIndexes[2])).sendToTarget();
			break;
		case R.id.date_where_hot_img_one:
			if(hotThemeOne!=null&&hotThemeOne.getPlaces()!=null&&hotThemeOne.getPlaces().size()!=0)
			handler.obtainMessage(11, 0, 0, hotThemeOne.getPlaces().getItem(0).getId()).sendToTarget();
			break;
		case R.id.date_where_hot_img_two:
			if(hotThemeTwo!=null&&hotThemeTwo.getPlaces()!=null&&hotThemeTwo.getPlaces().size()!=0)
			handler.obtainMessage(11, 0, 0, hotThemeTwo.getPlaces().getItem(0).getId()).sendToTarget();
			break;
		case R.id.date_where_hot_img_three:
			if(hotThemeThree!=null&&hotThemeThree.getPlaces()!=null&&hotThemeThree.getPlaces().size()!=0)
			handler.obtainMessage(11, 0, 0, hotThemeThree.getPlaces().getItem(0).getId()).sendToTarget();
			break;
		case R.id.date_where_hot_img_four:
			if(hotThemeFour!=null&&hotThemeFour.getPlaces()!=null&&hotThemeFour.getPlaces().size()!=0)
			handler.obtainMessage(11, 0, 0, hotThemeFour.getPlaces().getItem(0).getId()).sendToTarget();
			break;
		}
	}
	
	@Override
	public void onRequestError(int requestCode) {
	    super.onRequestError(requestCode);
	      // Only a failed list request needs handling here, because the spinner was started for
	      // it; failed detail requests (codes 1-7) are left to the base class.
	      switch (requestCode) {
	      case 21:
	    	  refreshLayout.finishRefresh();
	        break;
	      }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void loadData() {
		
	}
}
