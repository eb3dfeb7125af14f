// Stand-in for Mintegral's BannerAdListener: only what this SDK calls.
package com.mbridge.msdk.out;

public interface BannerAdListener {

    void closeFullScreen(MBridgeIds ids);

    void onClick(MBridgeIds ids);

    void onCloseBanner(MBridgeIds ids);

    void onLeaveApp(MBridgeIds ids);

    void onLoadFailed(MBridgeIds ids, String message);

    void onLoadSuccessed(MBridgeIds ids);

    void onLogImpression(MBridgeIds ids);

    void showFullScreen(MBridgeIds ids);
}
