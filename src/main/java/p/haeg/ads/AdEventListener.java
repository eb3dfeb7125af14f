package p.haeg.ads;

import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdResult;

/**
 * Lifecycle callbacks an ad network adapter receives, plus queries for its result and verification
 * state.
 */
public interface AdEventListener {
    void onAdLoaded(Object data);

    void onAdDisplayed();

    void onAdObjectReady(Object data);

    void onAdClicked();

    void onAdClosed();

    void onAdFailed();

    void onAdDestroyed();

    void onStop();

    AdResult getAdResult();

    VerificationStatus getVerificationStatus();

    /**
     * The host shows the ad; a handler that acts on it overrides this.
     */
    default void showAd() {
    }
}
