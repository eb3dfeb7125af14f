// Stand-in for Mintegral's MBBidRewardVideoHandler: only what this SDK calls (its type, searched for by reflection).
package com.mbridge.msdk.out;

public class MBBidRewardVideoHandler {
}
