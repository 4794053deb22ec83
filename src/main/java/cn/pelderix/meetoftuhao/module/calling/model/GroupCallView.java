/*
 * Gives access to the current anchor batch and sends a greeting to the anchor at a list position.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

import java.util.ArrayList;

import cn.pelderix.meetoftuhao.module.calling.data.CallingUser;

public interface GroupCallView {
   ArrayList<CallingUser> getBatches();
   void sendGreet(int position, String content);
}
