// Stand-in for the translate service's digest helper (common.crypto.digest.util): the MD5 of a
// text in the given charset, as lower-case hex, which the GIF page sends as the request's sign.
package common.crypto.digest.util;

import java.security.MessageDigest;

public class DigestUtil {

    public static String digest(String text, String charset) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
