package cn.pelderix.meetoftuhao.module.base.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

/**
 * 带左右操作区的顶部栏（布局 yh_top_main_view，页面里 include 进来）：左侧返回区、居中标题，
 * 右侧区里有图标按钮、筛选图标和"完成"文字。各部分默认隐藏，页面自己决定显示哪些并设置点击。
 */
public class TopBarView {

	public Context context;
	public View rootView;
	public LinearLayout leftLayout;
	public ImageView backImage;
	public TextView titleText;
	public LinearLayout rightLayout;
	public ImageView rightImage;
	public ImageView filterImage;
	public TextView finishText;

	public TopBarView(Context context, View rootView) {
		this.context = context;
		this.rootView = rootView;
		leftLayout = (LinearLayout) rootView.findViewById(R.id.top_main_left_ll);
		backImage = (ImageView) rootView.findViewById(R.id.top_main_back_img);
		titleText = (TextView) rootView.findViewById(R.id.top_main_title_tx);
		rightLayout = (LinearLayout) rootView.findViewById(R.id.top_main_right_ll);
		rightImage = (ImageView) rootView.findViewById(R.id.top_main_right_img);
		filterImage = (ImageView) rootView.findViewById(R.id.top_main_cratedate_img);
		finishText = (TextView) rootView.findViewById(R.id.top_main_finish_tx);
	}
}
