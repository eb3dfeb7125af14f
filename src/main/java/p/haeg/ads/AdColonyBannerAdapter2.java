/*
 * Adapts an AdColony banner to the status-adapter contract. It keeps weak references to the ad
 * object and its container, and delegates creative, impression and markup lookups to an
 * AdColonyBannerHandler built for the mediating SDK. Unit ids, size and the mediation SDK are read
 * from the shared AdInfo2. onAdLoaded hands the weak host reference to the handler, after which
 * its getters can return data; release clears that reference and the AdInfo2 references.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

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
	public void clearAdState() {
		// Only pauses the handler; the weak references are kept until release().
		controller.pause();
	}

	@Override
	public AdReferenceHolder getReferenceHolder() {
		return controller;
	}

	public String getImpressionId() {
		return controller.getImpressionId();
	}

	@Override
	public String getAdContent() {
		return controller.getAdMarkup();
	}

	@Override
	public String getAdUnitId() {
		return host.getAdUnitId();
	}

	@Override
	public String getPlacementId() {
		return host.getAdUnitId();
	}

	@Override
	public ViewGroup getContainerView() {
		// Taken from the ad held by AdInfo2, not from containerRef; an ad that is not a ViewGroup
		// yields null.
		return host.getAd() instanceof ViewGroup ? (ViewGroup) host.getAd() : null;
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.ADCOLONY;
	}

	@Override
	public AdSizeConfig getAdSizeConfig() {
		return host.getSize(AdFormat.BANNER);
	}

	@Override
	public AdSdk getMediationSdk() {
		return host.getAdSdk();
	}

	@Override
	public void bindActivity(Activity activity) {

	}

	@Override
	public void onAdLoaded(Object ad) {
		// Passes the weak reference captured at construction, not the ad argument, so the handler
		// reads the original ad object.
		controller.setReference(hostRef);
	}

	@Override
	public String getCreativeId(Object ad) {
		// A non-empty matchSdk value for this mediation/network pair takes precedence over what
		// the handler extracted; matchSdk is evaluated twice, once to test and once to return.
		if (!TextUtils.isEmpty(host.matchSdk(getMediationSdk(), getAdSdk()))) {
			return host.matchSdk(getMediationSdk(), getAdSdk());
		}
		return controller.getCreativeId();
	}

	@Override
	public void release() {
		hostRef.clear();
		host.clearReferences();
	}

	@Override
	public void unbind() {

	}

	@Override
	public String getAdUnitIdOverride() {
		return host.getAdUnitIdOverride();
	}

	@Override
	public String getVastContent() {
		return null;
	}
}
