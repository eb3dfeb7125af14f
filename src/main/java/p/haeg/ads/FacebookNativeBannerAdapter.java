package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Native banner wrapper for Facebook; every payload call goes to a FacebookNativeAd built for the
 * NATIVE format.
 */
public class FacebookNativeBannerAdapter extends BaseNativeAd {

	public final AdInfo2 adSource;
	public final FacebookNativeAd adapter;

	public FacebookNativeBannerAdapter(AdInfo2 adSource) {
		super();
		this.adSource = adSource;
		this.adapter = new FacebookNativeAd(adSource.getMediationSdk(), AdFormat.NATIVE, AdObjectType.FACEBOOK_NATIVE_BANNER_JSON);
	}

	@Override
	public AdType getAdType() {
		return AdType.NATIVE_BANNER_AD;
	}

	@Override
	public void startAd() {
		adapter.refresh();
	}

	@Override
	public AdReferenceHolder getAdController() {
		return adapter;
	}

	/**
	 * Returns the request id from the payload and not markup; this class has no html.
	 */
	@Override
	public String getHtml() {
		return adapter.getRequestId();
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
	public AdSdk getAdSdk() {
		return AdSdk.FACEBOOK;
	}

	@Override
	public String getXml() {
		return null;
	}

	/**
	 * Size is taken from the BANNER config even though the payload was built for NATIVE.
	 */
	@Override
	public AdSizeConfig getAdResult() {
		return adSource.getAdSizeConfig(AdFormat.BANNER);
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
		adapter.setReference(new WeakReference(adObject));
	}

	@Override
	public String getCreativeId(Object o) {
		return adapter.getCreativeId();
	}

	/**
	 * Clears the payload before the ad source, and leaves no view listeners behind.
	 */
	@Override
	public void clearAd() {
		adapter.clearPayload();
		adSource.clear();
	}

	@Override
	public void onActivityAttached(Activity activity) {

	}

	@Override
	public void release() {

	}

	@Override
	public ViewGroup getContainer() {
		return null;
	}
}
