/*
 * Fetches the gift catalogue and per-anchor gift info, and sends gifts, all through the base
 * model's request call. It reports each outcome to the handler as a numbered message: 0 gift list,
 * 1 list failed with no cache, 2 send succeeded, 3 send failed, 4 send rejected with error code
 * 8000, 5 gift info, 6 gift info failed. The catalogue and the quantity list are cached as raw
 * JSON strings in the plugin's shared config under gift_list and num_list, so loadCachedGifts and
 * getNumberMap can serve them later. getNumberMap returns an empty map until num_list holds a JSON
 * array, which a successful loadGiftInfo writes.
 */
package cn.pelderix.meetoftuhao.module.calling.model;

import android.content.Intent;
import android.os.Handler;

import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.module.base.params.ApiParamsBuilder;
import cn.pelderix.meetoftuhao.module.calling.apitype.ApiTypes;
import cn.pelderix.meetoftuhao.utils.PluginManager;

import com.cysaro.host.utils.HostCommUtils;
import com.cysaro.host.utils.common.CheckUtils;
import com.cysaro.host.utils.common.MessageUtils;
import com.cysaro.host.utils.mode.BaseModel;
import com.cysaro.host.utils.mode.CommonParams;
import com.cysaro.host.utils.mvp.model.BaseApiParams;
import com.cysaro.host.utils.mvp.model.IModelCallback;

import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ UrlData noss/getGifts.do
 * @ UrlData noss/getGiftInfo.do
 * @ UrlData spectator/video/newSendGift.do
 */
public class GiftModel extends BaseModel implements GiftContract {

    /**
     * Id returned by the most recent of the three requests; loadGifts, sendGift and loadGiftInfo
     * each overwrite it.
     */
    private String giftRequest;
    private boolean ready = false;

    public GiftModel(Handler handler) {
        super(handler);
    }

