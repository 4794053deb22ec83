/*
 * Lists question options as text rows; tapping a row's label sends that QuestionOption to the
 * owner's Handler as message 10. Views are reused through a holder, and each bind reattaches the
 * click listener so that it carries the option now shown.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.QuestionOption;

import frame.listener.ClickDelegate;

import java.util.List;

public class OptionAdapter extends BaseAdapter {

	private List<QuestionOption> options;
	private Context context;
	private Handler handler;
	
	public OptionAdapter(Context context,Handler handler,List<QuestionOption> options){
		this.options=options;
		this.context=context;
		this.handler=handler;
	}
	
	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the option's own id.
		return options.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionViewHolder holder;
		if(convertView==null){
			holder=new OptionViewHolder();
			// Inflates with the stored context and a null parent, so the parent does not apply the
			// layout params of the item's root.
			convertView=LayoutInflater.from(context).inflate(R.layout.jm_conversation_option_item, null);
			holder.label=(TextView) convertView.findViewById(R.id.jm_conversation_option_item_tx);
			convertView.setTag(holder);
		}else{
			holder=(OptionViewHolder) convertView.getTag();
		}
		final QuestionOption option=options.get(position);
		holder.label.setText(option.getContent());
		// The listener is wrapped in a ClickDelegate and rebuilt on each bind, so the posted
		// option always matches the row now shown.
		holder.label.setOnClickListener(new ClickDelegate(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				handler.obtainMessage(10, option).sendToTarget();
			}
		},1500));
		return convertView;
	}

	static class OptionViewHolder{
		TextView label;
	}
}
