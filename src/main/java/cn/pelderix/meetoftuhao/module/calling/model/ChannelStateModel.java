/*
 * Base model subclass whose only state is a private channel id that starts as an empty string.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

import com.cysaro.host.utils.mode.BaseModel;

public class ChannelStateModel extends BaseModel {

   private String channelId = "";
}
