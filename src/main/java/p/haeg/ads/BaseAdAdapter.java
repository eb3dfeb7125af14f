package p.haeg.ads;

import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

import java.lang.ref.WeakReference;

import kotlinx.coroutines.CoroutineScope;

/**
 * Shared state for mediation adapters. The ad is held weakly, so the adapter does not keep it
 * alive, and every field is dropped in clearAd.
 */
public abstract class BaseAdAdapter<T> implements AdController {
    public WeakReference<T> adRef;
    public AHListener ahListener;
    public final AdFormat adFormat;
    public AdEventReporter adStateHolder = new AdEventReporter();
    public InAppBidding inAppBidding;

    public CoroutineScope scope;
    public EventBus eventBus;

    public String adUnitId;

    public AdEventListener adInstance;


    @SuppressWarnings("unchecked")
    public BaseAdAdapter(MediationParams params) {
        ahListener = params.getAhListener();
        adRef = new WeakReference<>((T) params.getAdObject());
        adFormat = params.getAdFormat();
        scope = ScopeHolder.INSTANCE.createScope();
        eventBus = new EventBus(scope);

        inAppBidding = params.getInAppBidding();
    }

    @Override
    public void showAd() {
        if (adInstance != null) {
            adInstance.showAd();
        }
    }

    /**
     * Keeps the app's own listener from the ad, so our listener can forward to it; runs before
     * attachListener.
     */
    public void captureOriginalListener() {
    }

    /**
     * Puts our listener on the ad.
     */
    public abstract void attachListener();

    /**
     * Takes our listener off the ad again, when the ad is destroyed.
     */
    public void detachListener() {
    }

    @Override
    public AdResult getAdResult() {
        // Always UNKNOWN here. The state of the current instance is reported by getAdResultBackup.
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public AdResult getAdResultBackup() {
        if (adInstance != null) {
            return adInstance.getAdResult();
        }
        return new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public void loadAd(Object config) {

    }

    @Override
    public Object getAdObject() {
        // getAdObject and getAdListener call each other by default, so a subclass must override at
        // least one of them or the call never ends.
        return getAdListener();
    }

    @Override
    public void destroy() {
        detachListener();
        if (adInstance != null) {
            adInstance.onAdDestroyed();
        }
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Also resets the shown state, so a later show starts from a clean state holder.
     */
    public void releaseAdInstance() {
        if (adInstance != null) {
            // The handler frees its params, features and verifier here.
            adInstance.onAdDisplayed();
            adInstance = null;
        }
        if (adStateHolder != null) {
            adStateHolder.reset();
        }
    }

    public void initAdapter() {
        // Subclass constructors call this after super(), so their field initializers have already
        // run by the time these hooks fire. The app's listener is kept before ours replaces it.
        captureOriginalListener();
        attachListener();
    }

    @Override
    public void clearAd() {
        // Runs first, while adStateHolder is still non-null, so the reset inside it happens. Calls
        // made after clearAd will hit null fields.
        releaseAdInstance();
        ahListener = null;
        if (adRef != null) {
            adRef.clear();
        }
        inAppBidding = null;
        if (eventBus != null) {
            eventBus.clear();
        }
        eventBus = null;
        ScopeHolder.INSTANCE.cancelScope(scope);
        scope = null;
        adStateHolder = null;
    }

    public abstract Object getAdListener();

    // Reports the ad as not verified when no supported SDK is given
    public boolean reportUnsupported(AdSdk adSdk, AdFormat adFormat) {
        boolean isUnsupported = false;
        // Both null and NONE count as unsupported. The report uses AdSdk.NONE either way.
        if (adSdk == null || adSdk == AdSdk.NONE) {
            adStateHolder.reportNotVerified(adRef.get(), adFormat, AdSdk.NONE, adUnitId, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, null, ahListener);
            isUnsupported = true;
        }
        return isUnsupported;
    }
}
