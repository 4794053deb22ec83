/*
 * Customises how plain text chat messages are shown, by editing each message's
 * SpannableStringBuilder before the library's text provider binds it. bindView may first mark an
 * old sent message as read, then calls applyExtras. applyExtras parses the JSON extra and, for
 * each key present, highlights keywords, adds a video or voice call icon, or builds a gift line
 * with an image. The edits go into the builder held by the UIMessage, so they remain across later
 * binds of the same message. getContentSummary gives a short list preview from the text, or a gift
 * label for gift-only messages.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.module.message.view.DrawableSpan;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.BitmapLoader;
import cn.pelderix.meetoftuhao.utils.ImageUrlUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@ProviderTag(
        messageContent = TextMessage.class,
        showReadState = true)
public class TextMessageProvider extends TextMessageItemProvider {
    private static final String TAG = "f";

    @Override
    public void bindView(View v, int position, TextMessage content, UIMessage message) {
        boolean isReadReceiptMessage = RongContext.getInstance().getResources().getBoolean(R.bool.rc_read_receipt);
        // Read receipts are enabled by a boolean resource. When they are on, a message this user
        // sent that is still in SENT state more than 30,000 ms (30 s) after its send time is shown
        // as READ.
        long sentTimeLong = System.currentTimeMillis() - message.getSentTime();
        if (isReadReceiptMessage && message.getSentStatus() == Message.SentStatus.SENT &&
                TextUtils.equals(message.getSenderUserId(), MyApplication.getUserId_2() + "") && sentTimeLong > 30 * 1000) {
            message.setSentStatus(Message.SentStatus.READ);
        }

        // The extras are applied before super.bindView, and the text color is set after it, so the
        // direction-based color is the last one applied to the TextView.
        applyExtras(v, content, message);
        super.bindView(v, position, content, message);
        TextView tv = ((TextView) v);
        if (message.getMessageDirection() == Message.MessageDirection.SEND)//消息方向，自己发送的
            tv.setTextColor(Color.parseColor("#FFFFFF"));
        else
            tv.setTextColor(Color.parseColor("#1D2023"));
    }

    @Override
    public Spannable getContentSummary(Context context, TextMessage data) {
        if (data == null) {
            return null;
        }
        String content = data.getContent();
        // Non-empty text is cut to its first 100 characters before emoji handling; for example, a
        // 150-character message previews as characters 0 to 99.
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > 100) {
                content = content.substring(0, 100);
            }
            return new SpannableString(AndroidEmoji.ensure(content));
        } else {
            // Only messages with empty text reach this point. A parseable extra with a non-null
            // "presentSrc" previews as the gift label; bad JSON is printed and the method returns
            // null, as it does when no gift is found.
            String extraStr = data.getExtra();
            if (!TextUtils.isEmpty(extraStr)) {
                try {
                    JSONObject jsonObject = new JSONObject(extraStr);
                    if (!jsonObject.isNull("presentSrc")) {
                        return new SpannableString("[礼物]");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Each key is handled on its own, in this order: "extratext", "extracall", "extratalk",
     * "presentSrc". Later steps see the text as already changed by earlier ones; a JSON error
     * stops all of them.
     */
    private void applyExtras(View v, TextMessage data, UIMessage message) {
        if (ImageUrlUtils.isNotEmpty(data.getExtra())) {
            try {
                JSONObject root = new JSONObject(data.getExtra());
                if (!root.isNull("extratext")) {
                    // The default highlight color is used when "textcolor" is absent. A present
                    // but unparseable value is replaced later in highlightKeywords.
                    String colorStr = "#5b7993";
                    if (!root.isNull("textcolor")) {
                        colorStr = root.optString("textcolor");
                    }
                    String text = root.optString("extratext");
                    highlightKeywords(text, colorStr, message);
                }
                if (!root.isNull("extracall")) {
                    appendIconSpan(root.optString("extracall"), message, v.getContext());
                }
                if (!root.isNull("extratalk")) {
                    appendCallIconSpan(root.optString("extratalk"), message, v.getContext());
                }
                if (!root.isNull("presentSrc")) {
                    String presentSrc = root.optString("presentSrc");
                    int presentNumber = root.optInt("presentNumber", 0);
                    String presentName = root.optString("presentName");

                    appendGiftSpan(presentSrc, message, v, presentNumber, presentName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Colors every occurrence of the keyword. Pattern.quote makes characters such as '.' or '*'
     * match literally. For "ab" in "abxab", the matches start at 0 and 3 and the spans cover [0,2)
     * and [3,5).
     */
    private void highlightKeywords(String keyword, String color, UIMessage message) {
        SpannableStringBuilder ssb = message.getTextMessageContent();
        String originalText = ssb.toString();
        if (originalText.contains(keyword)) {
            List<Integer> startIndexs = new ArrayList<>();
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            Matcher matcher = pattern.matcher(originalText);
            while (matcher.find()) {
                startIndexs.add(matcher.start());
            }

            if (startIndexs.size() > 0) {
                int colorInt;
                // Color.parseColor rejects malformed strings, and the catch falls back to the same
                // default color used by applyExtras.
                try {
                    colorInt = Color.parseColor(color);
                } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
                    Log.e(TAG, e.toString());
                    colorInt = Color.parseColor("#5b7993");
                }
                for (int i = 0; i < startIndexs.size(); i++) {
                    ssb.setSpan(new ForegroundColorSpan(colorInt), startIndexs.get(i), startIndexs.get(i) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * The keyword is added only if the text lacks it, which keeps repeated binds of the same
     * builder from adding it again. Sent messages get it at the end and received ones at the
     * start. For sent "hi" with keyword "[v]", the text becomes "hi[v]" and the icon spans [2,5).
     */
    private void appendIconSpan(String keyword, UIMessage message, Context context) {
        SpannableStringBuilder ssb = message.getTextMessageContent();
        String originalText = ssb.toString();
        if (!originalText.contains(keyword)) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                ssb.append(keyword);
            } else {
                ssb.insert(0, keyword);
            }
        }
        String currText = ssb.toString();
        // The icon span is placed only when the keyword sits at the start or the end. If it
        // already appears mid-text, no span is added.
        if (currText.startsWith(keyword)) {
            ssb.setSpan(new ImageSpan(context, R.drawable.icon_video_call_left), 0, keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (currText.endsWith(keyword)) {
            ssb.setSpan(new ImageSpan(context, R.drawable.icon_video_call_right), currText.length() - keyword.length(), currText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Works like appendIconSpan but adds a tab between the keyword and the text. For received "hi"
     * with keyword "K", the text becomes "K\thi" and the icon spans [0,1).
     */
    private void appendCallIconSpan(String keyword, UIMessage message, Context context) {
        SpannableStringBuilder ssb = message.getTextMessageContent();
        String originalText = ssb.toString();
        if (!originalText.contains(keyword)) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                ssb.append("\t" + keyword);
            } else {
                ssb.insert(0, keyword + "\t");
            }
        }
        String currText = ssb.toString();
        if (currText.startsWith(keyword)) {
            ssb.setSpan(new ImageSpan(context, R.drawable.rc_voip_audio_left_cancel), 0, keyword.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (currText.endsWith(keyword)) {
            ssb.setSpan(new ImageSpan(context, R.drawable.rc_voip_audio_left_cancel), currText.length() - keyword.length(), currText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

    }

    /**
     * Builds the gift line only when the builder is empty, so once text has been appended, later
     * binds of the same message skip it. The wording depends on direction and on whether a count
     * is given. A direction that is neither SEND nor RECEIVE leaves the text empty.
     */
    private void appendGiftSpan(String src, UIMessage message, View v, int presentNumber, String presentName) {
        SpannableStringBuilder ssb = message.getTextMessageContent();
        String tempText = "";//当前文字的
        if (TextUtils.isEmpty(ssb)) {
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                if (presentNumber == 0) {
                    tempText = "你送给她一个";
                } else {
                    tempText = "  x" + presentNumber + "     " + "你送对方" + presentName;
                }
            } else if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                if (presentNumber == 0) {
                    tempText = "他送给你一个";
                } else {
                    tempText = "  x" + presentNumber + "     " + "对方送你" + presentName;
                }
            }


            Bitmap bmp = null;
            TextView textView = ((TextView) v);

            Drawable bmpDrawable;
            int textSize = (int) textView.getTextSize();
            // First tries a bundled resource named after the last path segment up to its first
            // dot; for example, "a/b/rose.png" gives "rose". A segment with no dot makes substring
            // throw, and the exception is caught and logged.
            try {
                if (!TextUtils.isEmpty(src)) {
                    Uri localUri = Uri.parse(src);
                    List<String> imgTokens = localUri.getPathSegments();
                    String imgToken = imgTokens.get(imgTokens.size() - 1);
                    int size = imgToken.indexOf(".");
                    imgToken = imgToken.substring(0, size);
                    bmp = BitmapLoader.loadResourceBitmap(imgToken, v.getContext());
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // Falls back to BitmapLoader.loadBitmap at 150 by 150, then to the "present_icon_def"
            // resource. If all three give null, the method returns and leaves the text unchanged.
            if (bmp == null)
                bmp = BitmapLoader.loadBitmap(src, 150, 150);

            if (bmp == null) {
                try {
                    bmp = BitmapLoader.loadResourceBitmap("present_icon_def", v.getContext());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }

            if (null != bmp) {
                bmpDrawable = new BitmapDrawable(bmp);
            } else {
                return;
            }
            int drawableWidth = bmpDrawable.getIntrinsicWidth();
            int drawableHeight = bmpDrawable.getIntrinsicHeight();
            // ratio is height over width and is used below to keep the aspect ratio. The resize
            // applies only when both intrinsic sides are smaller than the text size.
            float ratio = drawableHeight * 1.0f / (drawableWidth * 1.0f);
            if (drawableWidth < textSize && drawableHeight < textSize) {
                float scaleW = textSize / (drawableWidth) * 1.0f;
                float scaleH = textSize / (drawableHeight) * 1.0f;
                if (scaleW < scaleH) {
                    drawableHeight = (int) (drawableHeight * scaleW);
                    drawableWidth = textSize;
                } else {
                    drawableWidth = (int) (drawableWidth * scaleW);
                    drawableHeight = textSize;
                }
            }

            // With no count, the text comes first, followed by three spaces; the image replaces
            // the last space and sits on the baseline. With a count, two spaces come first, the
            // DrawableSpan covers the second one, and then the "  x<count>" text follows.
            if (presentNumber == 0) {
                bmpDrawable.setBounds(0, 0, drawableWidth, drawableHeight); // 设置边界
                ImageSpan imgSpan = new ImageSpan(bmpDrawable, ImageSpan.ALIGN_BASELINE); // 创建ImageSpan
                ssb.append(tempText);
                ssb.append("   ");
                ssb.setSpan(imgSpan, ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                ssb.append("  ");
                // The gift image is fixed at 82 px high and 82/ratio wide. For example, a 100x50
                // drawable has a ratio of 0.5 and is drawn 164 by 82.
                bmpDrawable.setBounds(0, 0, (int) (82 / ratio), 82); // 设置边界
                DrawableSpan imgSpan = new DrawableSpan(bmpDrawable); // 创建DrawableSpan
                ssb.setSpan(imgSpan, ssb.length() - 1, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.append(tempText);
            }
        }
    }
}
