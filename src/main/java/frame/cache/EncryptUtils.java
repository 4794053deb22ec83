package frame.cache;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as hex text, used for cache file names, device ids and request signatures.
 */
public class EncryptUtils {

    /** The MD5 digest of the UTF-8 text in lower-case hex. */
    public static String encrypt(String text) {
        return encrypt(text, false);
    }

    public static String encrypt(String text, boolean upperCase) {
        String hex = md5(text);
        return upperCase ? hex.toUpperCase() : hex;
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
