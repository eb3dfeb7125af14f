package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;

/**
 * Contract for a per-network handler: the loaded ad, its identifiers, content and container view,
 * and the activity showing it.
 */
public interface AdNetworkHandler {

    /**
     * Takes the network's loaded ad (or the activity showing it) as the object to read from.
     */
    void onAdLoaded(Object ad);

    /**
     * Drops every reference the handler holds; the handler is not used again.
     */
    void release();

    /**
     * Stops what the ad plays and drops its loaded content, when the ad is blocked or destroyed.
     */
    void clearAdState();

    AdSdk getAdSdk();

    /**
     * The mediation SDK that served the ad, if any.
     */
    AdSdk getMediationSdk();

    AdCreativeType getCreativeType();

    String getCreativeId(Object ad);

    String getAdUnitId();

    /**
     * The ad unit id the mediation gave, when it differs from the network's own.
     */
    String getAdUnitIdOverride();

    String getPlacementId();

    AdSizeConfig getAdSizeConfig();

    /**
     * The holder of the network's ad object.
     */
    AdReferenceHolder getReferenceHolder();

    /**
     * The ad's markup (its tag): HTML, MRAID or JSON.
     */
    String getAdContent();

    /**
     * The ad's VAST XML, if it has one.
     */
    String getVastContent();

    ViewGroup getContainerView();

    void bindActivity(Activity activity);

    /**
     * Finishes the activity bound to the ad.
     */
    void unbind();
}
