package cn.pelderix.meetoftuhao.module.market.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

import java.util.List;

/**
 * 礼物分类下拉列表：one title a row; tapping a row posts 443 with the row position in arg1.
 */
public class GiftAdapter extends BaseAdapter {
	private Context context;
	private Handler handler;
	private List<String> titles;

	public GiftAdapter(Context context, Handler handler, List<String> titles) {
		this.context = context;
		this.handler = handler;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		return titles == null ? 0 : titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_market_pop_item, null);
		}
		TextView titleText = (TextView) convertView.findViewById(R.id.market_pop_item_tx);
		titleText.setText(titles.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(443, position, 0).sendToTarget();
			}
		});
		return convertView;
	}
}
