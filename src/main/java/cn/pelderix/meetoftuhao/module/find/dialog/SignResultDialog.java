package cn.pelderix.meetoftuhao.module.find.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 每日签到结果弹框：签到天数、赠品银币奖励或奖品图片，由页面按签到类型决定显示哪一部分。点"知道了"关闭。
 */
public class SignResultDialog extends Dialog implements View.OnClickListener {

	/** 银币奖励一行（图标 + 数量） */
	public LinearLayout rewardLayout;
	public TextView rewardText;
	public ImageView rewardIcon;
	/** 连续签到天数 */
	public TextView signDaysText;
	/** 奖品图片 */
	public ImageView prizeImage;

	public SignResultDialog(int theme, Context context) {
		super(context, theme);
		setContentView(R.layout.yh_sign_result_dialog);
		rewardLayout = (LinearLayout) findViewById(R.id.sign_result_reward_ll);
		rewardText = (TextView) findViewById(R.id.sign_result_reward_tx);
		rewardIcon = (ImageView) findViewById(R.id.sign_result_reward_img);
		signDaysText = (TextView) findViewById(R.id.sign_result_days_tx);
		prizeImage = (ImageView) findViewById(R.id.sign_result_prize_img);
		findViewById(R.id.sign_result_ok_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
