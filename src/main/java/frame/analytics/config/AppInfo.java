/*
 * Holds the app version code and channel, read once from the application when the class loads.
 */
package frame.analytics.config;

import cn.pelderix.meetoftuhao.utils.MyApplication;

//版本信息
public class AppInfo {

	public static final String versionCode = String.valueOf(MyApplication.getInstance().getVersionCode());

	public static final String channel = MyApplication.getUMENG_CHANNEL();

}
