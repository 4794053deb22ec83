/*
 * Runs the three group-call requests through the base model's request call and reports each
 * outcome to the handler as a numbered message. The codes are 0 with the anchor batch and 1 on its
 * failure, 2 with the background bundle and 3 on its failure, and 4 when a greeting is logged and
 * 5 when it fails. Each request's id is kept in its own field, and cancelRequests uses those
 * fields to cancel whatever has been started.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cysaro.host.utils.common.MessageUtils;
import com.cysaro.host.utils.mode.BaseModel;
import com.cysaro.host.utils.mvp.model.BaseApiParams;
import com.cysaro.host.utils.mvp.model.IModelCallback;

import cn.pelderix.meetoftuhao.module.base.params.ApiParamsBuilder;
import cn.pelderix.meetoftuhao.module.calling.apitype.ApiTypes;
import cn.pelderix.meetoftuhao.module.calling.data.CallingUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupCallModel extends BaseModel implements GroupCallContract {

   /**
    * Empty means never started, so cancelRequests skips it. Each new request replaces the id, and
    * cancelling does not clear it.
    */
   private String batchRequest = "";
   private String bgRequest = "";
   private String greetRequest = "";


   public GroupCallModel(Handler handler) {
      super(handler);
   }

   public GroupCallModel() {
      super();
   }

   @Override
   public void loadNewBatch() {
      batchRequest = request(new ApiParamsBuilder()
              .setApiType(ApiTypes.newBatch)
              .setUrl("spectator/getNewBatch.do"), new IModelCallback() {
         @Override
         public void callbackError(BaseApiParams baseApiParams, int errorCode) {
            sendMessage(MessageUtils.getMessage(1));
         }

         @Override
         public void callbackResolveError(BaseApiParams baseApiParams, int errorCode) {
            sendMessage(MessageUtils.getMessage(1));
         }

         @Override
         public void callbackHttpSystemError(BaseApiParams baseApiParams, int errorCode) {
            sendMessage(MessageUtils.getMessage(1));
         }

         @Override
         public void callbackOk(BaseApiParams baseApiParams, int okCode, JSONObject jsonObject) throws JSONException {
            // Each batchInfo entry maps anchorId to id and ryAnchorId to ryId, and also copies
            // miniAvatar and avatar; missing keys give empty strings. An empty batchInfo still
            // posts message 0 with an empty list.
            ArrayList<CallingUser> userList = new ArrayList<>();
            // Throws JSONException out of callbackOk, before any message is posted, when result or
            // batchInfo is missing.
            JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("batchInfo");
            if(jsonArray != null && jsonArray.length() > 0){
               int length = jsonArray.length();
               for(int i = 0; i < length; i++){
                  CallingUser user = new CallingUser();
                  user.setId(jsonArray.getJSONObject(i).optString("anchorId"));
                  user.setRyId(jsonArray.getJSONObject(i).optString("ryAnchorId"));
                  user.setMiniAvatar(jsonArray.getJSONObject(i).optString("miniAvatar"));
                  user.setAvatar(jsonArray.getJSONObject(i).optString("avatar"));
                  userList.add(user);
               }
            }
            sendMessage(MessageUtils.getMessage(0,userList));
         }
      });
   }

   @Override
   public void loadBackPic() {
      bgRequest = request(new ApiParamsBuilder()
              .setApiType(ApiTypes.backPic)
              .setUrl("spectator/getBackPic.do"), new IModelCallback() {
         @Override
         public void callbackError(BaseApiParams baseApiParams, int errorCode) {
            sendMessage(MessageUtils.getMessage(3));
         }


         @Override
         public void callbackResolveError(BaseApiParams baseApiParams, int errorCode) {
            sendMessage(MessageUtils.getMessage(3));

         }

         @Override
         public void callbackHttpSystemError(BaseApiParams baseApiParams, int errorCode) {
            sendMessage(MessageUtils.getMessage(3));

         }

         @Override
         public void callbackOk(BaseApiParams baseApiParams, int okCode, JSONObject jsonObject) throws JSONException {
            // bgImg and button default to empty strings, but a missing language key throws
            // JSONException out of callbackOk before anything is posted.
            JSONObject result = jsonObject.getJSONObject("result");
            String bgImg = result.optString("bgImg", "");
            String sendImg = result.optString("button", "");
            ArrayList<String> languageList = new ArrayList<>();
            JSONArray languages = result.getJSONArray("language");
            if(languages != null && languages.length() > 0){
               for(int i = 0; i < languages.length(); i++){
                  languageList.add(languages.getString(i));
               }
            }
            // Message 2 carries a Bundle: bg_img, send_img (taken from the button field) and
            // languages as a string list in server order.
            Bundle bundle = new Bundle();
            bundle.putString("bg_img", bgImg);
            bundle.putString("send_img", sendImg);
            bundle.putStringArrayList("languages",languageList);

            sendMessage(MessageUtils.getMessage(2, bundle));
         }
      });
   }

   @Override
   public void sendGreeting(String anchors, String content) {
      // anchors is sent unchanged as anchorRyIds, so the caller must join several ids itself. Only
      // success or failure is reported, as message 4 or 5.
      greetRequest = request(new ApiParamsBuilder()
              .put("anchorRyIds", anchors)
              .put("sendContent", content)
              .setApiType(ApiTypes.greetLog)
              .setUrl("spectator/chat/addGreetLog.do"), new IModelCallback() {
         @Override
         public void callbackError(BaseApiParams baseApiParams, int errorCode) {
            sendMessage(MessageUtils.getMessage(5));
         }


         @Override
         public void callbackResolveError(BaseApiParams baseApiParams, int errorCode) {
            sendMessage(MessageUtils.getMessage(5));
         }

         @Override
         public void callbackHttpSystemError(BaseApiParams baseApiParams, int errorCode) {
            sendMessage(MessageUtils.getMessage(5));
         }

         @Override
         public void callbackOk(BaseApiParams baseApiParams, int okCode, JSONObject jsonObject) throws JSONException {
            sendMessage(MessageUtils.getMessage(4));
         }
      });
   }

   @Override
   public void cancelRequests() {
      if(!TextUtils.isEmpty(batchRequest)){
         cancelRequest(batchRequest);
      }

      if(!TextUtils.isEmpty(bgRequest)){
         cancelRequest(bgRequest);
      }

      if(!TextUtils.isEmpty(greetRequest)){
         cancelRequest(greetRequest);
      }
   }
}
