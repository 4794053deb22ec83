/*
 * Asks for height and weight in two text fields. Cancel and confirm both first try to hide the
 * soft keyboard, ignore any failure, and then close the dialog. Confirm also sends both field
 * texts, as typed and unparsed, to the HeightWeightListener.
 */
package cn.pelderix.meetoftuhao.module.user.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.R;

/**
 *@see 身高体重对话框
 *
 */
public class HeightWeightDialog extends Dialog {

	private View rootView;
	/**
	 * Public, so code outside the dialog can set or read the fields directly.
	 */
	public EditText heightEdit, weightEdit;
	private Button cancelButton, confirmButton;
	private HeightWeightListener listener;
	private Window window = null;
	private Context	context;

	public HeightWeightDialog(final Context context, int themeResId) {
		super(context, themeResId);
		this.setCanceledOnTouchOutside(true);
		this.context=context;
		LayoutInflater inflater = (LayoutInflater)context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.yh_user_personaldetail_heightweightdialog, null);
		setContentView(rootView);
		window=getWindow();
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
		window.setLayout(-1, -2);
		initViews();
		cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				try {
					// Both fields share the dialog's window, so hiding by heightEdit's token
					// closes the keyboard whichever field had focus.
					InputMethodManager imm=(InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(heightEdit.getWindowToken(), 0);
				} catch (Exception e) {

				}
				dismiss();
			}
		});
		confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				try {
					InputMethodManager imm=(InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(heightEdit.getWindowToken(), 0);
				} catch (Exception e) {

				}
				// Empty fields arrive as "". The listener must be set before confirm is pressed.
				listener.onHeightWeightConfirmed(heightEdit.getText().toString(), weightEdit.getText().toString());
				dismiss();
			}
		});
	}
	
	void initViews() {
		heightEdit=(EditText) findViewById(R.id.personaldetail_heightdialog_edt);
		weightEdit=(EditText) findViewById(R.id.personaldetail_weightdialog_edt);
		cancelButton = (Button) findViewById(R.id.personaldetail_heightweightdialog_cancel_btn);
		confirmButton = (Button) findViewById(R.id.personaldetail_heightweightdialog_true_btn);
	}

	public void setHeightWeightListener(HeightWeightListener listener){
		this.listener=listener;
	}
	
	public interface HeightWeightListener{
		void onHeightWeightConfirmed(String height,String Weight);
	}
}
