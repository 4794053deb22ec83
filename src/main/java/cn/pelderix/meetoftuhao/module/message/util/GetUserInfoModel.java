/*
 * Asks the server for another user's profile by userId and reports the result to the Handler
 * passed to the constructor. On success it posts what=1000001 with a five-item list built from the
 * response's result object. Each of the three error callbacks posts what=1000002 with no obj.
 */
package cn.pelderix.meetoftuhao.module.message.util;

import android.os.Handler;
import android.os.Message;

import cn.pelderix.meetoftuhao.module.base.params.ApiParamsBuilder;

import com.cysaro.host.utils.mode.BaseModel;
import com.cysaro.host.utils.mvp.model.BaseApiParams;
import com.cysaro.host.utils.mvp.model.IModelCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对方的直播号，昵称，userId，对方融云id，对方头像
 */
public class GetUserInfoModel extends BaseModel {
    public GetUserInfoModel(Handler handler) {
        super(handler);
    }

    /**
     * Pass the other user's id; the request targets spectator/rongYun/getUserInfos.do. The answer
     * arrives later through the Handler, never as a return value.
     */
    public void requestUserInfos(String userId){
        request(new ApiParamsBuilder()
                .put("userId", userId)
                .setUrl("spectator/rongYun/getUserInfos.do"), new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams baseApiParams, int i) {
                sendResultMessage(1000002, null);
            }

            @Override
            public void callbackResolveError(BaseApiParams baseApiParams, int i) {
                sendResultMessage(1000002, null);
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams baseApiParams, int i) {
                sendResultMessage(1000002, null);
            }

            @Override
            public void callbackOk(BaseApiParams baseApiParams, int i, JSONObject jsonObject) throws JSONException {
                // Receivers read the list by position: 0 live_id, 1 nickname, 2 id, 3 ry_id, 4
                // mini_avatar. Once result exists, optString turns any missing key into an empty
                // string, so the list always holds five strings.
                JSONObject result = jsonObject.getJSONObject("result");
                List list = new ArrayList();
                list.add(result.optString("live_id"));
                list.add(result.optString("nickname"));
                list.add(result.optString("id"));
                list.add(result.optString("ry_id"));
                list.add(result.optString("mini_avatar"));
                sendResultMessage(1000001, list);
            }
        });
    }
    /**
     * obj is left unset when objVal is null, so failure messages carry only the what code.
     */
    private void sendResultMessage(int what, Object objVal) {
        Message msg = new Message();
        msg.what = what;
        if(objVal != null){
            msg.obj = objVal;
        }
        sendMessage(msg);
    }
}
