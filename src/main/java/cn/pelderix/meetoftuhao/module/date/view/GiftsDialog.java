/*
 * Builds a bottom-anchored, full-width gift dialog that closes on an outside touch. The dialog
 * keeps the horizontal gift list, the recharge and balance texts and the give and cancel buttons
 * in public fields, so the caller fills them and attaches their handlers after construction.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import java.util.ArrayList;

public class GiftsDialog extends Dialog{
	private Window window = null;
	private LayoutInflater inflater;
	private View contentView;
	private Context context;
	private ArrayList<Goods> goods;
	public HorizontalListView giftList;
	public TextView rechargeText;
	public TextView balanceText;
	public Button giveButton;
	public Button cancelButton;
	private int itemHeight;
	public GiftsDialog(Context context,int theme,ArrayList<Goods> goods) {
		super(context,theme);
		this.context = context;
		this.goods = goods;
		this.setCanceledOnTouchOutside(true);
		inflater = LayoutInflater.from(context);
		contentView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.jm_gifts_dialog, null);
		setContentView(contentView);
		window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		initViews();
	}

	void initViews(){	
		// The list height is a third of the height held in MyApplication.phoneInfo, using integer
		// division; for example, 1920 gives 640. It is written into the list's layout params
		// before the dialog is first laid out.
		itemHeight = MyApplication.phoneInfo.height / 3;
		giftList = (HorizontalListView) contentView.findViewById(R.id.jm_gifts_hlv);
		giftList.getLayoutParams().height = itemHeight;
		rechargeText = (TextView) contentView.findViewById(R.id.jm_gifts_recharge_tx);
		balanceText = (TextView) contentView.findViewById(R.id.jm_gifts_balance_tx);
		giveButton = (Button) contentView.findViewById(R.id.jm_gifts_give_btn);
		cancelButton = (Button) contentView.findViewById(R.id.jm_gifts_cancle_btn);
	}

}
