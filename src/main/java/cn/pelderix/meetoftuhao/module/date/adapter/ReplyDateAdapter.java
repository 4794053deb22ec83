package cn.pelderix.meetoftuhao.module.date.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.Appointment;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import com.facebook.drawee.view.SimpleDraweeView;

import frame.base.PageAdapter;
import frame.base.bean.PageList;

/**
 * 我的约会（我应约的约会）列表。每行：发起人头像、约会主题、时间、地点、我的报价和状态。
 * 行内操作以 handler 消息交给页面，obj 为该行：33 看发起人主页，35 看约会详情，50 长按删除，
 * 37 取消应约（待同意时），10 确认已面基、11 未面基（发起人已同意时），51 评价（已面基未评价时）。
 * 状态：0 待同意，1 已同意，3 已面基，5 已取消，7 已退款，9 未面基。
 */
public class ReplyDateAdapter extends PageAdapter<Appointment> {

	/** 与页面共用的列表，删除一行时页面直接从这里移除 */
	public PageList<Appointment> dataList;
	private Handler handler;

	public ReplyDateAdapter(Handler handler, Context context, PageList<Appointment> dataList) {
		super(context, dataList);
		this.handler = handler;
		this.dataList = dataList;
	}

	@Override
	public String getCacheName() {
		return null;
	}

	@Override
	public String getItemKey(Appointment item) {
		return item.getId();
	}

	@Override
	public String getSectionName() {
		return "0";
	}

	static String statusText(Appointment item) {
		switch (item.getStatus()) {
			case 0:
				return "等待对方同意";
			case 1:
				return "对方已同意";
			case 3:
				return item.getRateState() == 1 ? "已评价" : "已面基";
			case 5:
				return "已取消";
			case 7:
				return "已退款";
			case 9:
				return "未面基";
			default:
				return "";
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.yh_date_replydate_item, null);
			holder = new ViewHolder();
			holder.headImg = (SimpleDraweeView) convertView.findViewById(R.id.replydate_item_head_img);
			holder.themeText = (TextView) convertView.findViewById(R.id.replydate_item_theme_tx);
			holder.timeText = (TextView) convertView.findViewById(R.id.replydate_item_time_tx);
			holder.addressText = (TextView) convertView.findViewById(R.id.replydate_item_address_tx);
			holder.amountText = (TextView) convertView.findViewById(R.id.replydate_item_amount_tx);
			holder.statusText = (TextView) convertView.findViewById(R.id.replydate_item_status_tx);
			holder.firstBtn = (TextView) convertView.findViewById(R.id.replydate_item_first_btn);
			holder.secondBtn = (TextView) convertView.findViewById(R.id.replydate_item_second_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Appointment item = getPageItem(position);
		AppointmentMessage date = item.getDate();
		if (date != null) {
			holder.themeText.setText(date.getTheme());
			holder.timeText.setText(date.getDateTime());
			holder.addressText.setText(date.getAddress());
			if (date.getUser() != null) {
				holder.headImg.setImageURI(Uri.parse(ImageUrlUtils.getFullUrl(date.getUser().getHeadUrl())));
			}
		}
		holder.amountText.setText(item.getAmount() > 0 ? ImageUrlUtils.formatAmount(item.getAmount()) + "金币" : "免费");
		holder.statusText.setText(statusText(item));

		holder.firstBtn.setVisibility(View.GONE);
		holder.secondBtn.setVisibility(View.GONE);
		if (item.getStatus() == 0) {
			bindButton(holder.firstBtn, "取消应约", 37, item);
		} else if (item.getStatus() == 1) {
			bindButton(holder.firstBtn, "已面基", 10, item);
			bindButton(holder.secondBtn, "未面基", 11, item);
		} else if (item.getStatus() == 3 && item.getRateState() == 0) {
			bindButton(holder.firstBtn, "评价", 51, item);
		}
		holder.headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(33, item).sendToTarget();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(35, item).sendToTarget();
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				handler.obtainMessage(50, item).sendToTarget();
				return true;
			}
		});
		return convertView;
	}

	private void bindButton(TextView button, String text, final int what, final Appointment item) {
		button.setVisibility(View.VISIBLE);
		button.setText(text);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.obtainMessage(what, item).sendToTarget();
			}
		});
	}

	static class ViewHolder {
		SimpleDraweeView headImg;
		TextView themeText;
		TextView timeText;
		TextView addressText;
		TextView amountText;
		TextView statusText;
		TextView firstBtn;
		TextView secondBtn;
	}
}
