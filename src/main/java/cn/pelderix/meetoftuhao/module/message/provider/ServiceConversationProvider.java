/*
 * Restyles customer-service conversation items after the base binding. It takes colours from the
 * app-wide dataConfig: the title uses its title colour, and both the time and the content use its
 * time colour. A missing config or an empty colour string leaves the base colours in place.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.model.ConversationProviderTag;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.provider.CustomerServiceConversationProvider;

@ConversationProviderTag(
        conversationType = "customer_service",
        portraitPosition = 1
)
public class ServiceConversationProvider extends CustomerServiceConversationProvider {

    @Override
    public void bindView(View view, int position, UIConversation data) {
        super.bindView(view, position, data);
        TextView temp1 = view.findViewById(R.id.rc_conversation_title);
        TextView temp2 = view.findViewById(R.id.rc_conversation_time);
        TextView temp3 = view.findViewById(R.id.rc_conversation_content);
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, for
        // example a value without a leading "#".
        if(MyApplication.dataConfig!=null&&!TextUtils.isEmpty(MyApplication.dataConfig.getTitleColor())){
            temp1.setTextColor(Color.parseColor(MyApplication.dataConfig.getTitleColor()));
        }
        if(MyApplication.dataConfig!=null&&!TextUtils.isEmpty(MyApplication.dataConfig.getTimeColor())){
            temp2.setTextColor(Color.parseColor(MyApplication.dataConfig.getTimeColor()));
        }
        // The content view is coloured with the time colour value, not a separate content colour.
        if(MyApplication.dataConfig!=null&&!TextUtils.isEmpty(MyApplication.dataConfig.getTimeColor())){
            temp3.setTextColor(Color.parseColor(MyApplication.dataConfig.getTimeColor()));
        }
    }
}
