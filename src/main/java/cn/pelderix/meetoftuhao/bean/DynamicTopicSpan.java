/*
 * A clickable text span for a dynamic post. A tap opens the topic page when a topic was given.
 * Otherwise it opens the appointment detail page. Ids are handed over through app preferences, not
 * intent extras.
 */
package cn.pelderix.meetoftuhao.bean;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.pelderix.meetoftuhao.module.date.activity.DetailTestActivitiy;
import cn.pelderix.meetoftuhao.module.dynamic.activity.DynamicTopicActivity;

import frame.cache.SharedPrefsUtil;

public class DynamicTopicSpan extends ClickableSpan {
    private Context context;
    private Dynamic dynamic;
    private int color;
    private Topics topic;
    private boolean disabled;
    /**
     * Static, so every DynamicTopicSpan shares it; it holds the time in milliseconds of the latest
     * handled tap.
     */
    public static long lastClickTime;

    public DynamicTopicSpan(Context context, Dynamic dynamic, int color,Topics topics) {
        this.dynamic = dynamic;
        this.context = context;
        this.color = color;
        this.topic = topics;
        this.disabled=false;
    }

    @Override
    public void onClick(View view) {
        if (disabled){
            return;
        }
        DynamicTopicSpan.lastClickTime = System.currentTimeMillis();
        Intent intent = new Intent();
        // A topic takes priority over the dynamic. Its id must be a numeric string, or
        // Long.parseLong throws NumberFormatException.
        if (this.topic!=null){
            intent.setClass(this.context, DynamicTopicActivity.class);
            SharedPrefsUtil.saveAppLong("newhome_topicsId", Long.parseLong(this.topic.getId()));
            SharedPrefsUtil.saveAppString("newhome_topic_content",this.topic.getContent());
            this.context.startActivity(intent);
        }else {
            // Only sex value 5 leads anywhere; any other value makes the tap do nothing. The
            // avatar string is read as the appointment id, so it must be numeric for Long.valueOf.
            switch (this.dynamic.getSex()) {
                case 5:
                    SharedPrefsUtil.saveAppLong("appointmentID", Long.valueOf(this.dynamic.getAvatar()).longValue());
                    SharedPrefsUtil.saveAppString("pageTag", "dynamic");
                    intent.setClass(this.context, DetailTestActivitiy.class);
                    this.context.startActivity(intent);
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        // The constructor's colour is used and the default link underline is removed.
        paint.setColor(this.color);
        paint.setUnderlineText(false);
    }
}
