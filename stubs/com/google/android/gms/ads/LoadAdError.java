// Stand-in for Google Mobile Ads' LoadAdError: only what this SDK calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}
