// Stand-in for AppLovin MAX's MaxReward: only what this SDK calls (passed through to the app's listener).
package com.applovin.mediation;

public class MaxReward {
}
