/*
 * Holds a rewarded ad through a weak reference, together with its AdInfo2 and an AdResponseData
 * built from the rewarded config, and answers container queries from those two. Identity queries
 * such as ad unit, placement and mediation SDK come from adData. Content, impression ID and the
 * weak reference to the loaded object live in rewardedAdapter.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class RewardedAdWrapper2 extends WeakAdContainer {
    public final AdInfo2 adData;
    /**
     * Built for the REWARDED format with the INMOBI rewarded JSON object type; getReferenceHolder
     * exposes it.
     */
    public final AdResponseData rewardedAdapter;

    public RewardedAdWrapper2(Object interstitialAd, AdInfo2 adData, RewardedAdConfig2 config) {
        setViewRef(new WeakReference<>(interstitialAd));
        this.adData = adData;
        rewardedAdapter = new AdResponseData(config, adData.getAdSdk(), AdFormat.REWARDED, AdObjectType.INMOBI_REWARDED_JSON);
    }

    @Override
    public void clearAdState() {

    }

    @Override
    public void release() {
        // Base state is released first, then the response data is reset and the ad data's
        // references are cleared.
        super.release();
        rewardedAdapter.reset();
        adData.clearReferences();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return rewardedAdapter;
    }

    @Override
    public String getAdContent() {
        return rewardedAdapter.getPubContent();
    }

    public String getImpressionId() {
        return rewardedAdapter.getImpressionId();
    }

    @Override
    public String getAdUnitId() {
        return adData.getAdUnitId();
    }

    public String getAdditionalInfo() {
        return adData.getSdkName();
    }

    @Override
    public ViewGroup getContainerView() {
        // Null unless the ad object is a ViewGroup.
        return adData.getAd() instanceof ViewGroup ? (ViewGroup) (adData.getAd()) : null;
    }

    @Override
    public AdSdk getAdSdk() {
        // Always INMOBI, whereas getMediationSdk reports the SDK stored in adData.
        return AdSdk.INMOBI;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adData.getSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adData.getAdSdk();
    }

    @Override
    public void onAdLoaded(Object o) {
        rewardedAdapter.setReference(new WeakReference<>(o));
    }

    @Override
    public String getCreativeId(Object ad) {
        // Prefers the non-empty result of adData.matchSdk for the mediation and ad SDK pair;
        // otherwise returns the creative ID held by rewardedAdapter.
        return !TextUtils.isEmpty(adData.matchSdk(getMediationSdk(), getAdSdk())) ? adData.matchSdk(getMediationSdk(), getAdSdk()) : rewardedAdapter.getCreativeId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adData.getAdUnitIdOverride();
    }

    @Override
    public String getPlacementId() {
        return adData.getPlacementId();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
