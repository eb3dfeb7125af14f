/*
 * Adapts a Fyber (InneractiveAdSpot) banner to the status-adapter contract. Extraction is
 * delegated to an InneractiveAdWrapper that is given the banner-specific reflection ids and the
 * placement value read from AdInfo2. onAdLoaded passes the loaded object to the wrapper, and the
 * HTML, URL, VAST and creative getters then read what the wrapper found. release detaches the
 * container's hierarchy listener, drops the weak host reference and resets both the wrapper and
 * AdInfo2.
 */
package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;

import java.lang.ref.WeakReference;

public class FyberBannerAdapter extends AbstractStatusAdapter {

	public final WeakReference<Object> hostRef;
	public final AdInfo2 host;
	public final InneractiveAdWrapper controller;

	public FyberBannerAdapter(Object adObject, AdInfo2 adCore, BannerConfig3 ad3) {
		this.hostRef = new WeakReference<>(adObject);
		this.host = adCore;
		// The placement lookup key depends on the mediating SDK (see getPlacementKey), and the
		// FyberReflectionIds bundle fixes which object types the wrapper searches for in a banner.
		this.controller = new InneractiveAdWrapper(
				ad3,
				adCore.getAdSdk(),
				AdFormat.BANNER,
				adCore.getExtraOrDefault(getPlacementKey(adCore.getAdSdk())),
				new FyberReflectionIds(
						AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_AD_SPOT_MANAGER,
						AdObjectType.FYBER_BANNER_CID,
						AdObjectType.FYBER_BANNER_OBJECT_INNER_ACTIVE_FULL_SCREEN_UNIT_CONTROLLER,
						AdObjectType.FYBER_BANNER_FULL_SCREEN_UNIT_CONTROLLER,
						AdObjectType.FYBER_BANNER_INNER_ACTIVE_AD_SPOT,
						AdObjectType.FYBER_BANNER_VAST_TAG,
						AdObjectType.FYBER_BANNER_VAST_ESCAPED_TAG,
						AdObjectType.FYBER_BANNER_HTML_VIEW_TAG
				)
		);
	}

	@Override
	public void clearAdState() {
		controller.release();
	}

	@Override
	public AdReferenceHolder getReferenceHolder() {
		return controller;
	}

	@Override
	public String getAdContent() {
		// Returns HTML content; from the same wrapper, getAdMarkup returns the ad URL and
		// getVastContent returns the video URL.
		return controller.getHtmlContent();
	}

	public String getAdMarkup() {
		return controller.getAdUrl();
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
		// The container is the weakly held host object when it is a ViewGroup; once release has
		// cleared the reference, this returns null.
		return hostRef.get() instanceof ViewGroup ? (ViewGroup) hostRef.get() : null;
	}

	@Override
	public AdSdk getAdSdk() {
		return AdSdk.FYBER;
	}

	@Override
	public AdSizeConfig getAdSizeConfig() {
		return host.getSize(AdFormat.BANNER);
	}

	@Override
	public AdSdk getMediationSdk() {
		return host.getAdSdk();
	}

	public InneractiveAdSpot getInneractiveSpot() {
		return controller.getSpot();
	}

	@Override
	public void onAdLoaded(Object adObject) {
		// Wraps the loaded object in a fresh weak reference rather than hostRef, so the wrapper
		// inspects what the load callback supplied.
		controller.setReference(new WeakReference<>(adObject));
	}

	@Override
	public void release() {
        // The listener is removed before the reference is cleared, because afterwards the view can
        // no longer be reached; the instanceof check also covers null.
        if (hostRef.get() != null && hostRef.get() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) hostRef.get();
			viewGroup.setOnHierarchyChangeListener(null);
        }
        hostRef.clear();
		controller.reset();
		host.clearReferences();
	}

	@Override
	public void bindActivity(Activity activity) {

	}

	@Override
	public void unbind() {

	}

	/**
	 * Gets creative id.
	 *
	 * @param ad the ad
	 * @return the creative id
	 */
	@Override
	public String getCreativeId(Object ad) {
		return controller.getCreativeId();
	}

	public final String getPlacementKey(AdSdk adSdk) {
		// For MAX the placement is read under placement_id; every other SDK is read under spotId.
		switch (adSdk) {
			case MAX:
				return "placement_id";
			default:
				return "spotId";
		}
	}

	@Override
	public String getAdUnitIdOverride() {
		return host.getAdUnitIdOverride();
	}

	@Override
	public String getVastContent() {
		return controller.getVideoUrl();
	}
}
