package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

/**
 * Banner adapter for AdColony ads, holding the host and its container weakly.
 */
public class AdColonyBannerAdapter2 extends AbstractStatusAdapter {

	public WeakReference<Object> hostRef = null;
	public WeakReference<ViewGroup> containerRef = null;
	public final AdColonyBannerHandler controller;
	public final AdInfo2 host;

	public AdColonyBannerAdapter2(Object adObject, ViewGroup container, AdInfo2 adCore) {
		hostRef = new WeakReference<>(adObject);
		containerRef = new WeakReference<>(container);
		this.host = adCore;
		this.controller = new AdColonyBannerHandler(adCore.getAdSdk());
	}

	@Override
	public void pause() {
		controller.pause();
	}

	@Override
	public AdReferenceHolder getAdController() {
		return controller;
	}

	@Override
	public String getImpressionId() {
		return controller.getImpressionId();
	}

	@Override
	public String getAdMarkup() {
		return controller.getAdMarkup();
	}

	@Override
	public String getAdUnitId() {
		return host.getAdUnitId();
	}

	@Override
	public String getNetworkId() {
		return host.getNetworkId();
	}

	@Override
	public ViewGroup getAdContainer() {
		// Container comes from the host's ad view, not from containerRef.
		return host.getAdView() instanceof ViewGroup ? (ViewGroup) host.getAdView() : null;
	}

	@Override
	public AdSdk getSdk() {
		return AdSdk.ADCOLONY;
	}

	@Override
	public AdSizeConfig getAdSize() {
		return host.getAdSize(AdFormat.BANNER);
	}

	@Override
	public AdSdk getMediationSdk() {
		return host.getAdSdk();
	}

	@Override
	public void onActivityAttached(Activity activity) {

	}

	@Override
	public void onAdLoaded(Object ad) {
		// The controller reads data from the host object, not from the loaded ad argument.
		controller.setReference(hostRef);
	}

	@Override
	public String resolveCreativeId(Object ad) {
		if (!TextUtils.isEmpty(host.getPlacement(getMediationSdk(), getSdk()))) {
			return host.getPlacement(getMediationSdk(), getSdk());
		}
		return controller.getCreativeId();
	}

	@Override
	public void destroy() {
		// Unlike other adapters the controller is not reset here.
		hostRef.clear();
		host.release();
	}

	@Override
	public void onResume() {

	}

}
