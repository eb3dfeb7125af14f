/*
 * Verifies banner ads served through Meson. verifyAd reports an unsupported network to the
 * listener and stops. Otherwise it registers Meson's SDK version, builds AdInfo2 from the call's
 * arguments and extra data, creates a banner network adapter through the router and hands it the
 * ad. onAdDisplayed later forwards readiness to that same adNetworkHandler.
 */
package p.haeg.ads;

import ai.meson.sdk.MesonSdk;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

public class MesonBannerAdapter extends AdVerifierBase {

    public MesonBannerAdapter(MediationParams data) {
        super(data);
    }

    public void initSdk() {
        AdNetworkManager.getInstance().registerSdkVersion(AdSdk.MESON, MesonSdk.Companion.getSDKVersion());
    }

    @Override
    public VerificationStatus verifyAd(Object adObject, String adKey, AdSdk adSdk, String sdkVersion, String creativeId, String serializedAdExtraData, String placement, Map<String, Object> adExtraData, TimeoutAdQualityListener listener) {
        super.verifyAd(adObject, adKey, adSdk, sdkVersion, creativeId, serializedAdExtraData, placement, adExtraData, listener);

        // With a null listener, an unsupported network takes the else branch, so the SDK version
        // is registered and verification carries on.
        if (!AdNetworkManager.getInstance().isAdSupported(adSdk) && listener != null) {
            listener.onAdNotVerified(adObject, AdFormat.BANNER, DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, adSdk.getId(), adSdk.getName(), System.currentTimeMillis());
            return VerificationStatus.DO_NOT_WAIT;
        } else {
            initSdk();
        }
        // The ad unit id is "" when the extras map is null or has no "ad_unit_id".
        String adUnitId = adExtraData != null && adExtraData.containsKey("ad_unit_id") ? adExtraData.get("ad_unit_id").toString() : "";
        AdInfo2 adInfo = createAdData(adObject, adUnitId, adKey);
        adInfo.setExtra(adKey);
        // The placement is preferred as the custom id; the serialized extra data is used only when
        // placement is null.
        adInfo.setCustomId(placement != null ? placement : serializedAdExtraData);
        adInfo.setExtras(adExtraData, adFormat);
        // This replaces the unit id given to the AdInfo2 constructor with creativeId.
        adInfo.setAdUnitId(creativeId);

        adNetworkHandler = AdNetworkRouter.createBannerAdapter(
                adSdk,
                new AdNetworkParams(
                        eventsBridge,
                        adInfo,
                        wrapAd(adObject, adSdk),
                        eventBus,
                        null,
                        listener,
                        null,
                        null,
                        null));
        // Without an adapter for adSdk, the result is DO_NOT_WAIT.
        if (adNetworkHandler != null) {
            adNetworkHandler.onAdLoaded(adObject);
            return adNetworkHandler.getVerificationStatus();
        }
        return VerificationStatus.DO_NOT_WAIT;
    }

    @Override
    public void onAdDisplayed(Object adObject, String adKey, AdSdk adSdk, String sdkVersion, String creativeId, String serializedAdExtraData, String placement, Map<String, Object> adExtraData, AdQualityListener listener) {
        super.onAdDisplayed(adObject, adKey, adSdk, sdkVersion, creativeId, serializedAdExtraData, placement, adExtraData, listener);
        // Only forwards readiness if verifyAd already created an adapter.
        if (adNetworkHandler != null) {
            adNetworkHandler.onAdObjectReady(adObject);
        }
    }

    /**
     * Returns the ad unchanged.
     */
    public Object wrapAd(Object adObject, AdSdk sdk) {
        return adObject;
    }

    public AdInfo2 createAdData(Object loadedAd, String adUnitId, Object adKey) {
        return new AdInfo2(AdSdk.MESON, loadedAd, AdFormat.BANNER, adUnitId);
    }
}
