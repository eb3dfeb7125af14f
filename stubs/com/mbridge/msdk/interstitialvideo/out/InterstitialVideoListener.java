// Stand-in for Mintegral's InterstitialVideoListener: only what this SDK calls.
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public interface InterstitialVideoListener {

    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);

    void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardInfo);

    void onAdShow(MBridgeIds ids);

    void onEndcardShow(MBridgeIds ids);

    void onLoadSuccess(MBridgeIds ids);

    void onShowFail(MBridgeIds ids, String message);

    void onVideoAdClicked(MBridgeIds ids);

    void onVideoComplete(MBridgeIds ids);

    void onVideoLoadFail(MBridgeIds ids, String message);

    void onVideoLoadSuccess(MBridgeIds ids);
}
