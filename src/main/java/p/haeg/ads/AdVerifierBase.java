package p.haeg.ads;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

import kotlinx.coroutines.CoroutineScope;

/**
 * Base of the direct-mediation verifiers: a mediation platform hands over each ad it loaded
 * (verifyAd) and tells when it is shown (onAdDisplayed). A subclass routes the ad to the handler of
 * the network that served it and keeps that handler in adNetworkHandler. As the controller the
 * format factories build for a mediation platform, its result is that of the handler.
 */
public abstract class AdVerifierBase implements AdController {

    public final MediationParams mediationParams;
    public final AdFormat adFormat;
    public final AdEventReporter eventsBridge = new AdEventReporter();
    public final CoroutineScope scope;
    public final EventBus eventBus;

    /**
     * The handler made for the last ad given to verifyAd; null when none was made.
     */
    public AdEventListener adNetworkHandler;

    /**
     * The listener given with the last ad, kept so that the display listener can be joined to it.
     */
    public TimeoutAdQualityListener mediationEvent;

    public AdVerifierBase(MediationParams mediationParams) {
        this.mediationParams = mediationParams;
        this.adFormat = mediationParams.getAdFormat();
        // Each verifier gets its own scope, cancelled in destroy, and an event bus running on it.
        this.scope = ScopeHolder.INSTANCE.createScope();
        this.eventBus = new EventBus(scope);
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    /**
     * Starts the listener's timeout for this ad: without a result in time it gets TIMEOUT.
     */
    public VerificationStatus verifyAd(Object adObject, String adContent, AdSdk adNetworkSdk, String mediationUnitId,
                                       String adNetworkUnitId, String mediationCid, String adNetworkCid,
                                       Map<String, Object> extraData, TimeoutAdQualityListener mediationEvent) {
        // The listener is replaced even by null, so a later onAdDisplayed finds nothing to join
        // for an older ad.
        this.mediationEvent = mediationEvent;
        if (mediationEvent != null) {
            // adNetworkSdk must not be null when a listener is given.
            mediationEvent.scheduleTimeout(adObject, adFormat, adNetworkSdk.getId(), adNetworkSdk.getName());
        }
        // The base always answers DO_NOT_WAIT.
        return VerificationStatus.DO_NOT_WAIT;
    }

    /**
     * From the display on, the results of this ad go to displayMediationEvent.
     */
    public void onAdDisplayed(Object adObject, String adContent, AdSdk adNetworkSdk, String mediationUnitId,
                              String adNetworkUnitId, String mediationCid, String adNetworkCid,
                              Map<String, Object> extraData, AdQualityListener displayMediationEvent) {
        // Without a listener from verifyAd, the display listener is dropped.
        if (mediationEvent != null && displayMediationEvent != null) {
            mediationEvent.setDisplayListener(adObject, displayMediationEvent);
        }
    }

    @Override
    public void loadAd(Object adRequest) {
    }

    @Override
    public void showAd() {
    }

    @Override
    public void clearAd() {
        // clearAd drops the handler without calling onAdDestroyed; destroy does that.
        adNetworkHandler = null;
        if (mediationEvent != null) {
            mediationEvent.destroy();
            mediationEvent = null;
        }
    }

    @Override
    public void destroy() {
        // destroy leaves the handler and listener set; AdRegistry calls clearAd right after it.
        if (adNetworkHandler != null) {
            adNetworkHandler.onAdDestroyed();
        }
        eventBus.clear();
        ScopeHolder.INSTANCE.cancelScope(scope);
    }

    @Override
    public AdResult getAdResult() {
        // UNKNOWN until a handler exists, and again after clearAd.
        return adNetworkHandler != null ? adNetworkHandler.getAdResult() : new AdResult(AdStateResult.UNKNOWN);
    }

    @Override
    public AdResult getAdResultBackup() {
        // No separate backup is kept; AdRegistry reads this, so it gets the live result.
        return getAdResult();
    }

    @Override
    public String getAdUnitId() {
        return mediationParams.getAdUnitId();
    }

    @Override
    public Object getAdObject() {
        return mediationParams.getAdObject();
    }
}
