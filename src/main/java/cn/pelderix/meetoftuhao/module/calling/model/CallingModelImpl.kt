/*
 * Loads the plaza's anchor lists and banner data from the server and reports each result as a
 * numbered message through BaseModel's sendMessage. Two requests share the getHotAnchors.do
 * endpoint. sendGreet fills hotAnchors, read back through getBatches, and reports 0 or 1.
 * requestPagedAnchors fills pagedAnchors and hasMore and reports 2 or 3. Page 1 clears the
 * matching list and later pages append to it, so callers must request page 1 first to start a
 * fresh list. requestBanners builds a new BannerBean list and sends it with message 4. Each
 * request's returned id is kept in its own field.
 */
package cn.pelderix.meetoftuhao.module.calling.model

import android.os.Handler
import cn.pelderix.meetoftuhao.config.AppConstants
import cn.pelderix.meetoftuhao.module.base.params.ApiParamsBuilder
import cn.pelderix.meetoftuhao.module.calling.apitype.ApiTypes
import cn.pelderix.meetoftuhao.module.calling.data.BannerBean
import cn.pelderix.meetoftuhao.module.calling.data.CallingUser
import cn.pelderix.meetoftuhao.utils.MyApplication
import com.cysaro.host.utils.common.MessageUtils
import com.cysaro.host.utils.mode.BaseModel
import com.cysaro.host.utils.mode.HttpType
import com.cysaro.host.utils.mvp.model.BaseApiParams
import com.cysaro.host.utils.mvp.model.IModelCallback
import org.json.JSONObject

class CallingModelImpl(handler: Handler) : BaseModel(handler), GroupCallView {
    companion object

    /**
     * Page size sent with both anchor requests, and also the threshold for hasMore.
     */
    private val PAGESIZE = 30

    /**
     * Accumulates across pages of sendGreet and is returned as the same instance by getBatches, so
     * callers see later appends.
     */
    private val hotAnchors: ArrayList<CallingUser> = ArrayList()
    var pagedAnchors: ArrayList<CallingUser> = ArrayList()
        private set
    private var hotAnchorsRequest = ""
    private var pagedAnchorsRequest = ""
    private var bannerRequest = ""
    /**
     * Reflects the size of the last non-empty paged response: true when that response filled a
     * whole page.
     */
    var hasMore: Boolean = false
        private set

    /**
     * Unlike requestPagedAnchors, this writes into paramsMap directly and sends no type, channel
     * or api type.
     */
    override fun sendGreet(pageNum: Int, lastId: String) {
        val builder = ApiParamsBuilder()
        builder.setUrl("spectator/plaza/getHotAnchors.do")
        builder.paramsMap["pagenum"] = pageNum.toString()
        builder.paramsMap["pagesize"] = PAGESIZE.toString()
        builder.paramsMap["pageId"] = lastId
        hotAnchorsRequest = request(builder, object : IModelCallback() {

            override fun callbackError(apiParams: BaseApiParams, code: Int) {
                val api = apiParams as ApiParamsBuilder
                onError(api, code)
            }

            fun onError(apiParams: ApiParamsBuilder, code: Int) {
                // All three failure paths of this request send message 1 and leave hotAnchors
                // untouched.
                sendMessage(MessageUtils.getMessage(1))
            }

            override fun callbackHttpSystemError(apiParams: BaseApiParams, code: Int) {
                val api = apiParams as ApiParamsBuilder
                onHttpSystemError(api, code)
            }

            override fun callbackOk(apiParams: BaseApiParams, code: Int, obj: JSONObject?) {
                val api = apiParams as ApiParamsBuilder
                onSuccess(api, code, obj)
            }

            override fun callbackResolveError(apiParams: BaseApiParams, code: Int) {
                val api = apiParams as ApiParamsBuilder
                onResolveError(api, code)
            }

            fun onResolveError(apiParams: ApiParamsBuilder, code: Int) {
                sendMessage(MessageUtils.getMessage(1))
            }

            fun onHttpSystemError(apiParams: ApiParamsBuilder, code: Int) {
                sendMessage(MessageUtils.getMessage(1))
            }

            fun onSuccess(apiParams: ApiParamsBuilder, code: Int, obj: JSONObject?) {
                // pageNum is captured from the enclosing call, so a response clears the list only
                // when it answers a page-1 request.
                if (pageNum == 1) {
                    hotAnchors.clear()
                }
                // A body without a "result" array throws a JSONException here instead of sending
                // message 0.
                val result = obj!!.getJSONArray("result")
                if (result.length() > 0) {
                    for (i in 0 until result.length()) {
                        val item = result.getJSONObject(i)
                        hotAnchors.add(CallingUser(item))
                    }
                }
                sendMessage(MessageUtils.getMessage(0))
            }
        })
    }

    /**
     * Returns the live list rather than a copy.
     */
    override fun getBatches(): ArrayList<CallingUser> {
        return hotAnchors
    }

