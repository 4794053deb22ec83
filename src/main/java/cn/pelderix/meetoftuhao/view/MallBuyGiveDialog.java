package cn.pelderix.meetoftuhao.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

/**
 * 商城购买/赠送对话框。mode 0 为赠送（需选择赠送对象），其他为购买。
 * 通过 handler 通知界面：235 选择赠送对象；400 余额不足去充值（obj 为 payType）；
 * 411 用金币下单、412 用银币下单（arg1 数量，obj 为赠送对象 id，购买时为 -1）。
 */
public class MallBuyGiveDialog extends Dialog {

    /** 0 银币，1 金币 */
    public int payType;
    /** 赠送对象，-1 表示购买给自己 */
    public long giveUserId = -1;

    private final int mode;
    private final Goods goods;
    private final Handler handler;
    private int count = 1;
    private TextView countText, priceText, receiverText;

    public MallBuyGiveDialog(Context context, int theme, int mode, Goods goods, Handler handler) {
        super(context, theme);
        this.mode = mode;
        this.goods = goods;
        this.handler = handler;
        payType = goods.getPriceCoin() > 0 ? 1 : 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        int pad = ImageUrlUtils.dpToPx(c, 16);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xffffffff);

        TextView title = new TextView(c);
        title.setText((mode == 0 ? "赠送：" : "购买：") + goods.getName());
        title.setTextSize(17);
        title.setTextColor(0xff333333);
        root.addView(title);

        RadioGroup payGroup = new RadioGroup(c);
        payGroup.setOrientation(RadioGroup.HORIZONTAL);
        final RadioButton coinBtn = new RadioButton(c);
        coinBtn.setId(View.generateViewId());
        coinBtn.setText(ImageUrlUtils.formatAmount(goods.getPriceCoin()) + "金币");
        RadioButton fcoinBtn = new RadioButton(c);
        fcoinBtn.setId(View.generateViewId());
        fcoinBtn.setText(ImageUrlUtils.formatAmount(goods.getPriceFcoin()) + "银币");
        payGroup.addView(coinBtn);
        payGroup.addView(fcoinBtn);
        payGroup.check(payType == 1 ? coinBtn.getId() : fcoinBtn.getId());
        payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                payType = checkedId == coinBtn.getId() ? 1 : 0;
                updatePrice();
            }
        });
        root.addView(payGroup);

        LinearLayout countRow = new LinearLayout(c);
        countRow.setGravity(Gravity.CENTER_VERTICAL);
        Button minus = new Button(c);
        minus.setText("-");
        countText = new TextView(c);
        countText.setPadding(pad, 0, pad, 0);
        Button plus = new Button(c);
        plus.setText("+");
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count > 1) {
                    count--;
                    updatePrice();
                }
            }
        });
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                count++;
                updatePrice();
            }
        });
        countRow.addView(minus);
        countRow.addView(countText);
        countRow.addView(plus);
        root.addView(countRow);

        priceText = new TextView(c);
        priceText.setTextColor(0xffe64340);
        root.addView(priceText);

        if (mode == 0) {
            receiverText = new TextView(c);
            receiverText.setPadding(0, pad / 2, 0, pad / 2);
            receiverText.setTextColor(0xff5b7993);
            receiverText.setText("选择赠送对象");
            receiverText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handler.sendEmptyMessage(235);
                }
            });
            root.addView(receiverText);
        }

        Button confirm = new Button(c);
        confirm.setText(mode == 0 ? "赠送" : "购买");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
        root.addView(confirm);
        setContentView(root);
        updatePrice();
    }

    /** 选中的赠送对象 */
    public void setGiveUser(User user) {
        giveUserId = user.getUserId() == null ? -1 : user.getUserId();
        if (receiverText != null) {
            receiverText.setText("赠送给：" + user.getNickname());
        }
    }

    private double totalPrice() {
        return count * (payType == 1 ? goods.getPriceCoin() : goods.getPriceFcoin());
    }

    private void updatePrice() {
        countText.setText(String.valueOf(count));
        priceText.setText("合计：" + ImageUrlUtils.formatAmount(totalPrice()) + (payType == 1 ? "金币" : "银币"));
    }

    private void confirm() {
        User user = MyApplication.user;
        Double balance = user == null ? null : (payType == 1 ? user.getCoin() : user.getFcoin());
        if (balance == null || balance < totalPrice()) {
            handler.obtainMessage(400, Integer.valueOf(payType)).sendToTarget();
            dismiss();
            return;
        }
        if (mode == 0 && giveUserId == -1) {
            handler.sendEmptyMessage(235);
            return;
        }
        handler.obtainMessage(payType == 1 ? 411 : 412, count, 0, Long.valueOf(giveUserId)).sendToTarget();
        dismiss();
    }
}
