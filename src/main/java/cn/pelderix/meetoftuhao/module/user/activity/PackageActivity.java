/*
 * Shows the signed-in user's gift package, filtered by type, and lets the user equip or unequip an
 * item, give it to another user, or sell every listed item. For each chosen type, showFragment
 * builds a GiftListFragment around a new GoodsPackageAdapter. That adapter and the dropdown's
 * GiftAdapter post user actions to messageHandler9, which records the chosen goods and sends API
 * requests whose tag equals the message code. Replies return through onResponse, keyed by tag. It
 * updates goodsList, the user's equipped-goods map, worth level and balance on MyApplication, then
 * refreshes the adapter. A successful gift is also sent to the recipient as a rich chat message.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.DisplayInfo;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.SellFeeConfig;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.market.adapter.GiftAdapter;
import cn.pelderix.meetoftuhao.module.date.view.PromptDialog2;
import cn.pelderix.meetoftuhao.module.user.adapter.GoodsPackageAdapter;
import cn.pelderix.meetoftuhao.module.user.lists.GiftListFragment;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import frame.base.bean.PageList;
import frame.callback.http.ApiResponse;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageActivity extends BaseActivity {
	/** 下拉标签位置对应的礼物类型 */
	private int[] positionToType = new int[] { 0, 1, 6, 3, 7, 5, 4, 2, 8, 9, 10, 11, 12};
	/**
	 * Holds the full, unfiltered package from the latest tag 444 reply; filterGoodsByType derives
	 * the adapter's list from it.
	 */
	private PageList<Goods> goodsList = new PageList<Goods>();
	private GoodsPackageAdapter adapter;
	/**
	 * Holds the item last reported by message 555. Equip, unequip and give act on it, as do their
	 * replies, so 555 must arrive before 661, 662 or 663.
	 */
	private Goods selectedGoods;
	/**
	 * Holds the recipient of the latest give request, so the 663 reply and the chat message know
	 * who got the gift.
	 */
	private User giveUser;
	private LinearLayout returnLayout;
	private LinearLayout titleLayout;
	private TextView titleText;
	private ImageView titleArrow;
	private Button sellButton;
	private ListView gridView;
	private DisplayInfo phoneInfo;
	/** 礼物列表 */
	private GiftListFragment fragment;
	/**
	 * Holds the type used by filterGoodsByType; 0 means no filtering.
	 */
	private int selectedType = 0;
	/**
	 * Holds the type of the fragment now shown. It is reused when the list reloads after a sale or
	 * after request 333 returns.
	 */
	private int currentType = 0;
	private PopupWindow popupWindow;
	private View popupView;
	/** 标签缓存 */
	private List<String> titles;
	/** 记录选择位置 */
	private int selectedPosition = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no logged-in user, the activity goes to login and closes; the else branch is
		// skipped, so no view field is assigned.
		if(MyApplication.getUserId_2()==null){
			Navigator.toLogin(getSelf(), getClass());
			finish();
		}else{
			setContentView(R.layout.yh_user_package);
			phoneInfo = MyApplication.phoneInfo;
			initViews();
			gridView = (ListView)findViewById(R.id.package_gridview);
			// showFragment replaces this adapter at once with one of its own for the fragment.
			adapter = new GoodsPackageAdapter(getSelf(), goodsList, messageHandler9);
			gridView.setAdapter(adapter);
			currentType = 0;
			showFragment(currentType);
		}
	}

	private void initViews(){

		returnLayout = (LinearLayout)findViewById(R.id.package_black_main_return_ll);
		titleLayout = (LinearLayout)findViewById(R.id.package_black_main_title_ll);
		titleText = (TextView)findViewById(R.id.package_black_main_title_tx);
		titleText.setText("礼物");
		titleArrow = (ImageView)findViewById(R.id.package_black_main_title_img);
		titleArrow.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);

		titleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// getPopupWindow fills titles before the popup shows, and the dismiss listener
				// later reads that list.
				getPopupWindow().showAsDropDown(titleLayout);
				titleArrow.setBackgroundResource(R.drawable.initiate_list_pull_icon_up);
			}
		});
		
		returnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		sellButton = (Button) findViewById(R.id.package_sell_btn);
		sellButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only items in the currently shown list are sold. An empty list gets a toast
				// instead of a request, and the 601 reply opens the price confirmation.
				if(adapter.getPageList().size()>0){
					showLoadingDialog(null);
					ApiRequest.getRecycleConfig().send(getSelf(), 601, "recycle");
				}else{
					showToast2("此标签下暂无礼物可出售");
				}
			}
		});
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads getIntent(), so storing the new intent lets a fresh notify extra be
		// handled when the activity is reused.
		setIntent(intent);
	}

	/**礼物推送更新*/
	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.redPointNews.setPackageNew(false);
        // The notify extra carries one goods id as a decimal string; Long.parseLong throws on
        // anything else.
        String goodIds = getIntent().getStringExtra("notify");
		if (!TextUtils.isEmpty(goodIds)){
            long lastID = Long.parseLong(goodIds);
            // Removes only the first item with that id, then redraws the list and reloads the
            // fragment.
            for (int i=0;i<adapter.getPageList().getItems().size();i++){
                long currentId = ((Goods)adapter.getPageList().getItems().get(i)).getId();
                if (lastID == currentId){
                    adapter.getPageList().removeAt(i);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
			fragment.reload();
        }
	}

	protected void showFragment(int type) {
		// Builds a new adapter each time, so the field then points at the new fragment's adapter,
		// and later reads of adapter.getPageList() see its items. commitAllowingStateLoss lets the
		// swap run even after state is saved.
		adapter = new GoodsPackageAdapter(getSelf(), goodsList, messageHandler9);
		fragment = new GiftListFragment(adapter, MyApplication.getUserId_2(), type);
		FragmentTransaction manger = getSupportFragmentManager().beginTransaction();
		manger.replace(R.id.package_listview_rl, fragment);
		manger.commitAllowingStateLoss();
	}

	private Handler messageHandler9 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// 443 carries the dropdown position in arg1, and 555 carries the picked Goods. 661
			// unequips selectedGoods with changeEquip flag 1, and 662 equips it with flag 0. 663
			// gives it, passing arg2 and the recipient from obj.
			switch (msg.what) {
			case 443:
				selectedPosition = msg.arg1;
				currentType = positionToType[msg.arg1];
				popupWindow.dismiss();
				showFragment(currentType);
				break;
			case 555:
				selectedGoods = (Goods) msg.obj;
				break;
			case 662:
				showLoadingDialog("equip");
				ApiRequest.changeEquip(selectedGoods.getId(), 0).send(getSelf(), 662, "equip");
				break;
			case 661:
				showLoadingDialog("unload");
				ApiRequest.changeEquip(selectedGoods.getId(), 1).send(getSelf(), 661, "unload");
				break;
			case 663:
				showLoadingDialog("give");
				giveUser = (User) msg.obj;
				ApiRequest.give(selectedGoods.getId(), msg.arg2, giveUser.getUserId()).send(
						getSelf(), 663, "give");
				break;
			}
		}
	};
	@Override
	public void onResponse(ApiResponse response, int tag) {
		dismissDialog();
		JSONObject json = response.getJson();
		// Any non-zero ret shows the server's msg and skips every state change.
		if (json.optInt("ret") == 0) {
			if (tag == 444) {
				PageList<Goods> page = ResponseParser.parseGoodsList(json);
				// Maps type to goods for items with equip state 1; if two items of one type are
				// equipped, the later one in the list wins.
				ConcurrentHashMap<Integer, Goods> goodsMap = new ConcurrentHashMap<Integer, Goods>();
				for (Goods goods : page.getItems()) {
					if (goods.getEquipState() == 1) {
						goodsMap.put(goods.getType(), goods);
					}
				}
				MyApplication.user.setEquippedGoods(goodsMap);
				MyApplication.save();
				goodsList=page;
				filterGoodsByType();
			} else if (tag == 601) {
				// The sale total sums the listed prices, then subtracts the fee rounded down. For
				// example, prices 100 and 50 at fee rate 0.05 give 150 − floor(7.5) = 143, shown
				// as "143"; the format drops decimals and adds thousands separators.
				double sum = 0.00D;
				SellFeeConfig feeConfig = ResponseParser.parseSellFeeConfig(response.getJson());
				for (Goods goods : adapter.getPageList().getItems()) {
					sum += goods.getPrice();
				}
				sum -= Math.floor(feeConfig.getFeeRate() * sum);
				final PromptDialog2 dialog = new PromptDialog2(PackageActivity.this, R.style.Dialog);
				dialog.promptTx.setText("你总共可以卖出" + new DecimalFormat("#,##0").format(sum) + "银币");
				dialog.confirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showLoadingDialog(null);
						// Sends the same items that were priced; the tag 602 reply credits the
						// balance and reloads the list.
						ApiRequest.recycle(adapter.getPageList().getItems()).send(getSelf(), 602, "recycle_commit");
					}
				});
				dialog.cancelBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			} else if (tag == 602) {
				showToast2("回收成功，+ " + ImageUrlUtils.formatAmount(json.optDouble("sum_recycle_price")) + "银币");
				MyApplication.refreshCurrentBalance(null, json.optDouble("sum_fcoin"));
				MyApplication.save();
				showFragment(currentType);
			} else {
				if (tag == 661) {
					selectedGoods.setEquipState(0);
					// The equipped map is keyed by type, so removing by the item's type clears
					// that slot.
					MyApplication.user.equippedGoods.remove(selectedGoods.getType());
					filterGoodsByType();
					showToast2("卸下成功");
				} else if (tag == 662) {
					selectedGoods.setEquipState(1);
					MyApplication.user.equippedGoods.put(selectedGoods.getType(), selectedGoods);
					// Keeps one equipped item per type by setting every other item of the same
					// type in goodsList back to 0.
					for(int i=0; i< goodsList.size() ;i++){
						if(selectedGoods.getType() == goodsList.getItem(i).getType() && selectedGoods.getId() != goodsList.getItem(i).getId()){
							goodsList.getItem(i).setEquipState(0);
						}
					}
					filterGoodsByType();
					showToast2("装备成功");
				} else if(tag == 663){
					// Ids are compared as long values because they are boxed. The gift is recorded
					// in MyApplication.giveGoods only when the recipient matches
					// MyApplication.giveUser, and the vector is created on first use.
					if(giveUser != null && MyApplication.giveUser != null && giveUser.getUserId().longValue() == MyApplication.giveUser.getUserId().longValue()){
						if(MyApplication.giveGoods == null){
							MyApplication.giveGoods = new Vector<Goods>();
						}
						MyApplication.giveGoods.add(selectedGoods);
					}
					showToast2("赠送成功");
					// The reply's end_timgstamp and gift_id go into the chat message's extra.
					sendGiftMessage(json.optLong("end_timgstamp"), json.optLong("gift_id"));
					int i = -1;
					// Finds the given item in the shown list by id; if it is not found, i stays -1
					// and nothing is removed.
					for (int index = 0; index < adapter.getPageList().getItems().size(); index++) {
						if(adapter.getPageList().getItem(index).getId() == selectedGoods.getId()){
							i = index;
							break;
						}
					}
					if(i != -1){
						adapter.getPageList().removeAt(i);
					}
					filterGoodsByType();
					fragment.reload();
				}
				// Runs for 661, 662, 663 and any other tag outside 444, 601 and 602; a missing or
				// zero worth_level leaves the level unchanged.
				int worthLevel = json.optInt("worth_level");
				if(worthLevel > 0){
					MyApplication.user.setWorthLevel(worthLevel);
					MyApplication.save();
				}
			}
		} else {
			showToast2("" + json.optString("msg"));
		}
	}
	protected void sendGiftMessage(long timestamp, long id) {
		String json = buildGiftExtra(selectedGoods, timestamp,id);
		RichContentMessage richContentMessage = RichContentMessage.obtain(selectedGoods.getName(),"我赠送了你一个礼物,希望你能喜欢",selectedGoods.getImage());
		richContentMessage.setExtra(json);

		// The message goes out only when the chat client is connected and a recipient is set;
		// otherwise the gift stands, but no chat message is sent.
		if(RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) && giveUser != null) {
			RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, giveUser.getUserId() + "", richContentMessage,"","", new RongIMClient.SendMessageCallback() {
				@Override
				public void onSuccess(Integer i) {
					showToast2("赠送礼物成功");
				}

				@Override
				public void onError(Integer i, RongIMClient.ErrorCode errorCode) {
					showToast2("赠送礼物失败");
				}
			}, null);
		}
	}
	/** 礼物消息的附加信息 */
	private String buildGiftExtra(Goods goods, long timestamp,long id) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("extratype", "hello_gift");
			jsonObject.put("send_user_name", MyApplication.user.getNickname());
			jsonObject.put("end_timgstamp", timestamp);
			jsonObject.put("id", id);
			jsonObject.put("gift_name", goods.getName());
			jsonObject.put("gift_level", goods.getLevel());
			jsonObject.put("gift_img", goods.getImage());
			// Price type 1 puts the price under price_coin; any other type puts it under
			// price_fcoin, and the other field is 0.
			if (goods.getPriceType() == 1) {
				jsonObject.put("price_coin", goods.getPrice());
				jsonObject.put("price_fcoin", 0);
			} else {
				jsonObject.put("price_coin", 0);
				jsonObject.put("price_fcoin",goods.getPrice());
			}
		} catch (JSONException e) {
			// A JSONException is only logged, and the object as built up to that point is still
			// returned.
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void filterGoodsByType() {
		if (selectedType == 0) {
			adapter.setPageList2(goodsList);
		} else {
			// Builds a new list of goods whose type equals selectedType and leaves goodsList
			// untouched.
			PageList<Goods> list = new PageList<Goods>();
			for (Goods goods : goodsList.getItems()) {
				if (goods.getType() == selectedType) {
					list.getItems().add(goods);
				}
			}
			adapter.setPageList2(list);
		}
	}

	private PopupWindow getPopupWindow() {
		if (popupWindow == null) {
			popupView = LayoutInflater.from(getSelf()).inflate(
					R.layout.yh_tradingmarket_blackmarket_pop, null, false);
			// -2 is WRAP_CONTENT for both sizes. The popup is focusable, and the background
			// drawable lets a touch outside dismiss it.
			popupWindow = new PopupWindow(popupView, -2, -2, true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// titleList is always new and empty here, so the titles are rebuilt from
		// MyApplication.title each time the popup opens, and a new GiftAdapter is attached.
		List<String> titleList = new ArrayList<>();
		titleList = titleList.size() == 0 ? getTitleList() : titleList;
		((ListView) popupView.findViewById(R.id.yh_market_main_pop_lv))
				.setAdapter(new GiftAdapter(getSelf(), messageHandler9,
						titleList));
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Shows the chosen title, or "礼物" before any choice; indexing titles relies on the
				// position coming from this same list.
				if (selectedPosition > -1)
					titleText.setText(titles.get(selectedPosition));
				else if (selectedPosition == -1)
					titleText.setText("礼物");

				titleArrow.setBackgroundResource(R.drawable.initiate_list_pull_icon_down);
			}
		});
		return popupWindow;
	}
	/**
	 * 借用商城业务类型
	 */
	private List<String> getTitleList() {
		// Copies the shared title array into a list kept in titles, which the dismiss listener
		// reads.
		List<String> list = Arrays.asList(MyApplication.title);
		titles = new ArrayList<String>(list);
		return titles;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 333 whose isChange extra is true reloads the current
		// type.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 333) {
			if (data.getBooleanExtra("isChange",false))
				showFragment(currentType);
		}
	}

}
