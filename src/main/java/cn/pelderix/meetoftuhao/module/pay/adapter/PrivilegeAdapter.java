/*
 * Shows a list of Privileges, each as an icon loaded from its URL into a Fresco SimpleDraweeView
 * beside its content text. Rows are reused: a new row is inflated only when the list offers no
 * view to recycle. Its holder is kept in the tag, so later binds skip the view lookups.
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
import cn.pelderix.meetoftuhao.bean.Privileges;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class PrivilegeAdapter extends BaseAdapter {

	private Handler handler;
	private Context context;
	private List<Privileges> privileges;

	public PrivilegeAdapter(Context context, List<Privileges> privileges, Handler handler) {
		this.privileges = privileges;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public int getCount() {
		return this.privileges.size();
	}

	@Override
	public Object getItem(int i) {
		return this.privileges.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PrivilegeViewHolder holder = null;
		View inFlaterView = null;

		if (convertView == null) {
			holder = new PrivilegeViewHolder();
			inFlaterView = LayoutInflater.from(this.context).inflate(R.layout.yh_pay_finance_recharge_stamp_privilege_item, null);
			holder.iconView = (SimpleDraweeView) inFlaterView.findViewById(R.id.finance_recharge_stamp_privilege_item_iv);
			holder.contentView = (TextView) inFlaterView.findViewById(R.id.finance_recharge_stamp_privilege_item_content_tv);
			inFlaterView.setTag(holder);
		} else {
			holder = (PrivilegeViewHolder) convertView.getTag();
			// A recycled row is returned after rebinding, keeping the holder it already carries.
			inFlaterView = convertView;
		}

		Privileges p = this.privileges.get(position);
		// setImageURI takes the URL string and Fresco loads the icon; a recycled row's previous
		// image is replaced on each bind.
		holder.iconView.setImageURI(p.getIconUrl());
		holder.contentView.setText(p.getContent());
		return inFlaterView;
	}

	private class PrivilegeViewHolder {
		public SimpleDraweeView iconView;
		public TextView contentView;
	}
}
