/*
 * Contract for verifying an ad's quality and tracking its lifetime. An ad is verified either with
 * a timeout-aware listener or with a plain quality listener, and tracking is started and stopped
 * for an ad and format pair.
 */
package p.haeg.ads;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

public interface AdVerificationCallback extends AdController {
    /**
     * Returns a VerificationStatus directly, while the listener receives the quality result.
     */
    VerificationStatus verifyAdWithTimeout(Object ad, String virtualLocation, AdSdk sdk, String adNetwork, String adUnitId, String placementId, String creativeId, Map<String, Object> extras, TimeoutAdQualityListener listener);

    void startTracking(Object ad, AdFormat adFormat);

    void stopTracking(Object ad, AdFormat adFormat);

    void verifyAd(Object ad, String virtualLocation, AdSdk sdk, String adNetwork, String adUnitId, String placementId, String creativeId, Map<String, Object> extras, AdQualityListener listener);
}
