// Stand-in for AppLovin MAX's MaxError: only what this SDK calls (passed through to the app's listener).
package com.applovin.mediation;

public class MaxError {
}
