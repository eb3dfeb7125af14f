/*
 * Stands in as the AdEventListener for one ad and forwards each event to a delegate adapter that
 * is only built once the ad object is ready. Until then, event calls do nothing and the two
 * queries return fixed defaults, while onAdLoaded reports the ad as not verified because checking
 * happens at display. onAdObjectReady asks the subclass for an Activity, stores it in the shared
 * params, builds the delegate from the factory and replays load and ready on it. onAdDisplayed
 * forwards the event and then drops the delegate, factory and params.
 */
package p.haeg.ads;

import android.app.Activity;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

public abstract class AbstractAdVerifier implements AdEventListener {

    public final AdFormat adFormat;
    public final AdSdk adSdk;

    /**
     * Source of the delegate, used once in onAdObjectReady; set to null after display.
     */
    public AdNetworkFactory verifierFactory;
    public AdNetworkParams adContext;
    /**
     * Stays null until onAdObjectReady finds an Activity, and becomes null again after
     * onAdDisplayed, so forwarding and the defaults below depend on this field.
     */
    public AdEventListener delegate;

    public AbstractAdVerifier(
            AdFormat adFormat,
            AdSdk adSdk,
            AdNetworkFactory verifierFactory,
            AdNetworkParams adContext
    ) {
        this.adFormat = adFormat;
        this.adSdk = adSdk;
        this.verifierFactory = verifierFactory;
        this.adContext = adContext;
    }

    @Override
    public void onAdDisplayed() {
        if (delegate != null) {
            delegate.onAdDisplayed();
        }
        // Clearing after forwarding means later events are ignored and getAdResult falls back to
        // UNKNOWN.
        delegate = null;
        verifierFactory = null;
        adContext = null;
    }

    @Override
    public void onAdFailed() {
        if (delegate != null) {
            delegate.onAdFailed();
        }
    }

    @Override
    public void onAdDestroyed() {
        if (delegate != null) {
            delegate.onAdDestroyed();
        }
    }

    @Override
    public AdResult getAdResult() {
        // With no delegate the result is UNKNOWN rather than null.
        return delegate != null ? delegate.getAdResult() : new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public VerificationStatus getVerificationStatus() {
        return delegate != null ? delegate.getVerificationStatus() : VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdClicked() {
        if (delegate != null) {
            delegate.onAdClicked();
        }
    }

    @Override
    public void onAdClosed() {
        if (delegate != null) {
            delegate.onAdClosed();
        }
    }

    @Override
    public void onAdLoaded(Object object) {
        // Verification is deferred to display, so a load is reported with reason
        // AD_VALIDATED_ON_DISPLAY.
        adContext.getEventsBridge().reportNotVerified(adContext.getMediatorExtraData().getAd(), adFormat, adSdk, adContext.getMediatorExtraData().getAdUnitId(), DirectMediationAdNotVerifyReason.AD_VALIDATED_ON_DISPLAY, adContext.getMediationEvent(), adContext.getPublisherEventsBridge());
    }

    @Override
    public void onStop() {
        if (delegate != null) {
            delegate.onStop();
        }
    }

    @Override
    public void onAdObjectReady(Object object) {
        final Activity activity = getActivity(object);
        // If the subclass cannot extract an Activity, no delegate is built and every later event
        // is dropped.
        if (activity == null) {
            return;
        }
        // Must run before createAdapter, because the factories read getLoadedAd from these params
        // to build their wrappers.
        adContext.setLoadedAd(activity);
        delegate = verifierFactory.createAdapter(adContext);
        delegate.onAdLoaded(activity);
        delegate.onAdObjectReady(activity);
    }

    /**
     * Returns the Activity held by the given ad object, or null when there is none.
     */
    public abstract Activity getActivity(Object activity);

}
