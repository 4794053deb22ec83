/*
 * Lists goods for the mall section held in MyApplication.jumpMall, with sort and sex filters, and
 * runs the buying or gifting of a selected item. Each sort or filter change updates sortType or
 * sexFilter and swaps in a new GoodsListFragment that shares the one GoodsAdapter. The adapter and
 * the buy dialog both receive handler. Messages 111 and 112 open a MallBuyGiveDialog, 235 opens a
 * follow picker whose result fills the dialog's give target, and 411 and 412 send the buy request,
 * both under request code 411. onResponse then deducts the price from the cached user, records
 * gifts and sends a gift chat message when a receiver was chosen, and saves.
 */
package cn.pelderix.meetoftuhao.module.mall.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.ApiRequest;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.mall.adapter.GoodsAdapter;
import cn.pelderix.meetoftuhao.module.mall.goods.GoodsListFragment;
import cn.pelderix.meetoftuhao.module.mall.search.SearchTitleBar;
import cn.pelderix.meetoftuhao.module.pay.activity.RechargeVoiceActivity;
import cn.pelderix.meetoftuhao.module.user.activity.ChoiceFollowActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.Navigator;
import cn.pelderix.meetoftuhao.view.MallBuyGiveDialog;

import frame.base.bean.PageList;
import frame.cache.SharedPrefsUtil;
import frame.callback.http.ApiResponse;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.RichContentMessage;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表页面
 */
public class MallDetailActivity extends BaseActivity {
    private SearchTitleBar headHolder;
    private TextView defaultText, newText, priceText, sexText;
    private LinearLayout defaultLayout, newLayout, priceLayout, sexLayout;
    private ImageView priceArrow, sexArrow;
    /**
     * sexFilter uses 2 for all, 1 for male and 0 for female, matching the popup buttons. sortType
     * uses 0 for default, 1 for newest, and 2 and 3 for the two price arrow states. Both values
     * are read only when a fragment is built.
     */
    private int sexFilter = 2, sortType;

    private PageList<Goods> goodsList;
    private GoodsAdapter goodsAdapter;
    private GoodsListFragment goodsFragment;
    private FragmentTransaction transaction;

    /**
     * Set each time a buy dialog opens. Messages 235, 411 and 412 and onResponse all act on this
     * item, so it must be set before any of them runs.
     */
    private Goods selectedGoods;
    private MallBuyGiveDialog buyDialog = null;
    /**
     * Takes the id from the last 411 or 412 message unless that id is -1, in which case it keeps
     * its previous value. onResponse compares it with MyApplication.giveUser.
     */
    private Long receiverId;
    /**
     * Taken from MyApplication.giveUser when the activity object is built, and replaced by the
     * user returned from the follow picker. It is the recipient of the gift chat message.
     */
    private User targetUser = MyApplication.giveUser;

