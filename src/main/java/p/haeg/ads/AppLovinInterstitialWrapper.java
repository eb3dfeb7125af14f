/*
 * Wraps an interstitial ad so the rest of the SDK can query it through WeakAdContainer and
 * AdFormatProvider. The view is held weakly. Placement, unit id, size and mediation SDK come from
 * the AdInfo2. HTML, VAST XML, creative type and creative id come from the AdPayload, which also
 * serves as the reference holder and receives the loaded view weakly in onAdLoaded. The reported
 * SDK is a fixed AdSdk constant, and the format is the AdType fixed at construction.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class AppLovinInterstitialWrapper extends WeakAdContainer implements AdFormatProvider {

    public final AdPayload adPayload;
    public final AdInfo2 adInfo;
    public final AdType adType;

    public AppLovinInterstitialWrapper(Object view, AdInfo2 adData, AdType adType, AdPayload adPayload) {
        this.setViewRef(new WeakReference<>(view));
        this.adInfo = adData;
        this.adType = adType;
        this.adPayload = adPayload;
    }

    /**
     * clearAdState calls release on the payload, while release calls clearAd on it. These are two
     * different payload calls.
     */
    @Override
    public void clearAdState() {
        adPayload.release();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return adPayload;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adInfo.getSize(AdFormat.INTERSTITIAL);
    }

    @Override
    public String getAdContent() {
        return adPayload.getHtml();
    }

    @Override
    public AdCreativeType getCreativeType() {
        return adPayload.getAdType();
    }


    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getVastContent() {
        return adPayload.getXml();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.APPLOVIN;
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object viewInstance) {
        adPayload.setReference(new WeakReference<>(viewInstance));
    }

    @Override
    public String getCreativeId(Object viewInstance) {
        // The creative id comes only from the payload; viewInstance is not used.
        return adPayload.getCreativeId();
    }

    @Override
    public void release() {
        // The base container is released before the payload ad and the AdInfo2 references are
        // cleared.
        super.release();
        adPayload.clearAd();
        adInfo.clearReferences();
    }

    @Override
    public AdType getAdFormat() {
        return adType;
    }

    @Override
    public String getAdUnitIdOverride() {
        return adInfo.getAdUnitIdOverride();
    }
}
