package cn.pelderix.meetoftuhao.module.agoracall.token;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 进入通话频道的令牌：用证书对 appId、频道、时间戳、随机数、uid 和过期时间签名
 */
public class AgoraTokenHelper {
    private static final String VERSION = "005";

    public static String generateToken(String appId, String appCertificate, String channelName, int ts,
                                       int salt, long uid, int expiredTs) throws Exception {
        String content = appId + ":" + channelName + ":" + ts + ":" + salt + ":" + uid + ":" + expiredTs;
        Mac mac = Mac.getInstance("HmacSHA1");
        // 没有证书时用 appId 作密钥
        byte[] key = (appCertificate == null || appCertificate.length() == 0 ? "key:" + appId : appCertificate)
                .getBytes(Charset.forName("UTF-8"));
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        byte[] signature = mac.doFinal(content.getBytes(Charset.forName("UTF-8")));
        return VERSION + Base64.encodeToString(signature, Base64.NO_WRAP | Base64.URL_SAFE)
                + Base64.encodeToString(content.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