    fun requestPagedAnchors(pageNum: Int, lastId: String, type: Int, loadingtime: Long) {
        val builder = ApiParamsBuilder()
        builder.put("pagenum", pageNum.toString())
        builder.put("pagesize", PAGESIZE.toString())
        builder.put("pageId", lastId)
        builder.put("type", type.toString())
        builder.put("channel", AppConstants.channel)
        builder.setApiType(HttpType.GET_HOT_ANCHORS)
        builder.setUrl("spectator/plaza/getHotAnchors.do")
        // loadingTime and the device imei are sent only for type 3 with a positive loadingtime;
        // e.g. type 3 with a loadingtime of 0 sends neither.
        if (type == 3 && loadingtime > 0) {
            builder.put("loadingTime", loadingtime.toString())
            builder.put("imei", MyApplication.phoneInfo.imei)//设备号
        }
        pagedAnchorsRequest = request(builder, object : IModelCallback() {

            override fun callbackError(apiParams: BaseApiParams, code: Int) {
                val api = apiParams as ApiParamsBuilder
                onError(api, code)
            }

            fun onError(apiParams: ApiParamsBuilder, code: Int) {
                // Failures send message 3 and keep pagedAnchors and hasMore as they were.
                sendMessage(MessageUtils.getMessage(3))
            }

            override fun callbackHttpSystemError(apiParams: BaseApiParams, code: Int) {
                val api = apiParams as ApiParamsBuilder
                onHttpSystemError(api, code)
            }

            override fun callbackOk(apiParams: BaseApiParams, code: Int, obj: JSONObject?) {
                val api = apiParams as ApiParamsBuilder
                onSuccess(api, code, obj)
            }

            override fun callbackResolveError(apiParams: BaseApiParams, code: Int) {
                val api = apiParams as ApiParamsBuilder
                onResolveError(api, code)
            }

            fun onResolveError(apiParams: ApiParamsBuilder, code: Int) {
                sendMessage(MessageUtils.getMessage(3))
            }

            fun onHttpSystemError(apiParams: ApiParamsBuilder, code: Int) {
                sendMessage(MessageUtils.getMessage(3))
            }

            fun onSuccess(apiParams: ApiParamsBuilder, code: Int, obj: JSONObject?) {
                if (1 == pageNum) {
                    pagedAnchors.clear()
                }
                val result = obj!!.getJSONArray("result")
                if (result != null && result.length() > 0) {
                    val length = result.length()
                    // hasMore is true only for a full page: 30 items gives true and 12 gives
                    // false. An empty page leaves hasMore unchanged while message 2 still goes
                    // out.
                    hasMore = length >= PAGESIZE
                    for (i in 0 until length) {
                        val item = result.getJSONObject(i)
                        val user = CallingUser(item)
                        pagedAnchors.add(user)
                    }
                }
                sendMessage(MessageUtils.getMessage(2))
            }
        })
    }


    fun requestBanners() {
        val builder = ApiParamsBuilder()
        builder.setApiType(ApiTypes.GET_BANNER_INFO)
        builder.setUrl("spectator/getBannerInfo.do")
        bannerRequest = request(builder, object : IModelCallback() {
            override fun callbackError(apiParams: BaseApiParams, code: Int) {
                val api = apiParams as ApiParamsBuilder
                onError(api, code)
            }

            override fun callbackHttpSystemError(apiParams: BaseApiParams, code: Int) {
                val api = apiParams as ApiParamsBuilder
                onHttpSystemError(api, code)
            }

            override fun callbackOk(apiParams: BaseApiParams, code: Int, obj: JSONObject?) {
                val api = apiParams as ApiParamsBuilder
                onSuccess(api, code, obj)
            }

            override fun callbackResolveError(apiParams: BaseApiParams, code: Int) {
                val api = apiParams as ApiParamsBuilder
                onResolveError(api, code)
            }

            fun onSuccess(apiParams: ApiParamsBuilder, code: Int, obj: JSONObject?) {
                // A missing or empty "banners" array yields an empty list, which is still sent
                // with message 4.
                val result = obj!!.getJSONObject("result")
                val banners = result.optJSONArray("banners")
                val list = ArrayList<BannerBean>()
                if (banners != null && banners.length() > 0) {
                    val length = banners.length()
                    for (i in 0 until length) {
                        val item = banners.getJSONObject(i)
                        list.add(BannerBean(item))
                    }
                }
                sendMessage(MessageUtils.getMessage(4, list))
            }

            // Banner failures send no message, so listeners hear nothing back when this request
            // fails.
            fun onError(apiParams: ApiParamsBuilder, code: Int) {
            }

            fun onResolveError(apiParams: ApiParamsBuilder, code: Int) {
            }

            fun onHttpSystemError(apiParams: ApiParamsBuilder, code: Int) {
            }
        })
    }
}
