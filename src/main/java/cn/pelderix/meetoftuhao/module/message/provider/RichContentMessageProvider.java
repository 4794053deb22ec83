/*
 * Renders a rich-content chat message as one of five card layouts, chosen by the "extratype" value
 * in the message's JSON extra. newView inflates one layout holding all five cards and caches their
 * child views in a holder stored as the view's tag. bindContent reads that holder back, so it only
 * works on views made by newView. getExtraType turns the parsed extra into a case number, and the
 * matching switch branch shows one card and fills it from the message and the JSON. A tap opens
 * the message URL in a web-view activity, and the list summary is a fixed string resource.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.callback.CallbackHolder;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongContext;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.RichContentMessage;

import org.json.JSONException;
import org.json.JSONObject;

@ProviderTag(
        messageContent = RichContentMessage.class,
        showReadState = true)
public class RichContentMessageProvider extends IContainerItemProvider.MessageProvider<RichContentMessage> {
    /**
     * Holds the child views of the five cards in one inflated layout: the date invite, voice call,
     * chess, bookstore and plain rich cards. Every card is present in every row, and binding only
     * toggles which one is visible.
     */
    private static class RichContentViewHolder {
        TextView dateTitle;
        AsyncImageView dateImage;
        RatingBar dateRating;
        TextView dateEnd;
        TextView dateCondition;
        ImageView dateLogo;
        TextView dateTips;
        RelativeLayout dateLayout;

        TextView voiceDialBackTv;
        RelativeLayout voiceCallLayout;

        AsyncImageView chessHead;
        TextView chessTitle;
        TextView chessContent;
        AsyncImageView chessImage;
        RelativeLayout chessLayout;

        TextView bookstoreTitle;
        TextView bookstoreContent;
        LinearLayout bookstoreButton;
        RelativeLayout bookstoreLayout;

        TextView richTitle;
        TextView richContent;
        AsyncImageView richImage;
        RelativeLayout richLayout;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflates with a null parent, so the row is not attached here; the list adapter attaches
        // it later.
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_rich_content_message_copy, null);
        RichContentViewHolder holder = new RichContentViewHolder();
        holder.dateTitle = (TextView) view.findViewById(R.id.rc_item_rich_content_date_title_tv);
        holder.dateImage = (AsyncImageView) view.findViewById(R.id.rc_item_rich_date_content_image_iv);
        holder.dateRating = (RatingBar) view.findViewById(R.id.rc_item_rich_content_date_rating_bar);
        holder.dateEnd = (TextView) view.findViewById(R.id.rc_item_rich_content_date_end_tv);
        holder.dateCondition = (TextView) view.findViewById(R.id.rc_item_rich_content_date_condition_tv);
        holder.dateLogo = (ImageView) view.findViewById(R.id.rc_item_rich_content_date_logo_iv);
        holder.dateTips = (TextView) view.findViewById(R.id.rc_item_rich_content_date_tips_tv);
        holder.dateLayout = (RelativeLayout) view.findViewById(R.id.rc_item_rich_content_date_layout);

        holder.voiceDialBackTv = (TextView) view.findViewById(R.id.rc_item_rich_content_voice_call_dial_back_tv);
        holder.voiceCallLayout = (RelativeLayout) view.findViewById(R.id.rc_item_rich_content_voice_call_layout);

        holder.chessHead = (AsyncImageView) view.findViewById(R.id.rc_item_rich_content_chess_head_iv);
        holder.chessTitle = (TextView) view.findViewById(R.id.rc_item_rich_content_chess_title_tv);
        holder.chessContent = (TextView) view.findViewById(R.id.rc_item_rich_content_chess_content_tv);
        holder.chessImage = (AsyncImageView) view.findViewById(R.id.rc_item_rich_chess_content_image_iv);
        holder.chessLayout = (RelativeLayout) view.findViewById(R.id.rc_item_rich_content_chess_layout);

        holder.bookstoreTitle = (TextView) view.findViewById(R.id.rc_item_rich_content_bookstore_title_tv);
        holder.bookstoreContent = (TextView) view.findViewById(R.id.rc_item_rich_content_bookstore_content_tv);
        holder.bookstoreButton = (LinearLayout) view.findViewById(R.id.rc_item_rich_content_bookstore_btn);
        holder.bookstoreLayout = (RelativeLayout) view.findViewById(R.id.rc_item_rich_content_bookstore_layout);

        holder.richTitle = (TextView) view.findViewById(R.id.rc_title);
        holder.richContent = (TextView) view.findViewById(R.id.rc_content);
        holder.richImage = (AsyncImageView) view.findViewById(R.id.rc_img);
        holder.richLayout = (RelativeLayout) view.findViewById(R.id.rc_layout);

        // Storing the holder in the tag lets bindContent reach every card's views without
        // repeating the findViewById lookups on each bind.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, final int position, RichContentMessage content, final UIMessage message) {
        bindContent(view, position, content, message);
    }

    @Override
    public Spannable getContentSummary(RichContentMessage data) {
        return buildSummary(data);
    }

    @Override
    public void onItemClick(View view, int position, RichContentMessage content, UIMessage message) {
        openContentUrl(view, position, content, message);
    }

    public void openContentUrl(View view, int position, RichContentMessage mData, final UIMessage message) {
        Intent intent = new Intent("io.rong.imkit.intent.action.webview");
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that may not
        // be an Activity. setPackage restricts the implicit action so it resolves only within this
        // app's own package.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", mData.getUrl());
        intent.setPackage(view.getContext().getPackageName());
        view.getContext().startActivity(intent);
    }

    /**
     * Maps the "extratype" string to a switch case, for example "chess_card" to 3. A null object,
     * a missing or JSON-null key, or any unrecognised value gives 0, which renders the plain rich
     * card.
     */
    private int getExtraType(JSONObject jsonObject) {
        if (null != jsonObject && !jsonObject.isNull("extratype")) {
            String extraType = jsonObject.optString("extratype");
            if (TextUtils.equals(extraType, "invitedate")) {
                return 1;
            } else if (TextUtils.equals(extraType, "audio_talk_delay")) {
                return 2;
            } else if (TextUtils.equals(extraType, "chess_card")) {
                return 3;
            } else if (TextUtils.equals(extraType, "bookstore_extend")) {
                return 4;
            }
        }
        return 0;
    }

    public void bindContent(View view, int position, RichContentMessage mData, UIMessage message) {
        // The cast assumes the view came from newView; any other view would have no holder, or a
        // different one, in its tag.
        RichContentViewHolder holder = (RichContentViewHolder) view.getTag();
        // rootJson stays null when the extra is missing or not valid JSON, and getExtraType then
        // returns 0, so cases 1 to 4 may dereference rootJson without a null check.
        JSONObject rootJson = null;
        try {
            if (mData.getExtra() != null)
                rootJson = new JSONObject(mData.getExtra());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every branch sets all five visibilities because a recycled row may still show the card
        // of the message it last displayed. Leaving any card out would let a stale card appear
        // under the new one.
        switch (getExtraType(rootJson)) {
            case 0:
                holder.dateLayout.setVisibility(View.GONE);
                holder.voiceCallLayout.setVisibility(View.GONE);
                holder.chessLayout.setVisibility(View.GONE);
                holder.bookstoreLayout.setVisibility(View.GONE);
                holder.richLayout.setVisibility(View.VISIBLE);
                holder.richTitle.setText(mData.getTitle());
                holder.richContent.setText(mData.getContent());
                // The plain card sets an image only when the URL is non-null; otherwise the
                // AsyncImageView keeps whatever it showed before.
                if (null != mData.getImgUrl())
                    holder.richImage.setResource(mData.getImgUrl(), 0);
                // Sent messages get the right-side bubble background and received ones the
                // left-side file bubble; the other cards repeat this rule.
                if (message.getMessageDirection() == Message.MessageDirection.SEND)//消息方向，自己发送的
                    holder.richLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right_rich_content);
                else
                    holder.richLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
                break;
            case 1:
                holder.dateLayout.setVisibility(View.VISIBLE);
                holder.voiceCallLayout.setVisibility(View.GONE);
                holder.chessLayout.setVisibility(View.GONE);
                holder.bookstoreLayout.setVisibility(View.GONE);
                holder.richLayout.setVisibility(View.GONE);
                holder.dateTitle.setText(mData.getTitle());

                // A non-empty image URL is loaded at 55dp square. Without one, a bundled icon is
                // looked up in MyApplication.dateTypeMap by "datetype_id" (optInt gives 0 when the
                // key is absent) and shown at the smaller 35dp square.
                if (!TextUtils.isEmpty(mData.getImgUrl())) {
                    holder.dateImage.setResource(mData.getImgUrl(), 0);
                    holder.dateImage.getLayoutParams().width = holder.dateImage.getLayoutParams().height = MyApplication.phoneInfo.dpToPx(55);
                } else {
                    int dateTypeId = rootJson.optInt("datetype_id");
                    holder.dateImage.setResource("", MyApplication.dateTypeMap.get(dateTypeId));
                    holder.dateImage.getLayoutParams().width = holder.dateImage.getLayoutParams().height = MyApplication.phoneInfo.dpToPx(35);
                }
                // The rating is held to at least one star. A missing "star" reads as 0 and shows
                // 1, a negative value also shows 1, and 3 shows 3.
                int star = rootJson.optInt("star");
                if (star <= 0)
                    star = 1;
                holder.dateRating.setRating(star);
                holder.dateEnd.setText(rootJson.optString("date_end"));
                holder.dateCondition.setText(rootJson.optString("extratext"));
                // The logo is the application's own icon, read from its ApplicationInfo rather
                // than from the message.
                ApplicationInfo appInfo = view.getContext().getApplicationInfo();
                holder.dateLogo.setImageResource(appInfo.icon);
                // The tip label and bubble depend on direction: the "my invite" text and right
                // bubble for sent messages, the "their invite" text and left bubble otherwise.
                if (message.getMessageDirection() == Message.MessageDirection.SEND) {//消息方向，自己发送的
                    holder.dateTips.setText("我的邀约");
                    holder.dateLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right_rich_content);
                } else {
                    holder.dateTips.setText("TA的邀约");
                    holder.dateLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
                }
                break;

            case 2:
                holder.dateLayout.setVisibility(View.GONE);
                holder.voiceCallLayout.setVisibility(View.VISIBLE);
                holder.chessLayout.setVisibility(View.GONE);
                holder.bookstoreLayout.setVisibility(View.GONE);
                holder.richLayout.setVisibility(View.GONE);
                // The user is parsed once per bind from the extra JSON and captured by the click
                // listener. A tap only notifies CallbackHolder when that user's id is non-null and
                // greater than 10000; otherwise the click does nothing.
                final User user = ResponseParser.parseUser(rootJson);
                holder.voiceCallLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (user.getUserId() != null && user.getUserId() > 10000) {
                            CallbackHolder.getInstance().notifyUserUpdated(user);
                        }
                    }
                });
                break;

            case 3:
                holder.dateLayout.setVisibility(View.GONE);
                holder.voiceCallLayout.setVisibility(View.GONE);
                holder.chessLayout.setVisibility(View.VISIBLE);
                holder.bookstoreLayout.setVisibility(View.GONE);
                holder.richLayout.setVisibility(View.GONE);
                // optString returns an empty string for a missing key, so the head image is set
                // only when "headimg" holds a non-empty value.
                String headImgStr = rootJson.optString("headimg");
                if (!TextUtils.isEmpty(headImgStr))
                    holder.chessHead.setResource(headImgStr, 0);
                holder.chessTitle.setText(mData.getTitle());
                holder.chessContent.setText(mData.getContent());
                if (!TextUtils.isEmpty(mData.getImgUrl()))
                    holder.chessImage.setResource(mData.getImgUrl(), 0);
                if (message.getMessageDirection() == Message.MessageDirection.SEND)//消息方向，自己发送的
                    holder.chessLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right_rich_content);
                else
                    holder.chessLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
                break;

            case 4:
                holder.dateLayout.setVisibility(View.GONE);
                holder.voiceCallLayout.setVisibility(View.GONE);
                holder.chessLayout.setVisibility(View.GONE);
                holder.bookstoreLayout.setVisibility(View.VISIBLE);
                holder.richLayout.setVisibility(View.GONE);
                // The bookstore card shows only the message's title and content; nothing from the
                // JSON extra is used here.
                holder.bookstoreTitle.setText(mData.getTitle());
                holder.bookstoreContent.setText(mData.getContent());
                if (message.getMessageDirection() == Message.MessageDirection.SEND)//消息方向，自己发送的
                    holder.bookstoreLayout.setBackgroundResource(R.drawable.rc_ic_bubble_no_right_rich_content);
                else
                    holder.bookstoreLayout.setBackgroundResource(R.drawable.rc_ic_bubble_left_file);
                break;
        }

    }

    public Spannable buildSummary(RichContentMessage data) {
        // The summary ignores the message and always returns the same localized string, read
        // through RongContext's resources.
        Spannable spannable = new SpannableString(RongContext.getInstance().getResources().getString(R.string.rc_message_content_rich_text));
        return spannable;
    }
}
