/*
 * Shows the places of one theme as a refreshable list under a header that holds the theme's image
 * and description. parseList takes the header fields from the same detail reply that supplies the
 * places, onResponse caches them per theme id, and loadData reads that cache so the header can be
 * filled before the network answers. onViewsReady must run before onBeforeUpdate, because it
 * creates the header views that onBeforeUpdate writes to.
 */
package cn.pelderix.meetoftuhao.module.date.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.HotPlace;
import cn.pelderix.meetoftuhao.bean.SingleTheme;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.date.adapter.SingleThemeAdapter;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.Logger;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.bean.PageList;
import frame.cache.CacheStore;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.list.PagedListFragment;

public class SingleThemeFragment extends PagedListFragment<HotPlace> {

	private String themeId;
	private String imageUrl;
	private String headerDesc;
	private int headerHeight;
	private String themeName;
	private View headerView;
	private SingleTheme theme;
	private CacheStore<String> cache;
	private DisplayInfo phoneInfo;
	private SimpleDraweeView headerImageView;
	private TextView headerTitleView;
	
	public SingleThemeFragment() {
		super();
	}
	
	@SuppressLint("ValidFragment")
	public SingleThemeFragment(SingleThemeAdapter adapter, String themeId,String cacheKey) {
		super(adapter, cacheKey);
		this.themeId = themeId;
		phoneInfo = MyApplication.phoneInfo;
		// The header image keeps a 720:450 ratio to the screen width, with integer division
		// rounding down; for example, width 1080 gives 1080*450/720 = 675.
		headerHeight = phoneInfo.width * 450 / 720;
	}
	
	@Override
	public HttpRequest getRequest(String curPage) {
		// themeId must be a decimal long and curPage a decimal page number, or parsing throws.
		return ApiRequest.requestThemeDetail(Long.parseLong(themeId), Integer.parseInt(curPage));
	}

	@Override
	public PageList<HotPlace> parseList(ApiResponse response) {
		theme = ResponseParser.parseSingleTheme(response.getJson());
		imageUrl = theme.getImageUrl();
		headerDesc = theme.getDescription();
		themeName = theme.getName();
		// The theme's places become the page, and the header fields stay in fields for
		// onBeforeUpdate and onResponse to use.
		return theme.getPlaces();
	}

	@Override
	public void onViewsReady(){
		headerView = LayoutInflater.from(getActivity()).inflate(R.layout.yh_date_single_theme_header, null);
		headerImageView = (SimpleDraweeView) headerView.findViewById(R.id.yh_date_single_theme_header_img);
		headerImageView.getLayoutParams().height = headerHeight;
		
		headerTitleView = (TextView) headerView.findViewById(R.id.yh_date_single_theme_header_titledesc_tx);
		listView.addHeaderView(headerView);
	}
	
	@Override
	public void initRefreshList() {
		listView.setOnRefreshListener(refreshListener);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(false);
	}
	
	@Override
    public void loadData(String cacheKey, String next, int delayed) {
	    cache = new CacheStore<String>();
	    // Cached header values use keys built from the theme id, the same keys onResponse writes,
	    // so each theme keeps its own header.
	    imageUrl = cache.load("single_theme_img"+ themeId);
		headerDesc = cache.load("single_theme_desc"+ themeId);
		// Only a cached image url fills the header early; without one, the header waits for the
		// reply.
		if (!TextUtils.isEmpty(imageUrl)) {
			onBeforeUpdate();
	    }
		setPageNumber(next);
		super.loadData(cacheKey, next, delayed);
	}

	/** 传入的是页码时记下它；"refresh"、"loadmore" 这类加载方式不是页码，保持原值 */
	private void setPageNumber(String page) {
		if (page != null && page.matches("\\d+")) {
			pageNumber = Integer.parseInt(page);
		}
	}
	
	@Override
	public void onResponse(ApiResponse response, int requestCode) {
		dismissDialog();
		super.onResponse(response, requestCode);
		// Header values are cached only for request codes 1 and 2, and other codes leave the cache
		// as it is.
		switch (requestCode){
		case 0x01:
		case 0x02:
			CacheStore.save("single_theme_img"+ themeId, imageUrl);
			CacheStore.save("single_theme_desc"+ themeId, headerDesc);
			break;
		}
	}
	
	@Override
	public void onBeforeUpdate() {
		 // With neither an image nor a description, the header image collapses to zero height;
		 // otherwise the description is indented with two full-width spaces.
		 if (TextUtils.isEmpty(imageUrl)&&TextUtils.isEmpty(headerDesc)){
			 headerImageView.getLayoutParams().height = 0;
		 }else{
			headerImageView.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(imageUrl)));
			Logger.d("refreshHeader",""+themeName);
			headerTitleView.setText("　　"+headerDesc);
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
