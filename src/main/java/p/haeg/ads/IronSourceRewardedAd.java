/*
 * Wraps an ironSource rewarded ad for inspection, keeping the ad through a weak reference and
 * delegating extraction to an IronSourceAdPayload. onAdLoaded passes the loaded object to the
 * payload, and the getters read its creative type and creative id. release clears the container,
 * then the payload, then the ad info's references.
 */
package p.haeg.ads;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class IronSourceRewardedAd extends WeakAdContainer implements AdFormatProvider {

	public final AdInfo2 adSource;
	public final IronSourceAdPayload adWrapper;

	public IronSourceRewardedAd(Object ad, AdInfo2 adSource, NetworkConfigs adNetworkConfigs) {
		super();

		setViewRef(new WeakReference(ad));
		this.adSource = adSource;
		// The payload's placement id comes from the extras under placement_id.
		this.adWrapper = new IronSourceAdPayload(adNetworkConfigs, adSource.getAdSdk(), AdFormat.REWARDED, adSource.getExtraOrDefault("placement_id"));
	}

	@Override
	public AdType getAdFormat() {
		// The JSON rewarded type is reported for every ad.
		return AdType.REWARDED_AD_JSON;
	}

	@Override
	public void clearAdState() {
		adWrapper.refresh();
	}

	@Override
	public AdReferenceHolder getReferenceHolder() {
		return adWrapper;
	}

	@Override
	public AdCreativeType getCreativeType() {
		return adWrapper.getCreativeType();
	}

	@Override
	public String getAdUnitId() {
		return adSource.getAdUnitId();
	}

	@Override
	public String getAdUnitIdOverride() {
		return adSource.getAdUnitId();
	}

	@Override
	public String getAdContent() {
		// Returns null; creative details come only through the payload's type and id.
		return null;
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.IRONSOURCE;
	}

	@Override
	public AdSizeConfig getAdSizeConfig() {
		return adSource.getSize(AdFormat.REWARDED);
	}

	@Override
	public AdSdk getMediationSdk() {
		return adSource.getAdSdk();
	}

	@Override
	public void onAdLoaded(Object adObject) {
		adWrapper.setReference(new WeakReference(adObject));
	}

	@Override
	public String getCreativeId(Object o) {
		return adWrapper.getCreativeId();
	}

	@Override
	public void release() {
		super.release();
		adWrapper.clearAd();
		adSource.clearReferences();
	}

	@Override
	public String getVastContent() {
		return null;
	}

	@Override
	public String getPlacementId() {
		return adSource.getPlacementId();
	}
}
