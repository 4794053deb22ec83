/*
 * Declares no methods; it serves only as the listener parameter type of
 * ChatCacheHelper.registerMarker.
 */
package cn.pelderix.meetoftuhao.module.base.params;

public interface HomeResponseListener {
}
