/*
 * Adapter that builds one row per privilege in a list. Each row shows an icon loaded by Fresco
 * from the full URL, a title, and one TextView for each content line, with optional red
 * highlighting. Rows are recycled through a ViewHolder kept in the view's tag. A bottom line is
 * shown only under the last row.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Privileges;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/** 特权列表 */
public class PrivilegesAdapter extends BaseAdapter{
	
	private Context context;
	private List<Privileges> privileges;
	private Handler handler;
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public Object getItem(int position) {
		return privileges.get(position);
	}
	
	@Override
	public int getCount() {
		return privileges.size();
	}
	
	public PrivilegesAdapter(Context context, List<Privileges> privileges, Handler handler) {
		this.handler = handler;
		this.context = context;
		this.privileges = privileges;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// A recycled view already holds its ViewHolder in its tag, so only a new view is inflated
		// and searched for its children.
		ViewHolder holder = null;
		if(view == null){
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.vip_privileges_item, null);
			holder.title = (TextView) view.findViewById(R.id.vip_privileges_title_tx);
			holder.icon = (SimpleDraweeView) view.findViewById(R.id.vip_privileges_icon_img);
			holder.content = (LinearLayout) view.findViewById(R.id.vip_privileges_content_ll);
			holder.bottomLine = view.findViewById(R.id.vip_privileges_bottom_line);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		Privileges privilege = privileges.get(position);
		Uri uri = Uri.parse(ImageUrlUtils.getFullUrl(privilege.getIconUrl()));
		holder.icon.setImageURI(uri);
		holder.title.setText(privilege.getTitle());
		// A recycled row still holds the previous item's lines. Without clearing them, the new
		// lines would be appended after the old ones.
		holder.content.removeAllViews();
		addTextLines(privilege.getContents(), holder.content);
		// The line shows only on the last row. For example, with 3 items, position 2 gives 3 > 3
		// as false, so the line is visible, while positions 0 and 1 hide it.
		if(privileges.size() > position + 1){
			holder.bottomLine.setVisibility(View.GONE);
		} else {
			holder.bottomLine.setVisibility(View.VISIBLE);
		}
		return view;
	}
	
	class ViewHolder {
		private SimpleDraweeView icon;
		private TextView title;
		private LinearLayout content;
		private View bottomLine;
	}
	
	/**
	 * 添加文字行
	 * @param textLines 文字行
	 * @param root 容器
	 */
	private void addTextLines(List<String> textLines, ViewGroup root){
		for(int i = 0; i < textLines.size(); i++){
			String text = textLines.get(i);
			SpannableString spannableString = new SpannableString(text);
			int start = text.indexOf(""), end = text.indexOf("");
			// Highlighting requires both searches to succeed. Otherwise the line keeps its plain
			// colour.
			if(start != -1 && end != -1){ // 包含指定高亮的文字
				int color = 0xFFFF0000;
				ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);//高亮
				spannableString.setSpan(colorSpan, start + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			TextView child = new TextView(context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(layoutParams);
			child.setTextColor(Color.parseColor(""));
			child.setTextSize(13);
			child.setText(spannableString);
			root.addView(child);
			if(i == textLines.size() - 1){ // 最后一行
				ImageUrlUtils.setMargins(child, 0, 0, 0, 28);
			} else {
				ImageUrlUtils.setMargins(child, 0, 0, 0, 10);
			}
		}
	}
	
}
