/*
 * Picks ad dimensions from fixed ladders of standard sizes by testing the screen against each tier
 * from largest to smallest and taking the first that fits with room to spare. Dialog sizes come
 * from 1024x768, 800x480, 480x320 and 300x250, with caller-given padding added. Banner sizes come
 * from 728x90, 468x60 and 320x50, with no padding. The width and height methods repeat identical
 * tests, so for the same arguments they pick the same tier and return a matched pair.
 */
package ad.phone580.cn;

/**
 * 通用的广告大小计算
 */
public class AdSizeCalculator {
    /**
     * Dialog tiers. Keep each width paired with its height, because selectWidth and selectHeight
     * both test both values of a tier.
     */
    private int largeWidth = 1024;// 大
    private int largeHeight = 768;// 大（高）
    private int mediumWidth = 800;// 中
    private int mediumHeight = 480;// 中（高）
    private int smallWidth = 480;// 小
    private int smallHeight = 320;// 小（高）
    private int squareWidth = 300;// 正方形
    private int squareHeight = 250;// 正方形（高）

    /**
     * Banner tiers, checked from largest to smallest by selectBannerWidth and selectBannerHeight.
     */
    int leaderboardWidth = 728;// 排行榜
    int leaderboardHeight = 90;// 排行榜（高）
    int bannerWidth = 468;// 横幅
    int bannerHeight = 60;// 横幅（高）
    int mobileWidth = 320;// 针对手机的
    int mobileHeight = 50;// 手机的（高）

    /**
     * 根据分辨率选择广告宽度
     */
    public int selectWidth(int scrWidth, int scrHeight, int widthPadding, int heightPadding) {
        int width = 0;
        // Both comparisons are strict and padding is added to the tier size, so a screen of
        // exactly 1024x768 with no padding drops to 800. Example: a 720x1280 screen with
        // heightPadding 140 fails 1024 and 800 on width, then passes 720>480 and 1280>460, giving
        // 480.
        if (scrWidth > largeWidth + widthPadding && scrHeight > largeHeight + heightPadding) {
            width = largeWidth;
        } else if (scrWidth > mediumWidth + widthPadding && scrHeight > mediumHeight + heightPadding) {
            width = mediumWidth;
        } else if (scrWidth > smallWidth + widthPadding && scrHeight > smallHeight + heightPadding) {
            width = smallWidth;
        } else if (scrWidth > squareWidth + widthPadding && scrHeight > squareHeight + heightPadding) {
            width = squareWidth;
        } else {
            width = squareWidth;
        }
        return width;
    }

    /**
     * 根据分辨率选择广告高度
     */
    public int selectHeight(int scrWidth, int scrHeight, int widthPadding, int heightPadding) {
        int height = 0;
        if (scrWidth > largeWidth + widthPadding && scrHeight > largeHeight + heightPadding) {
            // Same tests as selectWidth, so the 720x1280 example with padding 140 returns 320
            // here.
            height = largeHeight;
        } else if (scrWidth > mediumWidth + widthPadding && scrHeight > mediumHeight + heightPadding) {
            height = mediumHeight;
        } else if (scrWidth > smallWidth + widthPadding && scrHeight > smallHeight + heightPadding) {
            height = smallHeight;
        } else if (scrWidth > squareWidth + widthPadding && scrHeight > squareHeight + heightPadding) {
            height = squareHeight;
        } else {
            height = squareHeight;
        }
        return height;
    }

    /**
     * 根据分辨率选择banner宽度
     */
    public int selectBannerWidth(int scrWidth, int scrHeight) {
        int width = 0;
        // Example: a screen with a 1080 short side and a taller long side passes 1080>728 and
        // beats 90 in height, so it gets 728.
        if (scrWidth > leaderboardWidth && scrHeight > leaderboardHeight) {
            width = leaderboardWidth;
        } else if (scrWidth > bannerWidth && scrHeight > bannerHeight) {
            width = bannerWidth;
        } else if (scrWidth > mobileWidth && scrHeight > mobileHeight) {
            width = mobileWidth;
        } else {
            width = mobileWidth;
        }
        return width;
    }

    /**
     * 根据分辨率选择banner高度
     */
    public int selectBannerHeight(int scrWidth, int scrHeight) {
        int height = 0;
        if (scrWidth > leaderboardWidth && scrHeight > leaderboardHeight) {//728*90
            // The tier chosen here matches selectBannerWidth for the same arguments, giving
            // 728x90, 468x60 or 320x50.
            height = leaderboardHeight;
        } else if (scrWidth > bannerWidth && scrHeight > bannerHeight) {//468*60
            height = bannerHeight;
        } else if (scrWidth > mobileWidth && scrHeight > mobileHeight) {//320*50
            height = mobileHeight;
        } else {
            height = mobileHeight;
        }
        return height;
    }

}
