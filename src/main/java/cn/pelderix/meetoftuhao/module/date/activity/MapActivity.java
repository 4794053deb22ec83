/*
 * Lets the user pick a place on a Tencent map and returns its title and coordinates to the caller
 * as the activity result. Each resume starts a location request with this activity as the
 * callback. The first callback with error 0 centres the marker on the user and fires seven keyword
 * searches within 500 metres, which fill the nearby list. A separate search page runs a keyword
 * search bounded by the city code once one has arrived. Search callbacks post message codes to one
 * Handler (also given to both adapters), which updates the two result Vectors, the progress bars
 * and the static selectedResult that the confirm button reads.
 */
package cn.pelderix.meetoftuhao.module.date.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.date.adapter.MapAroundAdapter;
import cn.pelderix.meetoftuhao.utils.Logger;

import com.tencent.a.a.c;
import com.tencent.a.a.d;
import com.tencent.a.a.e;
import com.tencent.a.a.g;
import com.tencent.lbssearch.TencentSearch;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SearchParam.Nearby;
import com.tencent.lbssearch.object.param.SearchParam.Region;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject.SearchResultData;
import com.tencent.mapsdk.raster.model.BitmapDescriptorFactory;
import com.tencent.mapsdk.raster.model.LatLng;
import com.tencent.mapsdk.raster.model.Marker;
import com.tencent.mapsdk.raster.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.map.MapView;
import com.tencent.tencentmap.mapsdk.map.TencentMap;
import com.tencent.tencentmap.mapsdk.map.UiSettings;

import java.util.List;
import java.util.Vector;

import org.apache.http.Header;

/**
 * Implements d so that `this` can be handed to locationManager for the two a(...) overrides near
 * the end of the class.
 */
public class MapActivity extends com.tencent.tencentmap.mapsdk.map.MapActivity implements d {
	
	/**
	 * Created lazily in searchPois and shared by all nearby searches, while searchKeyword builds a
	 * fresh TencentSearch on each call.
	 */
	private TencentSearch searchClient = null;
	private EditText searchEditText;
	
	/**
	 * aroundResults backs aroundAdapter and searchResults backs searchAdapter; every change to
	 * either is followed by notifyDataSetChanged in the handler.
	 */
	private Vector<SearchResultData> aroundResults = new Vector<SearchResultData>();
	private Vector<SearchResultData> searchResults = new Vector<SearchResultData>();
	
	private ImageView backImg;
	private LinearLayout okLayout;
	private LinearLayout searchLayout;
	private LinearLayout searchPageCancelLayout;
	private LinearLayout searchPageConfirmLayout;
	
	private ImageView locateButtonImg;
	private ImageView searchPageBackImg;
	private Button searchPageCancelButton;
	private Button searchPageConfirmButton;
	
	private ProgressBar aroundProgressBar;
	private ProgressBar searchProgressBar;
	
	/**
	 * Static and public, so onCreate resets it to null to keep a selection from an earlier visit
	 * from being returned by the confirm button.
	 */
	public static SearchResultData selectedResult;
	
	/**
	 * Makes the auto-centring and nearby search run once per activity instance instead of on every
	 * location callback.
	 */
	private boolean firstLocate = true;
	private c locationResult;  //当前位置
	/**
	 * Stays null until a location callback supplies a value; until then searchKeyword only shows
	 * the 333 toast and sends no request.
	 */
	private String cityCode; 
	
	private e locationManager;
	
	private MapView mapView;
	private TencentMap map;
	private Marker marker;
	
	private ListView aroundListView;
	private ListView searchListView;
	
	private MapAroundAdapter aroundAdapter;
	private MapAroundAdapter searchAdapter;
	
