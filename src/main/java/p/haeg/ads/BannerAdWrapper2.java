/*
 * Adapts a banner ad and its AdInfo2 unit to the AbstractStatusAdapter contract, answering most
 * queries by delegating to the unit and always reporting MESON as its own ad SDK. The raw ad is
 * held only through a weak reference, so the wrapper never keeps it alive. release() detaches the
 * hierarchy-change listener when that ad is a ViewGroup, then clears the unit's references. The
 * remaining hooks either do nothing or return null.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerAdWrapper2 extends AbstractStatusAdapter {

    /**
     * May return null after garbage collection or once release() has cleared it.
     */
    public final WeakReference<Object> adRef;
    public final AdInfo2 adUnit;
    public final AdDataStore metadata;

    public BannerAdWrapper2(Object adRef, AdInfo2 adUnit, AdDataStore metadata) {
        super();
        this.adRef = new WeakReference<>(adRef);
        this.adUnit = adUnit;
        this.metadata = metadata;
    }

    @Override
    public String getAdUnitId() {
        return adUnit.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adUnit.getPlacementId();
    }

    @Override
    public ViewGroup getContainerView() {
        // The container comes from the unit's ad, not from adRef; any ad that is not a ViewGroup
        // yields null.
        return adUnit.getAd() instanceof ViewGroup ? (ViewGroup) adUnit.getAd() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MESON;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adUnit.getSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adUnit.getSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {

    }

    @Override
    public void clearAdState() {

    }

    @Override
    public void release() {
        final Object rawAd = adRef.get();
        if (rawAd != null && rawAd instanceof ViewGroup) {
            ((ViewGroup) rawAd).setOnHierarchyChangeListener(null);
            adRef.clear();
        }
        // Runs whatever the raw ad was, including when it was already collected.
        adUnit.clearReferences();
    }

    @Override
    public void unbind() {

    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return null;
    }

    @Override
    public void bindActivity(Activity activity) {

    }

    @Override
    public String getCreativeId(Object o) {
        // Returns the unit's match for the mediation SDK paired with MESON, and turns an empty
        // result into null.
        return !TextUtils.isEmpty(adUnit.matchSdk(getMediationSdk(), getAdSdk())) ? adUnit.matchSdk(getMediationSdk(), getAdSdk()) : null;
    }

    /**
     * This no-argument overload always yields null, unlike the override above that consults the
     * unit.
     */
    public String getCreativeId() {
        return null;
    }

    @Override
    public String getAdContent() {
        return null;
    }

    @Override
    public String getAdUnitIdOverride() {
        return adUnit.getAdUnitIdOverride();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
