package cn.pelderix.meetoftuhao.module.base.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 通用顶部标题栏（布局 yh_top_title_bar，页面里以 yh_top 引入）：左侧返回按钮和居中的标题。
 * The screen sets the back button's click itself.
 */
public class TitleBar {

	public Context context;
	public View rootView;
	public ImageView backView;
	public TextView titleText;

	public TitleBar(Context context, View rootView) {
		this.context = context;
		this.rootView = rootView;
		backView = (ImageView) rootView.findViewById(R.id.yh_top_back_img);
		titleText = (TextView) rootView.findViewById(R.id.yh_top_title_tx);
	}

	/**
	 * 设置返回图标和标题
	 */
	public void setBackAndTitle(int backIconRes, String title) {
		backView.setImageResource(backIconRes);
		backView.setVisibility(View.VISIBLE);
		titleText.setText(title);
	}
}
