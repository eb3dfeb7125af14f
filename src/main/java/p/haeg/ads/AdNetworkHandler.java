package p.haeg.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;

/**
 * Contract for a per-network handler: ad lifecycle callbacks, identifiers, version and container
 * view.
 */
public interface AdNetworkHandler {

    void reset();

    String getAdId();

    AdSdk getNetwork();

    AdSizeConfig getConfig();

    AdSdk getSdk();

    void onAdLoaded(Object ad);

    void onResume(Activity activity);

    void onPause();

    AdReferenceHolder getState();

    String getPlacement();

    String getNetworkName();

    String getVersion();

    String getAdUnitId();

    AdCreativeType getAdFormatInfo();

    String getNetworkKey(Object adShowListener);

    ViewGroup getContainer();

    void destroy();
}
