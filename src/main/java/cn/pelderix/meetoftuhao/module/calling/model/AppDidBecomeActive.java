/*
 * Reports an activity event to spectator/appDidBecomeActive.do through the base model's request
 * call. The caller's type goes out as a decimal string next to fixed values productId 2 and
 * useStrategy 1. Every callback body is empty, so neither success nor failure reaches the caller
 * or a handler.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

import cn.pelderix.meetoftuhao.module.base.params.ApiParamsBuilder;

import com.cysaro.host.utils.mode.BaseModel;
import com.cysaro.host.utils.mvp.model.BaseApiParams;
import com.cysaro.host.utils.mvp.model.IModelCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @urlData spectator/appDidBecomeActive.do
 */

public class AppDidBecomeActive extends BaseModel {
   /**
    * Returns before the request completes; the id that request returns is discarded, so nothing is
    * kept to cancel or inspect it.
    */
   public void reportActive(final int type) {
      request(new ApiParamsBuilder()
            .put("type", String.valueOf(type))
            .put("productId", "2")
            .put("useStrategy", "1")
            .setUrl("spectator/appDidBecomeActive.do"), new IModelCallback() {
         @Override
         public void callbackError(BaseApiParams baseApiParams, int errorCode) {

         }

         @Override
         public void callbackResolveError(BaseApiParams baseApiParams, int errorCode) {

         }

         @Override
         public void callbackHttpSystemError(BaseApiParams baseApiParams, int errorCode) {

         }

         @Override
         public void callbackOk(BaseApiParams baseApiParams, int okCode, JSONObject jsonObject) throws JSONException {
         }
      });
   }
}
