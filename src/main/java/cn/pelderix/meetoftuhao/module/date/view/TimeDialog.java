/*
 * Shows a full-screen list of time strings that an outside touch cannot close. Tapping a row
 * dismisses the dialog and then passes that row's string and position to the TimeSelectListener,
 * which must be set first. Only the first row hides its top text; every later row shows it.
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

public class TimeDialog extends Dialog {
	private Window window = null;
	private LayoutInflater inflater;
	private View contentView;
	private ArrayList<String> times;
	private ListView timeList;
	public TimeSelectListener listener;

	public TimeDialog(Context context, int theme, ArrayList<String> times) {
		super(context, theme);
		this.times = times;
		this.setCanceledOnTouchOutside(false);
		inflater = LayoutInflater.from(context);
		contentView = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.yh_date_createdate_date, null);
		setContentView(contentView);
		window = getWindow();
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		initViews();
	}

	public void setListener(TimeSelectListener listener) {
		this.listener = listener;
	}

	public interface TimeSelectListener {
		void onTimeSelected(String time, Integer position);
	}

	void initViews() {
		// This lookup goes through the dialog, so it only works after setContentView in the
		// constructor, which is why initViews runs last.
		timeList = (ListView) findViewById(R.id.date_createdate_date_listview);
		TimeAdapter adapter = new TimeAdapter();
		timeList.setAdapter(adapter);
	}

	class TimeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return times.size();
		}

		@Override
		public Object getItem(int position) {
			return times.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TimeViewHolder holder;
			if (convertView == null) {
				// Uses the dialog's inflater; recycled rows take their holder from the tag
				// instead.
				convertView = inflater.inflate(
						R.layout.yh_date_createdate_time_item, null);
				holder = new TimeViewHolder();
				holder.timeText = (TextView) convertView
						.findViewById(R.id.createdate_item_time_tx);
				holder.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.createdate_item_time_ly);
				holder.topText = (TextView) convertView
						.findViewById(R.id.createdate_item_top_tx);
				convertView.setTag(holder);
			} else {
				holder = (TimeViewHolder) convertView.getTag();
			}
			holder.timeText.setText(times.get(position));
			// Visibility is set in both branches because a recycled view keeps whatever visibility
			// it had for the row it showed before.
			if (position == 0) {
				holder.topText.setVisibility(View.GONE);
			} else {
				holder.topText.setVisibility(View.VISIBLE);
			}
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the callback runs, and the position is boxed
					// to Integer for the listener.
					dismiss();
					listener.onTimeSelected(times.get(position), position);
				}
			});
			return convertView;
		}

		public class TimeViewHolder {
			public TextView timeText;
			public LinearLayout itemLayout;
			public TextView topText;
		}

	}
}
