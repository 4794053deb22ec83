/*
 * Keeps the posts still in progress, newest first. It starts each one's PublishTask on the calling
 * thread as soon as it is added.
 */
package cn.pelderix.meetoftuhao.module.dynamic.publish;

import cn.pelderix.meetoftuhao.module.dynamic.bean.PublishStateBean;

import java.util.ArrayList;
import java.util.List;

public class PublishQueue {
	public static List<PublishStateBean> publishStates=new ArrayList<PublishStateBean>();;
	public static void enqueue(PublishStateBean item){
		publishStates.add(0, item);
		new PublishTask(item).run();
	}
}
