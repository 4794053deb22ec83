package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.ReplyMessage;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 应约列表（我发起的约会收到的应约）。每行：应约者头像、昵称、报价、附带礼物和按状态显示的操作按钮。
 * 行内操作以 handler 消息交给页面：34 长按（置顶/屏蔽），35 聊天，41 同意约会，42 确认面基，
 * 43 礼物详情；41、42 的 arg1 为行位置。状态 0 待同意，1 已同意，8 已面基。
 */
public class ReplyAdapter extends BaseAdapter {

	/**
	 * 各行点击共用的 handler；页面暂停或销毁时 release 清掉，之后的点击不再发消息。
	 */
	private static Handler handler;
	private Context context;
	private List<ReplyMessage> replies = new ArrayList<ReplyMessage>();

	public ReplyAdapter(Handler handler, Context context, List<ReplyMessage> replies) {
		ReplyAdapter.handler = handler;
		this.context = context;
		this.replies = replies;
	}

	public void updateData(List<ReplyMessage> replies) {
		this.replies = replies;
		notifyDataSetChanged();
	}

	public static void release() {
		handler = null;
	}

	private static void send(int what, int position, ReplyMessage message) {
		if (handler != null) {
			handler.obtainMessage(what, position, 0, message).sendToTarget();
		}
	}

	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_date_reply_item, null);
			holder = new ViewHolder();
			holder.headImg = (SimpleDraweeView) convertView.findViewById(R.id.reply_item_head_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.reply_item_name_tx);
			holder.priceText = (TextView) convertView.findViewById(R.id.reply_item_price_tx);
			holder.giftText = (TextView) convertView.findViewById(R.id.reply_item_gift_tx);
			holder.chatText = (TextView) convertView.findViewById(R.id.reply_item_chat_tx);
			holder.actionText = (TextView) convertView.findViewById(R.id.reply_item_action_tx);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final ReplyMessage message = replies.get(position);
		User user = message.getUser();
		if (user != null) {
			holder.nameText.setText(user.getNickname());
			holder.headImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(user.getHeadUrl())));
		}
		if (message.getPrice() != null && message.getPrice() > 0) {
			holder.priceText.setVisibility(View.VISIBLE);
			holder.priceText.setText(ImageUrlUtils.formatAmount(message.getPrice()) + "金币");
		} else {
			holder.priceText.setVisibility(View.GONE);
		}
		if (message.getGoods() != null) {
			holder.giftText.setVisibility(View.VISIBLE);
			holder.giftText.setText(message.getGoods().getName());
			holder.giftText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send(43, position, message);
				}
			});
		} else {
			holder.giftText.setVisibility(View.GONE);
		}
		holder.actionText.setOnClickListener(null);
		if (message.getStatus() == 0) {
			holder.actionText.setText("同意约会");
			holder.actionText.setEnabled(true);
			holder.actionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send(41, position, message);
				}
			});
		} else if (message.getStatus() == 1) {
			holder.actionText.setText("确认面基");
			holder.actionText.setEnabled(true);
			holder.actionText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					send(42, position, message);
				}
			});
		} else {
			holder.actionText.setText(message.getStatus() == 8 ? "已面基" : "已结束");
			holder.actionText.setEnabled(false);
		}
		holder.chatText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(35, position, message);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				send(34, position, message);
				return true;
			}
		});
		return convertView;
	}

	static class ViewHolder {
		SimpleDraweeView headImg;
		TextView nameText;
		TextView priceText;
		TextView giftText;
		TextView chatText;
		TextView actionText;
	}
}
