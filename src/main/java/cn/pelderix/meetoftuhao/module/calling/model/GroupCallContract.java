/*
 * Declares the group-call model: load anchor batch, load background, send greeting, cancel
 * requests.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

public interface GroupCallContract {
   void loadNewBatch();
   void sendGreeting(String anchors, String content);
   void loadBackPic();
   void cancelRequests();
}
