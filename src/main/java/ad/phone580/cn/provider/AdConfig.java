package ad.phone580.cn.provider;

/**
 * What the ad controllers are handed: the SDK's AdEventHandler, to which they report.
 */
public interface AdConfig {
}
