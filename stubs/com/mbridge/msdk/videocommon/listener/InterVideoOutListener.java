// Stand-in for Mintegral's InterVideoOutListener: only what this SDK calls.
package com.mbridge.msdk.videocommon.listener;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public interface InterVideoOutListener {

    void onAdClose(String message, MBridgeIds ids, RewardInfo rewardInfo);
}
