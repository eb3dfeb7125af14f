/*
 * Wraps a Mintegral native ad for inspection. The loaded ad is held weakly, extraction goes to a
 * MintegralAdDataHolder built from the manager's native config, and the ad info supplies identity
 * and size. getCreativeId prefers an id matched by the ad info and falls back to the payload's own
 * id. release detaches the view listener and clears the reference, the payload and the info.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class MintegralNativeAdapter2 extends BaseNativeAd {

	public final WeakReference<Object> weakAdObject;
	public final AdInfo2 adSource;
	public final MintegralAdDataHolder adapterPayload;

	public MintegralNativeAdapter2(Object loadedAd, AdInfo2 adSource) {
		super();
		this.weakAdObject = new WeakReference<Object>(loadedAd);
		this.adSource = adSource;
		// The manager's native config is cast to MintegralNativeConfig before it reaches the
		// holder.
		this.adapterPayload = new MintegralAdDataHolder(
				(MintegralNativeConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.NATIVE),
				adSource.getAdSdk(), AdFormat.NATIVE, AdObjectType.MINTEGRAL_NATIVE_OBJECT);
	}

	@Override
	public AdType getAdFormat() {
		return AdType.NATIVE_AD;
	}

	public void startAd() {
		// Calls the payload's release, while release below calls its reset instead.
		adapterPayload.release();
	}

	@Override
	public AdReferenceHolder getReferenceHolder() {
		return adapterPayload;
	}

	@Override
	public String getVastContent() {
		return adapterPayload.getXml();
	}

	@Override
	public String getAdContent() {
		return adapterPayload.getAdMarkup();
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
	public ViewGroup getContainerView() {
		// The container is the ad info's ad only when that ad is a ViewGroup; otherwise it is
		// null.
		return adSource.getAd() instanceof ViewGroup ? (ViewGroup) adSource.getAd() : null;
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.MINTEGRAL;
	}

	@Override
	public AdSizeConfig getAdSizeConfig() {
		return adSource.getSize(AdFormat.NATIVE);
	}

	@Override
	public AdSdk getMediationSdk() {
		return adSource.getAdSdk();
	}

	public String getExtra() {
		return null;
	}

	@Override
	public void onAdLoaded(Object adObject) {
		adapterPayload.setReference(new WeakReference(adObject));
	}

	@Override
	public void release() {
		// The hierarchy listener is removed before the weak reference is cleared, since the view
		// cannot be reached afterwards.
		if (weakAdObject.get() != null && weakAdObject.get() instanceof ViewGroup) {
			((ViewGroup) weakAdObject.get()).setOnHierarchyChangeListener(null);
		}
		weakAdObject.clear();
		adapterPayload.reset();
		adSource.clearReferences();
	}

	@Override
	public String getCreativeId(Object loadedAd) {
		// Example: a non-empty result of matchSdk(mediation SDK, MINTEGRAL) is returned as the
		// creative id, and an empty or null one falls back to the payload's id; matchSdk is called
		// twice.
		return !TextUtils.isEmpty(adSource.matchSdk(getMediationSdk(), getAdSdk())) ?
				adSource.matchSdk(getMediationSdk(), getAdSdk()) :
				adapterPayload.getCreativeId();
	}

	@Override
	public void bindActivity(Activity activity) {

	}

	@Override
	public void clearAdState() {

	}

	@Override
	public String getPlacementId() {
		return adSource.getPlacementId();
	}
}
