/*
 * Fills request parameters with three defaults on construction: a version value, a VIP flag and
 * the current city. Each is added only when the map from the parent constructor lacks that key.
 */
package cn.pelderix.meetoftuhao.module.base.params;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import com.cysaro.host.utils.mode.CommonParams;

public class ApiParamsBuilder extends CommonParams {

    public ApiParamsBuilder() {
        super();
        if (!getParamsMap().containsKey("cysaroVer")) {
            getParamsMap().put("cysaroVer", "4");
        }
        if (!getParamsMap().containsKey("isVip")) {
            // Stored as the string "1" or "0", not as a boolean.
            getParamsMap().put("isVip", MyApplication.isActualVip() ? "1" : "0");
        }

        if (!getParamsMap().containsKey("localPosition")) {
            getParamsMap().put("localPosition", MyApplication.getCity());
        }
    }
}
