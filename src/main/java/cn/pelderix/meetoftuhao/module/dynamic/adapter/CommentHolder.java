package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/** 动态详情里一条评论的控件 */
class CommentHolder {
    RelativeLayout leftLayout;
    RelativeLayout allLayout;
    LinearLayout entityLayout;
    TextView nameText;
    TextView timeText;
    TextView contentText;
    SimpleDraweeView avatarImage;
}
