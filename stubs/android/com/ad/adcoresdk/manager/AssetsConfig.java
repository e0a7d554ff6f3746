// Stand-in for the ad SDK's configuration: it only keeps the channel and product it is given.
package com.ad.adcoresdk.manager;

public class AssetsConfig {
    static String channel;
    static String product;

    public static void setKeyChannel(String keyChannel) {
        channel = keyChannel;
    }

    public static void setKeyProduct(String keyProduct) {
        product = keyProduct;
    }
}
