/*
 * Offers six temperament choices as tappable rows. Each row sends a fixed name and id to the
 * TemperamentTypeListener and closes the dialog. The ids run from 7 to 12 in row order. The
 * listener must be set with setTemperamentListener before any row is tapped.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.pelderix.meetoftuhao.R;

/**
 *@see 男人气质对话框
 *
 */
public class TemperamentDialog extends Dialog {

	private View rootView;
	private LinearLayout temperament1Layout, temperament2Layout,
			temperament3Layout, temperament4Layout, temperament5Layout, temperament6Layout;
	private TemperamentTypeListener listener;
	private Window window = null;
	
	public TemperamentDialog(Context context,
			int themeResId) {
		super(context, themeResId);
		// 设置点击dialog之外的地方取消dialog
		this.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.yh_user_personaldetail_manpiontdialog, null);
		//设定对话框的内容视图
		setContentView(rootView);
		window=getWindow();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
		window.setLayout(-1, -2);
		initViews();
		temperament1Layout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				// Row one sends id 7; each later row adds one, up to 12 for row six, and each name
				// is tied to its id only here.
				listener.onTemperamentSelected("小正太",7);
				dismiss();
			}
		});
		temperament2Layout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				listener.onTemperamentSelected("成熟大叔",8);
				dismiss();
			}
		});
		temperament3Layout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				listener.onTemperamentSelected("帅气少年",9);
				dismiss();
			}
		});
		temperament4Layout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				listener.onTemperamentSelected("时尚潮男",10);
				dismiss();
			}
		});
		temperament5Layout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				listener.onTemperamentSelected("忧郁少年",11);
				dismiss();
			}
		});
		temperament6Layout.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				listener.onTemperamentSelected("阳光男孩",12);
				dismiss();
			}
		});
	}
	
	/**
	 * Looks up the six rows in the dialog's content view; the constructor calls this before
	 * attaching the click handlers, which need these fields.
	 */
	void initViews() {
		temperament1Layout=(LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament1_ll);
		temperament2Layout=(LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament2_ll);
		temperament3Layout=(LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament3_ll);
		temperament4Layout=(LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament4_ll);
		temperament5Layout=(LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament5_ll);
		temperament6Layout=(LinearLayout) findViewById(R.id.personaldetail_editor_manpiontdialog_temperament6_ll);
	}
	
	
	public interface TemperamentTypeListener {
		/**
		 * Receives one of the fixed pairs above; the ids passed here are 7 to 12.
		 */
		void onTemperamentSelected(String name,Integer id);
	}
	
	public void setTemperamentListener(TemperamentTypeListener listener) {
		this.listener = listener;
	}

}
