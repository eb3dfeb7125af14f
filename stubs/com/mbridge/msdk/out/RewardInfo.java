// Stand-in for Mintegral's RewardInfo: only what this SDK calls (it is only passed along).
package com.mbridge.msdk.out;

public class RewardInfo {
}
