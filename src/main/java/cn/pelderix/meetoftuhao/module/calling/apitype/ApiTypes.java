/*
 * Hands out consecutive int ids for API request types by drawing each constant from one shared
 * counter during class initialisation, in declaration order: firstType gets 0, giftList 1,
 * giftInfo 2, sendGift 3, and so on up to lastType at 10.
 */
package cn.pelderix.meetoftuhao.module.calling.apitype;

import java.util.concurrent.atomic.AtomicInteger;

public class ApiTypes {
    /**
     * Public and mutable; once the class has initialised it stands at 11, one past lastType.
     */
    public static AtomicInteger counter = new AtomicInteger(0);

    /**
     * Ids depend only on textual order, so inserting a constant above another one shifts that
     * one's value up by one.
     */
    public static final int firstType = counter.getAndIncrement();
    //礼物列表
    public static final int giftList = counter.getAndIncrement();
    //礼物信息
    public static final int giftInfo = counter.getAndIncrement();
    //发送礼物
    public static final int sendGift = counter.getAndIncrement();

    public static final int sixthType = counter.getAndIncrement();

    public static final int newBatch = counter.getAndIncrement();

    public static final int backPic = counter.getAndIncrement();

    public static final int greetLog = counter.getAndIncrement();

    //轮播图
    public static final int GET_BANNER_INFO = counter.getAndIncrement();
    //关闭策略消息
    public static final int CLOSE_STRATEGY_MSG = counter.getAndIncrement();

    public static final int lastType = counter.getAndIncrement();
}
