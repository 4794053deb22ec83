package cn.pelderix.meetoftuhao.module.dynamic.adapter;

import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

/** 长文动态的一段（文字和配图） */
class LongContentHolder {
    TextView textView;
    SimpleDraweeView imageView;
}
