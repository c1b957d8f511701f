/*
 * Turns text into a fixed key: the MD5 of its UTF-8 bytes as 32 lowercase hex digits, or the
 * decimal String.hashCode if hashing throws.
 */
package ad.phone580.cn.util;

import java.security.MessageDigest;

public class Digest {

    /** The text's MD5 as lowercase hex. */
    public static String hash(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
