/*
 * Builds a list dialog at runtime from parallel arrays of labels and values: one 48dp row per
 * pair, with 1dp divider views between rows. Tapping a row passes that row's label and its
 * matching value, not its position, to the OnTypeItemSelectedListener, then dismisses. Unlike the
 * other dialogs here, a touch outside cancels it, and its height wraps the content.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.MyApplication;

public class TypeListDialog extends Dialog {
	private View view;
	private Window window = null;
	private LinearLayout listLayout;
	private OnTypeItemSelectedListener listener;
	
	/**
	 * items[i] is the label shown on row i, and values[i] is the number reported for that row.
	 */
	public String []items;
	public int []values;

	public interface OnTypeItemSelectedListener {
		public void onSelected(String type, int index);
	}

	public void setListener(OnTypeItemSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 设置item
	 * @param items
	 */
	public TypeListDialog(Context context, int theme, String []items, int []vaules) {
		super(context, theme);
		this.items=items;
		this.values=vaules;
		setCanceledOnTouchOutside(true);
		view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_datalist_typedialog, null);
		setContentView(view);
		window = getWindow();
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initItems();
	}

	void initItems() {
		// Looked up through the dialog, which works because setContentView has already run.
		listLayout = (LinearLayout) findViewById(R.id.date_typedialog_ll);
		int count;
		// The row count is the length of the shorter array, so both indexes stay in range. For
		// example, 4 labels with 3 values give 3 rows, and the fourth label is never shown.
		if(items.length<=values.length){
			count=items.length;
		}else{
			count=values.length;
		}
		for (int i = 0; i < count; i++) {
			// Copied into a final local so each click listener captures its own row's index.
			final int index = i;
			LinearLayout itemLy = new LinearLayout(getContext());
			itemLy.setGravity(Gravity.CENTER);
			TextView valueText = new TextView(getContext());
			valueText.setText(items[index]);
			valueText.setTextColor(Color.parseColor("#3c3c3c"));
			valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			itemLy.addView(valueText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// Row height comes from MyApplication.phoneInfo.dpToPx(48), so it is given in device
			// pixels.
			listLayout.addView(itemLy, new LayoutParams(
					LayoutParams.MATCH_PARENT, MyApplication.phoneInfo.dpToPx(48)));
			
			// Dividers go only between rows: 3 rows get 2 dividers, and a single row gets none.
			if(index < count - 1){
				View lineView = new View(getContext());
				lineView.setBackgroundColor(Color.parseColor("#e7e6e8"));
				listLayout.addView(lineView, new LayoutParams(
						LayoutParams.MATCH_PARENT, MyApplication.phoneInfo.dpToPx(1)));
			}

			itemLy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback runs before dismiss. For example, tapping the second row
					// reports items[1] together with values[1].
					listener.onSelected(items[index],values[index]);
					dismiss();
				}
			});
		}
	}

}
