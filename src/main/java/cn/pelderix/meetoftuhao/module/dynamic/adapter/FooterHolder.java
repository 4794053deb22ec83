package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.view.MyGridView;

/** 长文动态正文之后的点赞、评论数一行 */
class FooterHolder {
    LinearLayout zanLayout;
    TextView zanCountText;
    RelativeLayout zanRelative;
    LinearLayout zanContainer;
    MyGridView zanGrid;
    LinearLayout pingLayout;
    TextView commentCountText;
    LinearLayout ping1Layout;
}
