/*
 * Wraps a Facebook native banner ad for inspection, delegating extraction to a FacebookNativeAd
 * payload and identity to the ad info. onAdLoaded hands the loaded object to the payload, and the
 * getters then read the payload's request id and creative id. release clears both the payload and
 * the ad info's references.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class FacebookNativeBannerAdapter extends BaseNativeAd {

	public final AdInfo2 adSource;
	public final FacebookNativeAd adapter;

	public FacebookNativeBannerAdapter(AdInfo2 adSource) {
		super();
		this.adSource = adSource;
		// The payload uses the native-banner JSON reflection id and the mediation SDK from the ad
		// info.
		this.adapter = new FacebookNativeAd(adSource.getAdSdk(), AdFormat.NATIVE, AdObjectType.FACEBOOK_NATIVE_BANNER_JSON);
	}

	@Override
	public AdType getAdFormat() {
		return AdType.NATIVE_BANNER_AD;
	}

	@Override
	public void clearAdState() {
		adapter.refresh();
	}

	@Override
	public AdReferenceHolder getReferenceHolder() {
		return adapter;
	}

	@Override
	public String getAdContent() {
		// The content reported for this ad is the payload's request id; no VAST content is
		// offered.
		return adapter.getRequestId();
	}

	@Override
	public String getAdUnitId() {
		return adSource.getAdUnitId();
	}

	@Override
	public String getAdUnitIdOverride() {
		// The override returns the same unit id as getAdUnitId.
		return adSource.getAdUnitId();
	}

	@Override
	public AdSdk getAdSdk() {
		// The network is fixed to FACEBOOK, while getMediationSdk reports the mediating SDK.
		return AdSdk.FACEBOOK;
	}

	@Override
	public String getVastContent() {
		return null;
	}

	@Override
	public AdSizeConfig getAdSizeConfig() {
		// Size is looked up as BANNER, even though the ad type is a native banner.
		return adSource.getSize(AdFormat.BANNER);
	}

	@Override
	public AdSdk getMediationSdk() {
		return adSource.getAdSdk();
	}

	@Override
	public void onAdLoaded(Object adObject) {
		adapter.setReference(new WeakReference(adObject));
	}

	@Override
	public String getCreativeId(Object o) {
		return adapter.getCreativeId();
	}

	@Override
	public void release() {
		adapter.clearPayload();
		adSource.clearReferences();
	}

	@Override
	public void bindActivity(Activity activity) {

	}

	@Override
	public void unbind() {

	}

	@Override
	public ViewGroup getContainerView() {
		return null;
	}

	@Override
	public String getPlacementId() {
		return adSource.getPlacementId();
	}
}
