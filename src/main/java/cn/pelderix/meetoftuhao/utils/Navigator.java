package cn.pelderix.meetoftuhao.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.pelderix.meetoftuhao.module.user.activity.LoginActivity;

import java.io.Serializable;

/**
 * 界面跳转：toLogin 先去登录页，登录后再回到要去的界面（"jumpClass"）；open 直接打开，登录与否由调用方判断
 */
public class Navigator {

    /** 登录页读取的目标界面 */
    public static final String EXTRA_JUMP_CLASS = "jumpClass";

    /** 去登录页，登录成功后跳到 jumpClass（可为 null） */
    public static void toLogin(Context context, Class<?> jumpClass) {
        toLogin(context, jumpClass, null, null);
    }

    /** 去登录页，并把 key/value 一起带给登录页（如 goBackOnlyFinish：登录后只关闭登录页） */
    public static void toLogin(Context context, Class<?> jumpClass, String key, Serializable value) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (jumpClass != null) {
            intent.putExtra(EXTRA_JUMP_CLASS, jumpClass);
        }
        if (key != null) {
            intent.putExtra(key, value);
        }
        start(context, intent);
    }

    /** 打开界面 */
    public static void open(Context context, Class<?> clazz) {
        open(context, clazz, null, null);
    }

    /** 带一个参数打开界面 */
    public static void open(Context context, Class<?> clazz, String key, Serializable value) {
        Intent intent = new Intent(context, clazz);
        if (key != null) {
            intent.putExtra(key, value);
        }
        start(context, intent);
    }

    /** 打开界面并清掉其上的界面 */
    public static void navigateClearTop(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
