package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Mintegral native wrapper; it holds the loaded view weakly so the ad isn't kept alive through
 * this object.
 */
public class MintegralNativeAdapter2 extends BaseNativeAd {

	public final WeakReference<Object> weakAdObject;
	public final AdInfo2 adSource;
	public final MintegralAdDataHolder adapterPayload;

	public MintegralNativeAdapter2(Object loadedAd, AdInfo2 adSource) {
		super();
		this.weakAdObject = new WeakReference<Object>(loadedAd);
		this.adSource = adSource;
		this.adapterPayload = new MintegralAdDataHolder(
				(MintegralNativeConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.NATIVE),
				adSource.getMediationSdk(), AdFormat.NATIVE, AdObjectType.MINTEGRAL_NATIVE_OBJECT);
	}

	@Override
	public AdType getAdFormat() {
		return AdType.NATIVE_AD;
	}

	public void startAd() {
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
		return adSource.getSourceAdUnitId();
	}

	@Override
	public ViewGroup getContainerView() {
		// Null when the ad view is missing or isn't a ViewGroup.
		return adSource.getAdView() instanceof ViewGroup ? (ViewGroup) adSource.getAdView() : null;
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.MINTEGRAL;
	}

	@Override
	public AdSizeConfig getAdSizeConfig() {
		return adSource.getAdSizeConfig(AdFormat.NATIVE);
	}

	@Override
	public AdSdk getMediationSdk() {
		return adSource.getMediationSdk();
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
		// Detaches the hierarchy listener before the reference is dropped, so a removed view no
		// longer calls back.
		if (weakAdObject.get() != null && weakAdObject.get() instanceof ViewGroup) {
			((ViewGroup) weakAdObject.get()).setOnHierarchyChangeListener(null);
		}
		weakAdObject.clear();
		adapterPayload.reset();
		adSource.clear();
	}

	@Override
	public String getCreativeId(Object loadedAd) {
		// The creative id from the ad source wins; the parsed payload id is used only when that
		// one is empty or null.
		return !TextUtils.isEmpty(adSource.getCreativeId(getMediationSdk(), getAdSdk())) ?
				adSource.getCreativeId(getMediationSdk(), getAdSdk()) :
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
