/*
 * Feeds a list with PhoneBillName entries as an endless, repeating sequence. The reported count is
 * Integer.MAX_VALUE, and getView maps every position back onto the real list by modulo. Rows are
 * recycled through a holder stored in the view tag, and each row shows the name in square brackets
 * above its content.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.PhoneBillName;

import java.util.List;

public class BillNameAdapter extends BaseAdapter {

	private Context context;
	private List<PhoneBillName> billNames;
	private Handler handler;

	public BillNameAdapter(Context context, List<PhoneBillName> billNames, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.billNames = billNames;
	}

	@Override
	public int getCount() {
		// The huge count lets the list keep scrolling; positions past the real size wrap around in
		// getView.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BillNameViewHolder holder = null;
		
		if(convertView == null){
			holder = new BillNameViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.bill_name_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.bill_name_item_name_tx);
			holder.contentView = (TextView) convertView.findViewById(R.id.bill_name_item_content_tx);
			convertView.setTag(holder);
		}else{
			holder = (BillNameViewHolder) convertView.getTag();
		}
		
		// 列表无限循环，按实际条数取模
		int trueIndex = position % this.billNames.size();
		// Example: with 3 names, position 7 gives 7 % 3 = 1, so the second entry is shown again.
		final PhoneBillName b = billNames.get(trueIndex);
		holder.nameView.setText("[" + b.getName() + "]");
		holder.contentView.setText(b.getContent());
		
		return convertView;
	}

	class BillNameViewHolder {
		private TextView nameView;
		private TextView contentView;
	}
}
