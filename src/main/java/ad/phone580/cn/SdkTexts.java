/*
 * Hands out the SDK's fixed texts. Every getter passes one AdConfig constant through reveal, so
 * all of them share the same CryptoUtil.decrypt call, its key and its extra arguments. Instances
 * hold no state.
 */
package ad.phone580.cn;

import ad.phone580.cn.util.CryptoUtil;

/**
 * The SDK's hidden texts: each getter hands out one of AdConfig's encoded constants through
 * CryptoUtil.decrypt. CryptoUtil is a stand-in that decodes nothing, so the texts stay encoded.
 */
public class SdkTexts {

    /**
     * Every call uses CryptoUtil.key as it is at call time, with encodedSeedB and encodedSeedC as
     * the last two arguments, so changing either constant changes what every getter returns.
     */
    private static String reveal(String encoded) {
        return CryptoUtil.decrypt(CryptoUtil.key, encoded, AdConfig.encodedSeedB, AdConfig.encodedSeedC);
    }

    public String getKey() {
        return reveal(AdConfig.encodedKeySecondary);
    }

    public String getIv() {
        return reveal(AdConfig.encodedSeedA);
    }

    public String getCacheDirName() {
        return reveal(AdConfig.encodedPathA);
    }

    public String getDialogTitle() {
        return reveal(AdConfig.encodedTokenA);
    }

    public String getDefaultTitle() {
        return reveal(AdConfig.encodedTokenB);
    }

    public String getConfirmText() {
        return reveal(AdConfig.encodedSeedB);
    }

    public String getCancelText() {
        return reveal(AdConfig.encodedSeedC);
    }

    public String getDialogDetailText() {
        return reveal(AdConfig.encodedPathB);
    }

    public String getDownloadText() {
        return reveal(AdConfig.encodedPathD);
    }

    public String getDetailText() {
        return reveal(AdConfig.encodedPathC);
    }

    public String getStorageUnavailableText() {
        return reveal(AdConfig.encodedTokenC);
    }

    public String getButtonText() {
        return reveal(AdConfig.encodedKeyPrimary);
    }

    public String getPriceLabel() {
        // Reads the same constant as getDialogTitle, so both return equal text.
        return reveal(AdConfig.encodedTokenA);
    }
}
