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
	public final MintegralNativePayload adapterPayload;

	public MintegralNativeAdapter2(Object loadedAd, AdInfo2 adSource) {
		super();
		this.weakAdObject = new WeakReference<Object>(loadedAd);
		this.adSource = adSource;
		this.adapterPayload = new MintegralNativePayload(
				(MintegralNativeConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.MINTEGRAL, AdFormat.NATIVE),
				adSource.getMediationSdk(), AdFormat.NATIVE, AdObjectType.MINTEGRAL_NATIVE_OBJECT);
	}

	@Override
	public AdType getAdType() {
		return AdType.NATIVE_AD;
	}

	@Override
	public void startAd() {
		adapterPayload.refresh();
	}

	@Override
	public AdReferenceHolder getAdController() {
		return adapterPayload;
	}

	@Override
	public String getXml() {
		return adapterPayload.getXml();
	}

	@Override
	public String getHtml() {
		return adapterPayload.getHtml();
	}

	@Override
	public String getAdUnitId() {
		return adSource.getAdUnitId();
	}

	@Override
	public String getAdUnitIdFromSource() {
		return adSource.getSourceAdUnitId();
	}

	@Override
	public ViewGroup getContainer() {
		// Null when the ad view is missing or isn't a ViewGroup.
		return adSource.getAdView() instanceof ViewGroup ? (ViewGroup) adSource.getAdView() : null;
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.MINTEGRAL;
	}

	@Override
	public AdSizeConfig getAdResult() {
		return adSource.getAdSizeConfig(AdFormat.NATIVE);
	}

	@Override
	public AdSdk getNetwork() {
		return adSource.getMediationSdk();
	}

	@Override
	public String getExtra() {
		return null;
	}

	@Override
	public void onAdLoaded(Object adObject) {
		adapterPayload.setReference(new WeakReference(adObject));
	}

	@Override
	public void clearAd() {
		// Detaches the hierarchy listener before the reference is dropped, so a removed view no
		// longer calls back.
		if (weakAdObject.get() != null && weakAdObject.get() instanceof ViewGroup) {
			((ViewGroup) weakAdObject.get()).setOnHierarchyChangeListener(null);
		}
		weakAdObject.clear();
		adapterPayload.clearAd();
		adSource.clear();
	}

	@Override
	public String getCreativeId(Object loadedAd) {
		// The creative id from the ad source wins; the parsed payload id is used only when that
		// one is empty or null.
		return !TextUtils.isEmpty(adSource.getCreativeId(getNetwork(), getAdSdk())) ?
				adSource.getCreativeId(getNetwork(), getAdSdk()) :
				adapterPayload.getCreativeId();
	}

	@Override
	public void onActivityAttached(Activity activity) {

	}

	@Override
	public void release() {

	}
}