    /**
     * The no-argument Handler binds to the looper of the thread building the activity, the main
     * thread. Dialogs and requests started below therefore run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    // Messages 111 and 112 differ only in the dialog's third argument, 1 versus 0.
                    // Without a user, the app goes to login and selectedGoods is not updated.
                    if (MyApplication.user == null) {
                        Navigator.toLogin(getSelf(), null);
                    } else {
                        selectedGoods = (Goods) msg.obj;
                        buyDialog = new MallBuyGiveDialog(getSelf(), R.style.Dialog, 1, selectedGoods, handler);
                        buyDialog.show();
                    }
                    break;
                case 112:
                    if (MyApplication.user == null) {
                        Navigator.toLogin(getSelf(), null);
                    } else {
                        selectedGoods = (Goods) msg.obj;
                        buyDialog = new MallBuyGiveDialog(getSelf(), R.style.Dialog, 0, selectedGoods, handler);
                        buyDialog.show();
                    }
                    break;
                case 235:
                    // The chosen item travels as the good_object extra. The picker replies under
                    // request code 222 to onActivityResult, which writes into buyDialog, so
                    // buyDialog must still exist then.
                    Intent intent = new Intent(getSelf(), ChoiceFollowActivity.class);
                    intent.putExtra("good_object", selectedGoods);
                    startActivityForResult(intent, 222);
                    break;
                case 400: // 开通会员
                    if ((Integer) msg.obj == 1) {
                        startActivityWithClassExtra(RechargeVoiceActivity.class,
                                "jump_class_after_openvip_success", MallDetailActivity.class);
                    } else {
                        startActivityWithClassExtra(RechargeVoiceActivity.class,
                                "jump_class_after_openvip_success", MallDetailActivity.class);
                    }
                    break;
                case 411:
                    // msg.obj must be a Long here. A value of -1 leaves receiverId unchanged but
                    // is still sent to the server as is. arg1 and arg2 are forwarded unchanged as
                    // the second and third request arguments.
                    showLoading("buyGoods");
                    if (((Long) msg.obj) != -1) {
                        receiverId = (Long) msg.obj;
                    }

                    // The fifth argument is 1 for message 411 and 2 for 412. Both replies come
                    // back under request code 411, so onResponse handles them the same way.
                    ApiRequest.buyGoods(
                            selectedGoods.getId(),
                            msg.arg1,
                            msg.arg2,
                            (Long) msg.obj, 1, 0).send(getSelf(), 411,
                            "buyGoods");
                    break;
                case 412:
                    showLoading("buyGoods");
                    if (((Long) msg.obj) != -1) {
                        receiverId = (Long) msg.obj;
                    }
                    ApiRequest.buyGoods(
                            selectedGoods.getId(),
                            msg.arg1,
                            msg.arg2,
                            (Long) msg.obj, 2, 0).send(getSelf(), 411,
                            "buyGoods");
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no user this returns before any view or the fragment is set up, after sending to
        // login with this class as the return target.
        if (MyApplication.user == null) {
            Navigator.toLogin(getSelf(), MallDetailActivity.class);
            finish();
            return;
        }
        setContentView(R.layout.yh_mall_detail);

        // 初始化顶部按钮
        headHolder = new SearchTitleBar(getSelf(), findViewById(R.id.mall_head));
        defaultText = (TextView) findViewById(R.id.mall_detail_default_tx);
        newText = (TextView) findViewById(R.id.mall_detail_new_tx);
        priceText = (TextView) findViewById(R.id.mall_detail_price_tx);
        sexText = (TextView) findViewById(R.id.mall_detail_sex_tx);
        defaultLayout = (LinearLayout) findViewById(R.id.mall_detail_default_ly);
        newLayout = (LinearLayout) findViewById(R.id.mall_detail_new_ly);
        priceLayout = (LinearLayout) findViewById(R.id.mall_detail_price_ly);
        sexLayout = (LinearLayout) findViewById(R.id.mall_detail_sex_ly);
        priceArrow = (ImageView) findViewById(R.id.mall_detail_price_img);
        sexArrow = (ImageView) findViewById(R.id.mall_detail_sex_img);
        // Appending an empty string shows "null" instead of failing when title is null; jumpMall
        // itself must not be null.
        headHolder.titleText.setText(MyApplication.jumpMall.title + "");
        headHolder.searchButton.setVisibility(View.GONE);
        // 默认布局
        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every sort label first resets all three labels to grey, the price tag to 1 and
                // the price arrow to its neutral image. It then highlights itself, sets sortType
                // and rebuilds the list.
                resetSortLabels();
                defaultText.setTextColor(Color.parseColor("#3c3c3c"));
                sortType = 0;
                reloadGoodsList();
            }
        });
        // 最新布局
        newLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetSortLabels();
                newText.setTextColor(Color.parseColor("#3c3c3c"));
                sortType = 1;
                reloadGoodsList();
            }
        });
        // 价格布局
        priceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int price;
                // The tag holds the next price direction: absent or 1 selects sortType 2 and
                // stores 2, while 2 selects sortType 3 and stores 1. Two clicks in a row give
                // sortType 2, then 3. Choosing default or newest in between resets the tag, so the
                // next price click starts again at 2.
                if (priceText.getTag() == null) {
                    priceText.setTag(1);
                    price = 1;
                } else {
                    price = (Integer) priceText.getTag();
                }
                // resetSortLabels() resets the tag to 1, so the value read above has to be taken first or
                // the toggle would never reach 2.
                resetSortLabels();
                priceText.setTextColor(Color.parseColor("#3c3c3c"));
                if (price == 1) {
                    priceArrow.setBackgroundResource(R.drawable.yh_mall_price2);
                    priceText.setTag(2);
                    sortType = 2;
                    reloadGoodsList();
                } else if (price == 2) {
                    priceArrow.setBackgroundResource(R.drawable.yh_mall_price3);
                    priceText.setTag(1);
                    sortType = 3;
                    reloadGoodsList();
                }
            }
        });
        // 性别布局
        sexLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int sexInt;
                // The tag mirrors sexFilter, starting at 2, and tells the popup which option to
                // hide.
                if (sexLayout.getTag() == null) {
                    sexLayout.setTag(2);
                    sexInt = 2;
                } else {
                    sexInt = (Integer) sexLayout.getTag();
                }
                PopupWindow sexPopup = createSexPopup(sexInt);
                sexPopup.showAsDropDown(sexLayout);
            }
        });
        //Fragment
        goodsList = new PageList<Goods>();
        goodsAdapter = new GoodsAdapter(getSelf(), goodsList, handler);
        goodsFragment = new GoodsListFragment(goodsAdapter, sortType, sexFilter);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mall_detail_rl, goodsFragment);
        transaction.commit();
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // 第一次进入标志关闭
        if (SharedPrefsUtil.loadAppBooleanOr("mall_detail_isFirstLaunch", true)) {
            SharedPrefsUtil.saveAppBoolean("mall_detail_isFirstLaunch", false);
        }
        super.onDestroy();
    }

    /**
     * 按当前排序和性别重新加载商品列表
     */
    private void reloadGoodsList() {
        // Builds a new fragment each time rather than updating the current one; replace removes
        // the old fragment from the container. commit schedules the swap instead of applying it at
        // once.
        goodsFragment = new GoodsListFragment(goodsAdapter, sortType, sexFilter);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mall_detail_rl, goodsFragment);
        transaction.commit();
    }

    /**
     * 颜色刷新
     */
    private void resetSortLabels() {
        // Grey #a7a6a8 marks unselected labels, and #3c3c3c is the highlight the click handlers
        // apply. The sex label is not touched, so the sex filter survives sort changes.
        defaultText.setTextColor(Color.parseColor("#a7a6a8"));
        newText.setTextColor(Color.parseColor("#a7a6a8"));
        priceText.setTextColor(Color.parseColor("#a7a6a8"));
        priceText.setTag(1);
        priceArrow.setBackgroundResource(R.drawable.yh_mall_price1);
    }


    @Override
    public void onResponse(ApiResponse response, int requestCode) {
        dismissDialog();
        JSONObject obj = response.getJson();
        int ret = obj.optInt("ret");

        // Any nonzero ret is shown as a toast, whatever the request code. Only a 411 reply with
        // ret 0 goes on to change the cached user.
        if (ret != 0) {
            showToast2(""+obj.optString("msg"));
        }
        if (requestCode == 411 && ret == 0) { // 是否成功
            // payType 0 deducts getPriceFcoin from fcoin, and 1 deducts getPriceCoin from coin;
            // any other value changes neither. buyDialog must still be the dialog that started
            // this purchase.
            if (buyDialog.payType == 0) {
                MyApplication.user.setFcoin(MyApplication.user.getFcoin()
                        - selectedGoods.getPriceFcoin());
            } else if (buyDialog.payType == 1) {
                MyApplication.user.setCoin(MyApplication.user.getCoin()
                        - selectedGoods.getPriceCoin());
            }
            // 未选择赠送对象时为购买
            if (buyDialog.giveUserId == -1) {
                showToast2("购买成功");
                goodsAdapter.clearSelectionAndNotify();
            } else {
                // The item goes into MyApplication.giveGoods only when the receiver sent in the
                // request matches the app-wide giveUser. The vector is created on first use.
                if (receiverId != null && MyApplication.giveUser != null
                        && receiverId.longValue() == MyApplication.giveUser.getUserId().longValue()) {
                    if (MyApplication.giveGoods == null) {
                        MyApplication.giveGoods = new Vector<Goods>();

                    }
                    MyApplication.giveGoods.add(selectedGoods);
                }
                showToast2("赠送成功");
                // end_timgstamp and gift_id from the reply go into the chat message's extra.
                // optLong returns 0 when a key is absent.
                sendGiftMessage(obj.optLong("end_timgstamp"), obj.optLong("gift_id"));
                goodsAdapter.clearSelectionAndNotify();
            }
            // worth_level is overwritten from the reply, becoming 0 when absent.
            // MyApplication.save runs after both the balance and level changes.
            MyApplication.user.setWorthLevel(obj.optInt("worth_level"));
            MyApplication.save();
        }

    }
    /**
     * Builds a rich-content message from selectedGoods, with the gift JSON as its extra. It is
     * sent privately to targetUser's id only when the RongIM client reports CONNECTED; otherwise
     * nothing is sent and no toast shows. The success and failure toasts come from the send
     * callback.
     */
    protected void sendGiftMessage(long end_timgstamp, long gift_id) {
        String alert = buildGiftExtra(selectedGoods,end_timgstamp,gift_id);
        RichContentMessage richContentMessage = RichContentMessage.obtain(selectedGoods.getName(),"我赠送了你一个礼物,希望你能喜欢",selectedGoods.getImg());
        richContentMessage.setExtra(alert);
        boolean isConnect = RongIM.getInstance().getCurrentConnectionStatus()
                .equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        if (isConnect  && targetUser != null) {
            // 上面判断融云当前的连接状态
            RongIM.getInstance().sendMessage(Conversation.ConversationType.PRIVATE,
                    targetUser.getUserId() + "",
                    richContentMessage, "", "", new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer integer) {
                            showToast2("赠送礼物成功");
                        }

                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                            showToast2("赠送礼物失败");
                        }
                    }, null);
        }
    }

    /**
     * Serialises the gift fields and the sender's name to a JSON string. A JSONException is only
     * printed, so the result then holds just the keys put before the failure.
     */
    private String buildGiftExtra(Goods goods, long end_timgstamp, long gift_id) {
        JSONObject json = new JSONObject();
        try {
            json.put("extratype", "hello_gift");
            json.put("send_user_name", MyApplication.user.getName());
            json.put("end_timgstamp", end_timgstamp);
            json.put("id", gift_id);
            json.put("gift_name", goods.getName());
            json.put("gift_level", goods.getLevel());
            json.put("gift_img", goods.getImg());
            json.put("price_coin", goods.getPriceCoin());
            json.put("price_fcoin", goods.getPriceFcoin());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
    /**
     * 性别筛选
     */
    private PopupWindow createSexPopup(int sex) {
        View popView = LayoutInflater.from(getSelf()).inflate(R.layout.yh_mall_sex_pop, null, false);

        // The final true makes the popup focusable, so it takes key and touch focus while shown.
        final PopupWindow popup = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        // 初始化选中项item
        LinearLayout manLayout = (LinearLayout) popView.findViewById(R.id.sex_pop_man_rl);
        LinearLayout allLayout = (LinearLayout) popView.findViewById(R.id.sex_pop_all_rl);
        LinearLayout womanLayout = (LinearLayout) popView.findViewById(R.id.sex_pop_woman_rl);
        View manLine = popView.findViewById(R.id.sex_pop_man_line);
        if (sex == 2) {
            allLayout.setVisibility(View.GONE);
        } else if (sex == 1) {
            manLayout.setVisibility(View.GONE);
        } else if (sex == 0) {
            womanLayout.setVisibility(View.GONE);
            manLine.setVisibility(View.GONE);
        }
        sexArrow.setImageResource(R.drawable.yh_img_close);
        // PopupWindow被隐藏时
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sexArrow.setImageResource(R.drawable.yh_img_open);
            }
        });
        // 男按钮
        manLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option writes the tag first, so the next popup hides this option. It then
                // updates the label, closes the popup, sets the filter and reloads.
                sexLayout.setTag(1);
                sexText.setText("男");
                popup.dismiss();
                sexFilter = 1;
                reloadGoodsList();
            }
        });
        // 女按钮
        womanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexLayout.setTag(0);
                sexText.setText("女");
                popup.dismiss();
                sexFilter = 0;
                reloadGoodsList();
            }
        });
        // 全部按钮
        allLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sexLayout.setTag(2);
                sexText.setText("全部");
                popup.dismiss();
                sexFilter = 2;
                reloadGoodsList();
            }
        });
        // With a background drawable set, a touch outside the popup or a back press dismisses it.
        popup.setBackgroundDrawable(new BitmapDrawable());
        return popup;
    }


    @Override
    protected void onActivityResult(int I_r, int O_r, Intent data) {
        // Any result other than OK, such as leaving the picker without choosing, leaves the
        // dialog's receiver unchanged.
        if (O_r != RESULT_OK)
            return;
        switch (I_r) {
            case 222:
                // The picked user becomes both the chat target for sendGiftMessage and the
                // dialog's give target. data must carry a user extra.
                targetUser = (User) data.getSerializableExtra("user");
                buyDialog.giveUserId = targetUser.getUserId();
                buyDialog.setGiveUser(targetUser);
                break;
            default:
                break;
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Centre-pad and Enter events are swallowed here, as on the mall home screen; all other
        // keys dispatch normally.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || keyCode == KeyEvent.KEYCODE_ENTER) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
