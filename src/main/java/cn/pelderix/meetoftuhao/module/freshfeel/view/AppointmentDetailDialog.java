package cn.pelderix.meetoftuhao.module.freshfeel.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * 附近的人的约会详情弹窗：应约按钮发 789，点击约会内容发 456 给调用方的 handler
 */
public class AppointmentDetailDialog extends Dialog {
    public static final int MSG_REPLY = 789;
    public static final int MSG_DETAIL = 456;

    public SimpleDraweeView avatarImage;
    public TextView nicknameText;
    public ImageView heatIcon;
    public LinearLayout sexLayout;
    public ImageView sexIcon;
    public TextView ageText;
    public TextView distanceText;
    public TextView hobbyText;
    public TextView themeText;
    public TextView timeText;
    public TextView addressText;
    public Button replyButton;

    public AppointmentDetailDialog(Context context, int theme, final Handler handler) {
        super(context, theme);
        setContentView(R.layout.yh_nearby_appointment_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        avatarImage = (SimpleDraweeView) findViewById(R.id.nearby_appointment_avatar_sdv);
        nicknameText = (TextView) findViewById(R.id.nearby_appointment_nickname_tx);
        heatIcon = (ImageView) findViewById(R.id.nearby_appointment_heat_iv);
        sexLayout = (LinearLayout) findViewById(R.id.nearby_appointment_sex_ly);
        sexIcon = (ImageView) findViewById(R.id.nearby_appointment_sex_iv);
        ageText = (TextView) findViewById(R.id.nearby_appointment_age_tx);
        distanceText = (TextView) findViewById(R.id.nearby_appointment_distance_tx);
        hobbyText = (TextView) findViewById(R.id.nearby_appointment_hobby_tx);
        themeText = (TextView) findViewById(R.id.nearby_appointment_theme_tx);
        timeText = (TextView) findViewById(R.id.nearby_appointment_time_tx);
        addressText = (TextView) findViewById(R.id.nearby_appointment_address_tx);
        replyButton = (Button) findViewById(R.id.nearby_appointment_reply_btn);
        replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(MSG_REPLY);
                dismiss();
            }
        });
        findViewById(R.id.nearby_appointment_content_ly).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(MSG_DETAIL);
                dismiss();
            }
        });
    }
}
