package p.haeg.ads;

import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;

/**
 * What the host hands over for one ad: the mediation SDK, the ad (or its wrapper), the app's own
 * listener or load callback, the AHListener, and optionally in-app bidding, a container view and
 * the ad unit. The factories add the format and the controller type.
 */
public class MediationParams {

    private final AdSdk mediationSdk;
    /**
     * Not final: setAdWrapper replaces the ad with the SDK's wrapper.
     */
    private Object ad;
    private final Object listener;
    private final AHListener ahListener;
    private final InAppBidding inAppBidding;
    private final ViewGroup container;
    /**
     * Ad unit, format and native type stay null until a factory sets them.
     */
    private String adUnitId;
    private AdFormat adFormat;
    private NativeAdType nativeAdType;

    public MediationParams(AdSdk mediationSdk, Object ad, Object listener, AHListener ahListener) {
        // No in-app bidding and no container view.
        this(mediationSdk, ad, listener, ahListener, null, null);
    }

    public MediationParams(AdSdk mediationSdk, Object ad, Object listener, AHListener ahListener,
                           InAppBidding inAppBidding, ViewGroup container) {
        this.mediationSdk = mediationSdk;
        this.ad = ad;
        this.listener = listener;
        this.ahListener = ahListener;
        this.inAppBidding = inAppBidding;
        this.container = container;
    }

    /**
     * The same params for another ad and listener, keeping the format, type and ad unit.
     */
    public MediationParams copy(Object ad, Object listener) {
        // Only the ad and listener change; the AHListener, in-app bidding and container objects
        // are shared with this instance.
        MediationParams params = new MediationParams(mediationSdk, ad, listener, ahListener, inAppBidding, container);
        params.adUnitId = adUnitId;
        params.adFormat = adFormat;
        params.nativeAdType = nativeAdType;
        return params;
    }

    public AdSdk getMediationSdk() {
        return mediationSdk;
    }

    public Object getAdObject() {
        return ad;
    }

    /**
     * A wrapper made by the SDK stands in for the ad from here on.
     */
    public void setAdWrapper(Object adWrapper) {
        // From here on getAdObject() gives the wrapper instead of the original ad.
        this.ad = adWrapper;
    }

    /**
     * The app's own listener or load callback.
     */
    public Object getListener() {
        return listener;
    }

    public AHListener getAhListener() {
        return ahListener;
    }

    public InAppBidding getInAppBidding() {
        return inAppBidding;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Null unless set; copy() carries it over.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdFormat getAdFormat() {
        return adFormat;
    }

    public void setAdFormat(AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    public NativeAdType getNativeAdType() {
        return nativeAdType;
    }

    public void setAdType(NativeAdType nativeAdType) {
        this.nativeAdType = nativeAdType;
    }
}
