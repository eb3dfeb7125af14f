// Stand-in for Pangle's PAGRewardItem: only what this SDK calls (it is only passed along).
package com.bytedance.sdk.openadsdk.api.reward;

public class PAGRewardItem {
}
