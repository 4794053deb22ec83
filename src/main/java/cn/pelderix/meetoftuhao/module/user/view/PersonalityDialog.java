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
 * Offers six temperament labels; each tap reports the label with its code from 1 to 6 and closes
 * the dialog.
 */
public class PersonalityDialog extends Dialog {

	private View contentView = null;
	private Window window = null;
	
	private LinearLayout temperament1Layout;
	private LinearLayout temperament2Layout;
	private LinearLayout temperament3Layout;
	private LinearLayout temperament4Layout;
	private LinearLayout temperament5Layout;
	private LinearLayout temperament6Layout;
	
	private OnPersonalityListener listener;
	
	public interface OnPersonalityListener{
		/**
		 * position is a boxed Integer here, unlike the int in the other dialogs; the handlers
		 * below always pass a non-null value from 1 to 6.
		 */
		public void onSelected(String temperament,Integer position);
	}
	
	public PersonalityDialog(Context context,int style) {
		super(context, style);
		setCanceledOnTouchOutside(true);
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_user_personaldetail_womanpiontdialog, null);
		setContentView(contentView);
		window = this.getWindow();
		// Full width and wrapped height are set here because the inflated root's own layout params
		// are dropped with a null parent.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Must run before the click handlers are attached, or the fields are still null.
		initViews();

		temperament1Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A tap before setListener throws NullPointerException; the listener runs before
				// the dialog is dismissed.
				listener.onSelected("嫩萝莉", 1);
				dismiss();
			}
		});
		
		temperament2Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSelected("成熟女人", 2);
				dismiss();
			}
		});

		temperament3Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSelected("青春靓丽", 3);
				dismiss();
			}
		});

		temperament4Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSelected("阳光女孩", 4);
				dismiss();
			}
		});

		temperament5Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSelected("文艺少女", 5);
				dismiss();
			}
		});

		temperament6Layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onSelected("温柔典雅", 6);
				dismiss();
			}
		});
	}
	
	/**
	 * Every id must exist in the inflated layout; a missing one leaves its field null and the
	 * constructor throws when attaching a handler.
	 */
	void initViews(){
		temperament1Layout=(LinearLayout)findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament1_ll);
		temperament2Layout=(LinearLayout)findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament2_ll);
		temperament3Layout=(LinearLayout)findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament3_ll);
		temperament4Layout=(LinearLayout)findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament4_ll);
		temperament5Layout=(LinearLayout)findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament5_ll);
		temperament6Layout=(LinearLayout)findViewById(R.id.personaldetail_editor_womanpiontdialog_temperament6_ll);
	}
	
	public void setListener(OnPersonalityListener listener){
		this.listener=listener;
	}
}
