/*
 * Base model subclass with no members of its own, so it behaves exactly as the base model.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

import com.cysaro.host.utils.mode.BaseModel;

public class PluginUpdateModel extends BaseModel {
}
