package ad.phone580.cn.util;

import ad.phone580.cn.AdConfig;

/**
 * Stand-in for the SDK's cipher, which is not rebuilt: decrypt decodes nothing and gives its text
 * back as it is.
 */
public class CryptoUtil {
    public static String key = AdConfig.encodedKeyPrimary;

    public static String decrypt(String key, String text, String seed, String iv) {
        return text;
    }
}
