/*
 * Holds one anchor parsed from a JSON object, with most fields read-only outside the class and a
 * helper that picks the sex icon.
 */
package cn.pelderix.meetoftuhao.module.calling.data

import cn.pelderix.meetoftuhao.R
import org.json.JSONObject

class CallingUser {
    var nickname = ""
        private set
    var age = ""
        private set
    var temperament = ""
        private set
    private var sex = 0
    var signature = ""
        private set
    private var liveId = ""
    var id = ""
    var singleChatPrice = ""
        private set
    var avatar = ""
    var miniAvatar = ""
    var liveStatus = 0
        private set
    private var isLive = 0 // 是否直播
    var ryId = ""
    /**
     * Only sex 0 maps to an icon, large or small depending on isLarge; any other value returns 0,
     * meaning no drawable.
     */
    fun getSexIconRes(isLarge: Boolean): Int {
        val res: Int
        if (sex == 0) {
            res = if (isLarge) R.drawable.lobby_label_icon_woman else R.drawable.uesr_icon_woman
        } else {
            res = 0
        }
        return res
    }

    constructor()

    constructor(json: JSONObject) : this() {
        fillFromJson(json)
    }

    /**
     * optString and optInt give "" and 0 for missing keys, so an object without "sex" still gets
     * the sex-0 icon. Keys are snake_case except isLive.
     */
    private fun fillFromJson(obj: JSONObject) {
        nickname = obj.optString("nickname")
        age = obj.optString("age")
        temperament = obj.optString("temperament")
        sex = obj.optInt("sex")
        signature = obj.optString("signature")
        liveId = obj.optString("live_id")
        id = obj.optString("id")
        singleChatPrice = obj.optString("single_chat_price")
        avatar = obj.optString("avatar")
        miniAvatar = obj.optString("mini_avatar")
        liveStatus = obj.optInt("live_status")
        isLive = obj.optInt("isLive")
        ryId = obj.optString("ry_id")
    }
}
