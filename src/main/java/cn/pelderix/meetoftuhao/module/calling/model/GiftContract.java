/*
 * Declares a gift model's operations: load the gift list, load per-anchor gift info, send a gift,
 * read cached quantities and tear down.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

import cn.pelderix.meetoftuhao.bean.Present;

import java.util.Map;

public interface GiftContract {
   //加载礼物
   void loadGifts();

   //加载礼物蒙版
   void loadGiftInfo(String anchorId,String hostUserId);

   //发送礼物
   void sendGift(Present present, String anchorId, String callId);

   Map<String,Object> getNumberMap();

   void destroyModel();
}
