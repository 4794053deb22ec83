/*
 * Sends a request to closeStrategyMsg.do for a one-to-one video strategy message, identified by
 * its strategy id. closeStrategy builds the request and passes it to BaseModel.request with a
 * CloseStrategyCallback. That callback's handlers accept every outcome and do nothing with it, so
 * callers get no result back from this class.
 */
package cn.pelderix.meetoftuhao.module.calling.model

import android.os.Handler
import cn.pelderix.meetoftuhao.module.base.params.ApiParamsBuilder
import cn.pelderix.meetoftuhao.module.calling.apitype.ApiTypes
import com.cysaro.host.utils.CommonModel
import com.cysaro.host.utils.mode.BaseModel
import com.cysaro.host.utils.mvp.model.BaseApiParams
import com.cysaro.host.utils.mvp.model.IModelCallback
import org.json.JSONObject

/**
 * 一对一
 */
class OneToOneVideoImpl constructor(handler: Handler) : BaseModel(handler) {

    /**
     * Holds the id returned by the latest closeStrategy request; each call overwrites it.
     */
    private var closeRequestId: String = ""
    private var commonModel: CommonModel = CommonModel(handler)

    /**
     * 关闭策略消息
     *
     * @param strategyId 策略Id
     */
    fun closeStrategy(strategyId: String) {
        val params = ApiParamsBuilder()
        params.setUrl("spectator/video/strategy/closeStrategyMsg.do")
        params.setApiType(ApiTypes.CLOSE_STRATEGY_MSG)
        params.put("strategyId", strategyId)
        // Every call creates a fresh callback instance.
        closeRequestId = request(params, CloseStrategyCallback())
    }

    /**
     * Nested rather than inner, so it holds no reference to the model. Each override casts the
     * params to ApiParamsBuilder and forwards them to an empty handler, so success and every
     * failure kind end the same way.
     */
    class CloseStrategyCallback : IModelCallback() {

        override fun callbackError(apiParams: BaseApiParams, code: Int) {
            val api = apiParams as ApiParamsBuilder
            onError(api, code)
        }

        override fun callbackHttpSystemError(apiParams: BaseApiParams, code: Int) {
            val api = apiParams as ApiParamsBuilder
            onHttpSystemError(api, code)
        }

        override fun callbackResolveError(apiParams: BaseApiParams, code: Int) {
            val api = apiParams as ApiParamsBuilder
            onResolveError(api, code)
        }

        override fun callbackOk(apiParams: BaseApiParams, code: Int, obj: JSONObject?) {
            val api = apiParams as ApiParamsBuilder
            onSuccess(api, code, obj)
        }

        fun onSuccess(apiParams: ApiParamsBuilder, code: Int, obj: JSONObject?) {}

        fun onError(apiParams: ApiParamsBuilder, code: Int) {}

        fun onHttpSystemError(apiParams: ApiParamsBuilder, code: Int) {}

        fun onResolveError(apiParams: ApiParamsBuilder, code: Int) {}


    }

    companion object
}
