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
 * 类说明 ：性别
 */
public class SexDialog extends Dialog{

	private View contentView;
	private Window window = null;
	
	private LinearLayout manLayout;
	private LinearLayout womanLayout;
	
	private OnSexListener listener;
	
	public interface OnSexListener{
		/**
		 * Only the label is reported, never a code: exactly "男" or "女".
		 */
		public void onSelected(String sex);
	}
	
	public SexDialog(Context context,int style) {
		super(context, style);
		setCanceledOnTouchOutside(true);
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_user_personaldetail_sexdialog, null);
		setContentView(contentView);
		window = this.getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Must run before the handlers are attached.
		initViews();

		manLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Throws NullPointerException if no listener was set; the callback runs before
				// dismiss.
				listener.onSelected("男");
				dismiss();
			}
		});

		womanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSelected("女");
				dismiss();
			}
		});
	}
	
	
	void initViews(){
		manLayout=(LinearLayout)findViewById(R.id.personaldetail_editor_sexdialog_manll);
		womanLayout=(LinearLayout)findViewById(R.id.personaldetail_editor_sexdialog_womanll);
	}
	
	public void setListener(OnSexListener listener){
		this.listener=listener;
	}
}
