// Stand-in for Mintegral's MBRewardVideoHandler: only what this SDK calls. It keeps the listener set on it.
package com.mbridge.msdk.out;

public class MBRewardVideoHandler {

    private RewardVideoListener rewardVideoListener;

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.rewardVideoListener = listener;
    }
}