    @Override
    public void loadGifts() {
        // Asks for page 1 with a page size of 1000, so the whole catalogue arrives in one page as
        // long as it has at most 1000 gifts. giftId is sent empty, and the spectator is the
        // logged-in host user.
        ApiParamsBuilder paramsBuilder = new ApiParamsBuilder();
        paramsBuilder.setUrl("noss/getGifts.do");
        paramsBuilder.setApiType(ApiTypes.giftList);
        paramsBuilder.put("pageSize","1000");
        paramsBuilder.put("pageNum","1");
        paramsBuilder.put("giftId","");
        paramsBuilder.put("spectatorId", HostCommUtils.getInstance().getmUserMode().getId());
        giftRequest =  request(paramsBuilder, new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams baseApiParams, int errorCode) {
                handleError((CommonParams) baseApiParams, errorCode);
            }

            @Override
            public void callbackResolveError(BaseApiParams baseApiParams, int errorCode) {
                handleResolveError((CommonParams)baseApiParams,errorCode);
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams baseApiParams, int errorCode) {
                handleHttpSystemError((CommonParams)baseApiParams,errorCode);
            }

            @Override
            public void callbackOk(BaseApiParams baseApiParams, int okCode, JSONObject jsonObject) throws JSONException {
                handleOk((CommonParams)baseApiParams,okCode,jsonObject);
            }

            // All three failure paths fall back to the cache: a non-empty cached list is posted as
            // message 0, otherwise message 1 goes out with no payload.
            public void handleError(CommonParams baseApiParams, int errorCode) {
                ArrayList<Present> presents = loadCachedGifts();
                if (!presents.isEmpty()) {
                    sendMessage(MessageUtils.getMessage(0,presents));
                } else {
                    sendMessage(MessageUtils.getMessage(1));
                }
            }

            public void handleResolveError(CommonParams baseApiParams, int errorCode) {
                ArrayList<Present> presents = loadCachedGifts();
                if (!presents.isEmpty()) {
                    sendMessage(MessageUtils.getMessage(0, presents));
                } else {
                   sendMessage(MessageUtils.getMessage(1));
                }
            }

            public void handleHttpSystemError(CommonParams baseApiParams, int errorCode) {
                ArrayList<Present> presents = loadCachedGifts();
                if (!presents.isEmpty()) {
                    sendMessage(MessageUtils.getMessage(0, presents));
                } else {
                   sendMessage(MessageUtils.getMessage(1));
                }
            }

            // getJSONArray throws JSONException when result is absent or not an array, which
            // leaves through callbackOk's throws clause before any message is posted.
            public void handleOk(CommonParams baseApiParams, int okCode, JSONObject jsonObject) throws JSONException {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                // The raw array is cached before parsing, so a later failed load can rebuild the
                // list from it even if parsing below throws.
                PluginManager.getInstance().getSpConfig2().put("gift_list", jsonArray.toString());
                ArrayList<Present> presents = new ArrayList<>();
                if(jsonArray.length() > 0) {
                    int length = jsonArray.length();
                    for(int i=0; i < length; i++) {
                        Present present = new Present();
                        JSONObject itemObject = jsonArray.getJSONObject(i);
                        present.setValue(itemObject.optInt("giftValue"));
                        present.setId(itemObject.optString("giftId"));
                        present.setUrl(itemObject.optString("url"));
                        present.setName(itemObject.optString("giftName"));
                        // Only the first gift starts selected: with three gifts, index 0 is
                        // selected and indexes 1 and 2 are not.
                        if(i == 0){
                            present.setSelected(true);
                        }else{
                            present.setSelected(false);
                        }
                        presents.add(present);
                    }
                }
                // An empty result array still posts message 0, with an empty list, not message 1.
                sendMessage(MessageUtils.getMessage(0,presents));
            }
        });
    }

    /**
     * Rebuilds gifts from the cached gift_list string and returns them. When the array has
     * entries, it also posts message 0 itself before returning. Cached gifts get value, id, url
     * and name, but setSelected is not called on them.
     */
    private ArrayList<Present> loadCachedGifts() {
        ArrayList<Present> presents = new ArrayList<>();
        try {
            String giftTemp = PluginManager.getInstance().getSpConfig2().getString("gift_list", "");
            // An empty string, or anything not starting with [, counts as no cache, so JSONArray
            // is never asked to parse an object or other text.
            if(CheckUtils.stringIsEmpty(giftTemp) || !giftTemp.startsWith("[")) {
                return presents;
            }
            JSONArray jsonArray = new JSONArray(giftTemp);
            if(jsonArray.length() > 0) {
                int length = jsonArray.length();
                for(int i=0; i < length; i++) {
                    Present present = new Present();
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    present.setValue(itemObject.optInt("giftValue"));
                    present.setId(itemObject.optString("giftId"));
                    present.setUrl(itemObject.optString("url"));
                    present.setName(itemObject.optString("giftName"));
                    presents.add(present);
                }
                sendMessage(MessageUtils.getMessage(0,presents));
            }
        } catch (JSONException e) {
            // A malformed entry stops the loop: the gifts parsed before it are returned, but
            // message 0 is not posted from here. For example, if entry 2 of 4 is not an object,
            // only entries 0 and 1 come back.
            e.printStackTrace();
        }
        return presents;
    }

    @Override
    public void sendGift(final Present present, final String anchorId, final String callId) {
        ApiParamsBuilder paramsBuilder = new ApiParamsBuilder();
        paramsBuilder.put("consumptionScene", "2");
        paramsBuilder.put("presentId", present.getId()+"");
        paramsBuilder.put("presentName", present.getName());
        paramsBuilder.put("presentSrc", present.getUrl());
        paramsBuilder.put("presentType", present.getType() + "");
        paramsBuilder.put("presentPrice", present.getPrice() + "");
        paramsBuilder.put("extratype", "chat_gift");
        paramsBuilder.put("anchorId", anchorId);
        paramsBuilder.put("userType","1");
        // A missing host_token is sent as an empty string rather than left out.
        paramsBuilder.put("token", PluginManager.getInstance().getSpConfig2().getString("host_token",""));
        paramsBuilder.put("useSilvers", "1");
        paramsBuilder.put("callId", callId);
        paramsBuilder.put("presentNum", present.getNumber()+"");
        paramsBuilder.put("sendMsg", "0");
        paramsBuilder.setApiType(ApiTypes.sendGift);
        paramsBuilder.setUrl("spectator/video/newSendGift.do");
        giftRequest = request(paramsBuilder, new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams baseApiParams, int errorCode) {
                // Error code 9003 logs the host user out and posts nothing to the handler. Code
                // 8000 posts message 4. Any other server error posts message 3, as do parse and
                // HTTP failures.
                if(errorCode == 9003){
                    HostCommUtils.getInstance().logout();
                }else if (errorCode == 8000) {
                    sendMessage(MessageUtils.getMessage(4));
                } else {
                    sendMessage(MessageUtils.getMessage(3));

                }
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
                JSONObject jsonObject1 = jsonObject.optJSONObject("result");

                // optInt yields 0 when silvers or whetherAffordNextTime is missing, so a sparse
                // result reports 0 silvers left.
                int leftSilvers = jsonObject1.optInt("silvers");
                int nextTimeSend = jsonObject1.optInt("whetherAffordNextTime");
                //发送消息
                TextMessage ptm =  TextMessage.obtain("");

                // The chat message has empty text and carries the gift details as an extra JSON
                // string tagged chat_gift, like the request's extratype. Its targetId is the
                // anchor id prefixed with a, so anchor 123 becomes a123.
                ptm.setExtra(new JSONObject()
                   .put("extratype", "chat_gift")
                   .put("presentId", present.getId())
                   .put("presentName", present.getName())
                   .put("presentSrc", present.getUrl())
                   .put("presentType", present.getType())
                   .put("presentPrice", present.getPrice())
                   .put("presentNumber",present.getNumber())
                   .put("targetId", "a"+anchorId)
                   .toString()
                );

                // Sent before the broadcast and the handler message; its return value is not
                // checked.
                HostCommUtils.getInstance().sendMessage(ptm);

                // Broadcasts send_gift_success through the plugin context, with the gift url as
                // path, its name and its number, so listeners outside this model learn of the
                // send.
                Intent intent=new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("send_gift_success");
                intent.putExtra("path", present.getUrl());
                intent.putExtra("presentName", present.getName());
                intent.putExtra("presentNumber",present.getNumber());
                PluginManager.getInstance().getContext2().sendBroadcast(intent);

                // Message 2 carries the remaining silvers and the whetherAffordNextTime value, in
                // that order.
                sendMessage(MessageUtils.getMessage(2,leftSilvers,nextTimeSend));
            }
        });
    }

    @Override
    public void loadGiftInfo(String anchorId, String hostUserId) {
        ApiParamsBuilder paramsBuilder = new ApiParamsBuilder();
        paramsBuilder.setUrl("noss/getGiftInfo.do");
        paramsBuilder.setApiType(ApiTypes.giftInfo);
        paramsBuilder.put("spectatorId",hostUserId);
        paramsBuilder.put("anchorId",anchorId);
        paramsBuilder.put("token", PluginManager.getInstance().getSpConfig2().getString("host_token",""));
        giftRequest = request(paramsBuilder, new IModelCallback() {
            @Override
            public void callbackError(BaseApiParams baseApiParams, int errorCode) {
                handleError((ApiParamsBuilder)baseApiParams,errorCode);
            }

            @Override
            public void callbackResolveError(BaseApiParams baseApiParams, int errorCode) {
                handleResolveError( (ApiParamsBuilder)baseApiParams,errorCode);
            }

            @Override
            public void callbackHttpSystemError(BaseApiParams baseApiParams, int errorCode) {
                handleHttpSystemError((ApiParamsBuilder)baseApiParams,errorCode);
            }

            @Override
            public void callbackOk(BaseApiParams baseApiParams, int okCode, JSONObject jsonObject) throws JSONException {
                handleOk((ApiParamsBuilder)baseApiParams,okCode,jsonObject);
            }

            // All three failure kinds post message 6 with no payload.
            public void handleError(ApiParamsBuilder baseApiParams, int errorCode) {
                sendMessage(MessageUtils.getMessage(6));
            }


            public void handleResolveError(ApiParamsBuilder baseApiParams, int errorCode) {
                sendMessage(MessageUtils.getMessage(6));
            }


            public void handleHttpSystemError(ApiParamsBuilder baseApiParams, int errorCode) {
                sendMessage(MessageUtils.getMessage(6));
            }


            // Any exception here, such as a missing result or info object, is only printed, so the
            // handler gets neither message 5 nor message 6.
            public void handleOk(ApiParamsBuilder baseApiParams, int okCode, JSONObject jsonObject) {
                try {
                    // Message 5 carries this map: nickname, afterConsumeSilvers as an int,
                    // spectatorId, anchorId and miniAvatar. Missing fields become empty strings or
                    // 0.
                    Map<String,Object> map = new HashMap<>();
                    JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("numberList");
                    // numberList is cached raw before info is read, so getNumberMap can use it
                    // even when reading info below fails.
                    PluginManager.getInstance().getSpConfig2().put("num_list", jsonArray.toString());
                    JSONObject userInfoJson = jsonObject.getJSONObject("result").getJSONObject("info");
                    map.put("nickname", userInfoJson.optString("nickname"));
                    map.put("afterConsumeSilvers", userInfoJson.optInt("afterConsumeSilvers"));
                    map.put("spectatorId", userInfoJson.optString("spectatorId"));
                    map.put("anchorId",userInfoJson.optString("anchorId"));
                    map.put("miniAvatar", userInfoJson.optString("miniAvatar"));
                    //完成数据加载
                    sendMessage(MessageUtils.getMessage(5,map));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public Map<String, Object> getNumberMap() {
        Map<String,Object> map = new HashMap<>();
        try {
            String giftNumTemp = PluginManager.getInstance().getSpConfig2().getString("num_list", "");
            if (CheckUtils.stringIsEmpty(giftNumTemp) || !giftNumTemp.startsWith("[")) {
                return map;
            }
            JSONArray jsonArray = new JSONArray(giftNumTemp);
            int length = jsonArray.length();
            if(length > 0){
                Integer numberIntsArray[] = new Integer[length];
                String numberStringsArray[] = new String[length];
                for(int i = 0; i < length; i++){
                    JSONObject numberJson = jsonArray.getJSONObject(i);
                    numberIntsArray[i] = numberJson.optInt("numberValue");
                    numberStringsArray[i] = numberJson.optString("numberName");
                }
                // The keys are put only after the loop finishes, so a malformed entry leaves the
                // map empty rather than holding half-filled arrays.
                map.put("numArray",numberIntsArray);
                map.put("numTextArray",numberStringsArray);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    @Override
    public void destroyModel() {
        super.destroyModel();
    }
}
