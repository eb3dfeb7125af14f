/*
 * Describes a loaded Mintegral interstitial to the verification code by drawing on two sources.
 * The AdInfo2 wrapper from the mediator supplies ids, size and the container view. A
 * MintegralAdDataHolder supplies markup, creative type, video URL, creative id fallback and VAST
 * XML. The ad and the loaded object are both held through WeakReference. release frees the holder
 * and the wrapper's references, while clearAdState releases only the holder.
 */
package p.haeg.ads;

import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralAdEvents extends WeakAdContainer implements AdFormatProvider {

	public final AdInfo2 adapter;
	public final MintegralAdDataHolder tracker;

	public MintegralAdEvents(Object ad, AdInfo2 adapter, MintegralAdConfig config) {
		// Held weakly, so this object does not keep the ad alive.
		setViewRef(new WeakReference<>(ad));
		this.adapter = adapter;
		// The holder is always created for the interstitial format, with the mediator's SDK.
		tracker = new MintegralAdDataHolder(config, adapter.getAdSdk(), AdFormat.INTERSTITIAL, AdObjectType.MINTEGRAL_INTERSTITIAL_OBJECT);
	}

	@Override
	public AdReferenceHolder getReferenceHolder() {
		return tracker;
	}

	@Override
	public void onAdLoaded(Object loadedAd) {
		tracker.setReference(new WeakReference<>(loadedAd));
	}

	@Override
	public void clearAdState() {
		tracker.release();
	}

	@Override
	public void release() {
		super.release();
		tracker.release();
		adapter.clearReferences();
	}

	@Override
	public AdSdk getMediationSdk() {
		return adapter.getAdSdk();
	}

	@Override
	public AdSdk getAdSdk() {
		// Always Mintegral, while getMediationSdk reports the SDK that wraps it.
		return AdSdk.MINTEGRAL;
	}

	public String getAdditionalInfo() {
		return null;
	}

	@Override
	public String getAdUnitIdOverride() {
		return adapter.getAdUnitIdOverride();
	}

	@Override
	public String getAdUnitId() {
		return adapter.getPlacementId();
	}

	@Override
	public String getAdContent() {
		return tracker.getAdMarkup();
	}

	@Override
	public AdCreativeType getCreativeType() {
		return tracker.getCreativeType();
	}

	@Override
	public AdSizeConfig getAdSizeConfig() {
		return adapter.getSize(AdFormat.INTERSTITIAL);
	}

	@Override
	public AdType getAdFormat() {
		return AdType.INTERSTITIAL_AD_JSON;
	}

	public String getExtraData() {
		return tracker.getVideoUrl();
	}

	@Override
	public String getCreativeId(Object ad) {
		// Prefers a non-empty id from matchSdk for the mediation and ad SDK pair. An empty or null
		// result falls back to the holder's creative id.
		return !TextUtils.isEmpty(adapter.matchSdk(getMediationSdk(), getAdSdk())) ? adapter.matchSdk(getMediationSdk(), getAdSdk()) : tracker.getCreativeId();
	}

	@Override
	public ViewGroup getContainerView() {
		// Null unless the wrapped ad is itself a ViewGroup.
		if (adapter.getAd() instanceof ViewGroup) {
			return (ViewGroup) adapter.getAd();
		}
		return null;
	}

	@Override
	public String getPlacementId() {
		return adapter.getPlacementId();
	}

	@Override
	public String getVastContent() {
		return tracker.getXml();
	}
}
