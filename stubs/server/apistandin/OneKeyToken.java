// Stand-in for the app's API server: trades a one-key sign-in token (as the one-key SDK stand-in
// issues it: "sy1." + URL-safe Base64 of "<phone>:<issued-at millis>") for the phone number.
package apistandin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class OneKeyToken {
    /** Tokens older than this are refused, as the carrier's are. */
    static final long MAX_AGE_MILLIS = 10 * 60 * 1000;

    private OneKeyToken() {
    }

    /** The phone number the token stands for, or null for a malformed or expired token. */
    static String phoneOf(String token) {
        if (token == null || !token.startsWith("sy1.")) {
            return null;
        }
        try {
            String plain = new String(Base64.getUrlDecoder().decode(token.substring(4)), StandardCharsets.UTF_8);
            int colon = plain.indexOf(':');
            String phone = plain.substring(0, colon);
            long issued = Long.parseLong(plain.substring(colon + 1));
            boolean fresh = Math.abs(System.currentTimeMillis() - issued) <= MAX_AGE_MILLIS;
            return fresh && phone.matches("\\d{5,15}") ? phone : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
