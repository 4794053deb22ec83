package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;

/**
 * 类说明 ：婚恋状态
 */
public class MaritalStatusDialog extends Dialog{
	private View contentView = null;
	private Window window = null;
	
	private LinearLayout unmarriedLayout;//单身
	private LinearLayout loveLayout;//恋爱
	private LinearLayout marriedLayout;//已婚
	private LinearLayout divorceLayout;//离异
	private LinearLayout secretLayout;//保密
	
	private OnMaritalStatusListener listener;
	
	/**
	 * Callback receives the label shown and its 1-based code: 单身 1, 恋爱 2, 已婚 3, 离异 4, 保密 5.
	 */
	public interface OnMaritalStatusListener{
		public void onSelected(String marital,int position);
	}
	
	public MaritalStatusDialog(Context context,int style) {
		super(context, style);
		setCanceledOnTouchOutside(true);
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_user_personaldetail_maritalstatusdialog, null);
		setContentView(contentView);
		window = this.getWindow();
		// The size has to be set on the window because the root was inflated with a null parent,
		// which drops its own layout params.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Must run before the click handlers below are attached, or the layout fields are still
		// null.
		initViews();

		unmarriedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setListener must be called before the dialog is shown; a tap with no listener
				// throws NullPointerException.
				listener.onSelected("单身", 1);
				dismiss();
			}
		});

		loveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSelected("恋爱", 2);
				dismiss();
			}
		});
		
		marriedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSelected("已婚", 3);
				dismiss();
			}
		});

		divorceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSelected("离异", 4);
				dismiss();
			}
		});

		secretLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSelected("保密", 5);
				dismiss();
			}
		});
	}
	
	/**
	 * Looks the views up in the dialog's content, so it only works after setContentView.
	 */
	void initViews(){
		unmarriedLayout=(LinearLayout)findViewById(R.id.personaldetail_editor_maritalstatusdialog_unmarried_ll);
		loveLayout=(LinearLayout)findViewById(R.id.personaldetail_editor_maritalstatusdialog_love_ll);
		marriedLayout=(LinearLayout)findViewById(R.id.personaldetail_editor_maritalstatusdialog_married_ll);
		divorceLayout=(LinearLayout)findViewById(R.id.personaldetail_editor_maritalstatusdialog_divorce_ll);
		secretLayout=(LinearLayout)findViewById(R.id.personaldetail_editor_maritalstatusdialog_secret_ll);
	}
	
	public void setListener(OnMaritalStatusListener listener){
		this.listener=listener;
	}
}