	private LinearLayout searchPageLayout;
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 33 selects the result in obj and moves the marker without touching either list;
			// the around list is still redrawn afterwards.
			case 33:
				selectedResult = (SearchResultData) msg.obj;
				showSearchResult(selectedResult);
				aroundAdapter.notifyDataSetChanged();
				break;
			// Code 223 is sent by searchKeyword just before a request: it shows the spinner and
			// empties the previous results.
			case 223:
				searchProgressBar.setVisibility(View.VISIBLE);
				searchResults.clear();
				searchAdapter.notifyDataSetChanged();
				break;
			// Code 222 follows every keyword search, success or failure, and the "no data" toast
			// appears only when nothing was added.
			case 222:
				if(searchResults.size() == 0)
					Toast.makeText(MapActivity.this, "没有相关数据", Toast.LENGTH_SHORT).show();
				searchProgressBar.setVisibility(View.GONE);
				searchAdapter.notifyDataSetChanged();
				break;
			// Code 34 closes the search page and inserts the chosen result at index 0 of the
			// nearby list, so it appears first there.
			case 34:
				searchPageLayout.setVisibility(View.GONE);
				selectedResult = (SearchResultData) msg.obj;
				aroundResults.add(0,selectedResult);
				showSearchResult(selectedResult);
				aroundAdapter.notifyDataSetChanged();
				break;
			case 333:
				Toast.makeText(MapActivity.this, "正在获取当前所在城市", Toast.LENGTH_SHORT).show();
				break;
			// Code 111 carries one keyword batch from searchPois, appended in whatever order
			// responses complete; the spinner is hidden by the first batch that arrives.
			case 111:
				if (msg.obj != null) {
					for (SearchResultData data : (List<SearchResultData>) msg.obj) {
						aroundResults.add(data);
					}
				}
				aroundProgressBar.setVisibility(View.GONE);
				aroundAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_date_map);
		
		selectedResult = null;
		backImg = (ImageView) findViewById(R.id.date_map_back_img);
		backImg.setOnClickListener(clickListener);
		
		okLayout = (LinearLayout) findViewById(R.id.date_map_ok_ly);
		okLayout.setOnClickListener(clickListener);
		
		aroundProgressBar = (ProgressBar) findViewById(R.id.date_map_around_pb);
		searchProgressBar = (ProgressBar) findViewById(R.id.date_map_search_pb);
		
		searchPageLayout = (LinearLayout) findViewById(R.id.date_map_searchpage_ly);
		
		searchPageBackImg = (ImageView) findViewById(R.id.date_map_searchpage_back_img);
		searchPageBackImg.setOnClickListener(clickListener);
		
		searchPageCancelLayout = (LinearLayout) findViewById(R.id.date_map_searchpage_cancel_ly);
		searchPageCancelLayout.setOnClickListener(clickListener);
		
		searchPageConfirmLayout = (LinearLayout) findViewById(R.id.date_map_searchpage_confirm_ly);
		searchPageConfirmLayout.setOnClickListener(clickListener);
		
		searchPageCancelButton = (Button) findViewById(R.id.date_map_searchpage_cancel_btn);
		searchPageCancelButton.setOnClickListener(clickListener);
		
		searchPageConfirmButton = (Button) findViewById(R.id.date_map_searchpage_confirm_btn);
		searchPageConfirmButton.setOnClickListener(clickListener);
		
		searchEditText = (EditText) findViewById(R.id.date_map_searchpage_et);
		
		locateButtonImg = (ImageView) findViewById(R.id.date_map_melocation_img);
		locateButtonImg.setOnClickListener(clickListener);
		
		searchLayout = (LinearLayout) findViewById(R.id.date_map_search_ly);
		searchLayout.setOnClickListener(clickListener);
		
		locationManager = e.a((Context) this);
		
		mapView = (MapView) findViewById(R.id.mapviewOverlay);
		
		aroundListView = (ListView) findViewById(R.id.date_map_around_listview);
		// Both lists use the same adapter class and the same handler, differing only in the list
		// and the last flag.
		aroundAdapter = new MapAroundAdapter(MapActivity.this, aroundResults, handler, true);
		aroundListView.setAdapter(aroundAdapter);
		
		searchListView = (ListView) findViewById(R.id.date_map_search_listview);
		searchAdapter = new MapAroundAdapter(MapActivity.this, searchResults, handler, false);
		searchListView.setAdapter(searchAdapter);
		
		UiSettings uiSettings = mapView.getUiSettings();
		uiSettings.setScaleViewPosition(1);
		uiSettings.setZoomGesturesEnabled(true);
		
		map = mapView.getMap();
		
		// A single marker is created here and reused by moveMarkerTo, which repositions it instead
		// of adding new markers.
		marker = map.addMarker(new MarkerOptions()
		.anchor(0.5f, 0.5f)
		.icon(BitmapDescriptorFactory.defaultMarker()));
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.date_map_back_img:
				MapActivity.this.finish();
				break;
			// Does nothing until a result is selected; latitude and longitude are sent as strings
			// beside the title.
			case R.id.date_map_ok_ly:
				if(selectedResult!=null){
					Intent data = new Intent();
					data.putExtra("address", selectedResult.title);
					data.putExtra("address_latitude", String.valueOf(selectedResult.location.lat));
					data.putExtra("address_longitude", String.valueOf(selectedResult.location.lng));
					MapActivity.this.setResult(RESULT_OK, data);
					MapActivity.this.finish();
				}
				break;
			case R.id.date_map_melocation_img:
				moveToMyLocation();
				break;
			case R.id.date_map_searchpage_back_img:
				searchPageLayout.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				break;
			case R.id.date_map_search_ly:
				searchPageLayout.setVisibility(View.VISIBLE);
				searchEditText.requestFocus();
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// The flag 2 equals InputMethodManager.SHOW_FORCED.
				inputManager.showSoftInput(searchEditText, 2);
				break;
			case R.id.date_map_searchpage_cancel_ly:
			case R.id.date_map_searchpage_cancel_btn:
				searchEditText.setText("");
				break;
			case R.id.date_map_searchpage_confirm_ly:
			case R.id.date_map_searchpage_confirm_btn:
				searchKeyword();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Empty or whitespace-only input returns silently; otherwise the keyboard is hidden, a missing
	 * cityCode aborts with 333, and a request for page 0 with up to 40 results inside the city is
	 * sent between 223 and 222.
	 */
	void searchKeyword() {
		String searchTip = searchEditText.getText().toString().trim();
		if(searchTip.length()>0){
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		} else return;
		if (cityCode == null) {
			handler.sendEmptyMessage(333);
			return;
		} else {
			handler.sendEmptyMessage(223);
		}
		TencentSearch tencentsearch = new TencentSearch(this);
		Region region = new SearchParam.Region().poi(cityCode);
		tencentsearch.search(new SearchParam().keyword(searchTip).boundary(region).page_index(0).page_size(40),new HttpResponseListener() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
				SearchResultObject oj = (SearchResultObject) arg2;
				// Results are appended here, before 222 is posted, so the handler's size check
				// sees them.
				if (null != oj.data) {
					Logger.d("", "oj.data："+oj.data.size());
					for (SearchResultData data : oj.data) {
						searchResults.add(data);
					}
				}
				handler.sendEmptyMessage(222); // 刷新搜索结果列表
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,Throwable arg3) {
				handler.sendEmptyMessage(222); // 刷新搜索结果列表
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with stopLocating in onPause, so locating runs only while the activity is in the
		// foreground and re-registers on each resume.
		startLocating();
	}

	private void startLocating() {
		g request = g.a();
		request.a(0L);
		request.a(3);
		locationManager.a(request, this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		stopLocating();
	}

	private void stopLocating() {
		locationManager.a((d) this);
	}
	

	/**
	 * A null result is ignored, leaving the marker where it was.
	 */
	private void showSearchResult(SearchResultData arg2) {
		if (arg2 == null) {
			return;
		}
		LatLng center = new LatLng(arg2.location.lat, arg2.location.lng);
		moveMarkerTo(center, arg2.title);
	}

	/**
	 * No-op until a location callback has stored locationResult.
	 */
	private void moveToMyLocation() {
		if (locationResult == null) {
			return;
		}
		LatLng center = new LatLng(locationResult.b(), locationResult.c());
		moveMarkerTo(center, "你的位置");
	}

	/**
	 * Each move resets the zoom to 15, and the info window is opened only if it is not already
	 * showing.
	 */
	private void moveMarkerTo(LatLng center, String title) {
		map.animateTo(center);
		map.setZoom(15);
		marker.setPosition(center);
		marker.setTitle(title);
		if (!marker.isInfoWindowShown()) {
			marker.showInfoWindow();
		}
	}
	
	/**
	 * Builds one 500 m nearby boundary around locationResult, with page index resultsCount, then
	 * chains keyword and page_size onto the same searchParam for seven queries whose page sizes
	 * add up to 38.
	 */
	private void searchNearbyPois(c location, int resultsCount) {
		Location location2 = new Location().lat((float) locationResult.b()).lng((float) locationResult.c());
		Nearby nearby = new SearchParam.Nearby().point(location2).r(500);
		SearchParam searchParam = new SearchParam().boundary(nearby).page_index(resultsCount);
		searchPois(searchParam.keyword("地铁").page_size(3));
		searchPois(searchParam.keyword("小区").page_size(3));
		searchPois(searchParam.keyword("娱乐休闲").page_size(5));
		searchPois(searchParam.keyword("美食").page_size(10));
		searchPois(searchParam.keyword("酒店").page_size(10));
		searchPois(searchParam.keyword("超市").page_size(5));
		searchPois(searchParam.keyword("学校").page_size(2));
	}

	/**
	 * Only successful responses with non-null data reach the handler as 111; failures are dropped
	 * silently.
	 */
	private void searchPois(SearchParam searchParam) {
		if(searchClient==null)
			searchClient = new TencentSearch(MapActivity.this);
		searchClient.search(searchParam, new HttpResponseListener() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, BaseObject arg2) {
				SearchResultObject oj = (SearchResultObject) arg2;
				if (null != oj.data) {
					handler.obtainMessage(111, oj.data).sendToTarget();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,Throwable arg3) {}
		});
	}
	
	
	/**
	 * Nonzero error codes are ignored. cityCode is overwritten only when g() is non-null, so an
	 * earlier code survives a callback without one.
	 */
	@Override
	public void a(c location, int error, String reason) {
		if (error == 0) {
			locationResult = location;
			mapView.invalidate();
			if(locationResult.g() != null){
				cityCode = locationResult.g();
				Logger.d("", "city:"+locationResult.e());
				Logger.d("坐标1", locationResult.b()+"yy"+locationResult.c());
			}
			if(firstLocate){
				moveToMyLocation();
				searchNearbyPois(location, 1);
				firstLocate = false;
			}
		}
	}
	
	@Override
	public void a(String name, int status, String desc) {}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes an open search page first and leaves the activity only when the page is
		// hidden.
		if (keyCode == KeyEvent.KEYCODE_BACK && searchPageLayout.isShown()) {
			searchPageLayout.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
