/*
 * Shows a full-screen list of four fixed time-of-day labels and reports the tapped one to an
 * OnItemSelectListener. The constructor inflates the dialog layout and stretches the window.
 * initList then builds the label list and attaches TimeAdapter, which gives each row a click
 * handler that dismisses the dialog and fires the callback. A listener must be set with
 * setListener before any row is tapped, because the handler calls it directly.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

import java.util.ArrayList;
import java.util.List;

public class CreateDateTimeDialog extends Dialog {
	private LayoutInflater inflater;
	private View contentView;
	
	private ListView listView;
	private List<String> items;
	/**
	 * Receives the tapped label and an index one below the row position (see the click handler in
	 * getView).
	 */
	public OnItemSelectListener listener;
	
	private Window window = null;
	
	public interface OnItemSelectListener {
		public void onSelected(String item,Integer index);
	}
	
	public void setListener(OnItemSelectListener listener) {
		this.listener = listener;
	}
	
	public CreateDateTimeDialog(Context context, int theme) {
		super(context, theme);
		setCanceledOnTouchOutside(false);
		inflater = LayoutInflater.from(context);
		contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.yh_date_createdate_time, null);
		setContentView(contentView);
		window = getWindow();
		// Both dimensions are MATCH_PARENT, so the dialog covers the screen instead of wrapping
		// its content.
		window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		initList();
	}

	void initList() {
		listView = (ListView) findViewById(R.id.date_createdate_time_item_listview);
		items = new ArrayList<String>();
		items.add("时间随意");
		items.add("上午");
		items.add("下午");
		items.add("晚上");
		TimeAdapter adapter = new TimeAdapter();
		listView.setAdapter(adapter);
	}
	
	class TimeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int i) {
			return items.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled. A new row is inflated and its child views cached in a ViewHolder
			// only when convertView is null; otherwise the cached holder is read back from the
			// tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.yh_date_createdate_time_item, null);
				holder = new ViewHolder();
				holder.timeText = (TextView) convertView.findViewById(R.id.createdate_item_time_tx);
				holder.container = (LinearLayout) convertView.findViewById(R.id.createdate_item_time_ly);
				holder.topText = (TextView) convertView.findViewById(R.id.createdate_item_top_tx);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.timeText.setText(items.get(position));
			
			// The first row hides its top text view and every other row shows it. Visibility is
			// set on every bind because a recycled row may still carry the state of another
			// position.
			if(position == 0){
				holder.topText.setVisibility(View.GONE);
			}else{
				holder.topText.setVisibility(View.VISIBLE);
			}
			
			// A fresh click listener is set on each bind so it captures the current position, not
			// the position a recycled row had before.
			holder.container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					// The reported index is position minus one: the first row reports -1, the
					// second 0 and the fourth 2. The dialog is dismissed before the callback runs.
					listener.onSelected(items.get(position),position - 1);
				}
			});
			
			return convertView;
		}
		
		public class ViewHolder {
			public TextView timeText;
			public TextView topText;
			public LinearLayout container;
		}
	}
}
