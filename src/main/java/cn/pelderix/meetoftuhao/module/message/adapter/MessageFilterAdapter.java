/*
 * Filters and rewrites chat messages before the inherited list adapter handles them. Every add
 * goes through addMessage, which drops messages whose extra JSON marks them with either of two
 * listed extratype values. bindView replaces the text of marked messages from one fixed sender,
 * for users who are not actual VIPs, before the base class draws them.
 */
package cn.pelderix.meetoftuhao.module.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import cn.pelderix.meetoftuhao.utils.MessageRelationHelper;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFilterAdapter extends MessageListAdapter {
	
	@Override
	public void add(Object item) {
		// Routes the generic add through the filter; the cast throws ClassCastException if
		// anything other than a UIMessage is passed.
		addMessage((UIMessage) item);
	}

	public MessageFilterAdapter(Context context) {
		super(context);
	}

	public void addMessage(UIMessage item) {
		String extra = MessageRelationHelper.getExtraFromContent(item
				.getMessage());
		if (isHiddenMessage(extra)) {
			return;
		}
		super.add(item);
	}

	/**
	 * 过滤掉一些特殊的消息
	 */
	private boolean isHiddenMessage(String extra) {
		// A missing or empty extra means an ordinary message, which is kept.
		if (TextUtils.isEmpty(extra)) {
			return false;
		}
		try {
			JSONObject extraJsonObject = new JSONObject(extra);
			// isNull covers both an absent key and a JSON null before the string compare.
			if (!extraJsonObject.isNull("extratype")) {
				String object = extraJsonObject.optString("extratype");
				if (TextUtils.equals(object, "inputting_message")
						|| TextUtils.equals(object, "input_recall_message")) {
					return true;
				}
			}
		} catch (JSONException e) {
			// Malformed extra JSON is logged and the message is kept, because control falls
			// through to false.
			e.printStackTrace();
		}
		return false;
	}
	
	@Override
	protected void bindView(View v, int position, UIMessage data) {
	    // Only text messages from this one sender id are rewritten, and only when
	    // MyApplication.isActualVip() is false and the text contains the marker.
	    if(TextUtils.equals(data.getSenderUserId(), "KEFU150209336827696") && !MyApplication.isActualVip()){
			MessageContent content = data.getContent();
			if(content instanceof TextMessage){
				TextMessage textMessage = (TextMessage) content;
				String messageText = textMessage.getContent();
				if(!TextUtils.isEmpty(messageText) && messageText.contains("#常见问题#")){
					messageText = "您好，很高兴为您服务，请问有什么可以帮您的？\n" +
							"\n" +
							"如需转接人工客服，请点击输入框左侧按钮（客服工作时间：工作日10:00-17:00）";
					// setContent changes the message object itself, so the replacement stays on
					// that message rather than only on this row.
					textMessage.setContent(messageText);
				}
			}
		}
	    super.bindView(v, position, data);
	}
}
