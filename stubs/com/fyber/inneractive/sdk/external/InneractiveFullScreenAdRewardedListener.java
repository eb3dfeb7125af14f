// Stand-in for Fyber Inneractive's InneractiveFullScreenAdRewardedListener: only what this SDK calls (its type).
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
}
