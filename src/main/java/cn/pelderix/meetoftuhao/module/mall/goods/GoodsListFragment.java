/*
 * Supplies a paged goods list for the mall. The base paged fragment asks getRequest for each page,
 * hands the response to parseList, and then calls onRequestFinished, which stops the refresh and
 * toggles the empty-state text. The query endpoint is chosen from the shared
 * MyApplication.jumpMall each time a page is requested. goodsType and sortMode are fixed per
 * fragment by the constructor.
 */
package cn.pelderix.meetoftuhao.module.mall.goods;

import android.annotation.SuppressLint;
import android.view.View;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.mall.bean.JumpMall;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.base.PageAdapter;
import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;
import frame.callback.http.HttpRequest;
import frame.list.PagedListFragment;

@SuppressLint("ValidFragment")
public class GoodsListFragment extends PagedListFragment<Goods> {

	private PageList<Goods> goodsPages;
	/**
	 * Default used by the no-argument constructor; the three-argument constructor overwrites it.
	 */
	private int sortMode=2;
	
	private int goodsType;
	
	public GoodsListFragment(){
		
	}
	
	public GoodsListFragment(PageAdapter<Goods> adapter,int goodsType,int sortMode){
		super(adapter);
		this.sortMode=sortMode;
		this.goodsType=goodsType;
	}
	
	@Override
	public HttpRequest getRequest(String pageId) {
		// pageId must be a decimal integer string; anything else makes Integer.valueOf throw
		// NumberFormatException.
		int pageNumber=Integer.valueOf(pageId);
		JumpMall jumpMall=MyApplication.jumpMall;
		// 按商城类型选择查询接口
		if(jumpMall.type==1){
			return ApiRequest.queryGems(jumpMall.big,goodsType,sortMode,pageNumber,1);
		}else if(jumpMall.type==2){
			return ApiRequest.queryVehicles(jumpMall.big, goodsType, sortMode, pageNumber, 1);
		}else if(jumpMall.type==3){
			return ApiRequest.queryOutfits(jumpMall.big, goodsType, sortMode, pageNumber, 1);
		}
		return ApiRequest.queryOutfits(jumpMall.big, goodsType, sortMode, pageNumber, 1);
	}

	@Override
	public PageList<Goods> parseList(ApiResponse response) {
		// Keeps the last parsed page in goodsPages as well as returning it to the base class.
		goodsPages=ResponseParser.parseGoodsList(response.getData());
		return goodsPages;
	}

	@Override
	public void onRequestFinished() {
		listView.finishRefresh();
		// Checks the adapter's accumulated list, not just this response, so the empty message
		// shows only when nothing has loaded at all.
		if (getAdapter().getPageList().size() == 0) {
			statusText.setVisibility(View.VISIBLE);
			statusText.setText("没有相应的商品");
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
