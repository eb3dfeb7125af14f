package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

public class BannerAdWrapper2 extends AbstractStatusAdapter {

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
        // Returns null when the container is not a ViewGroup.
        return adUnit.getContainerView() instanceof ViewGroup ? (ViewGroup) adUnit.getContainerView() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.MESON;
    }

    @Override
    public AdSizeConfig getAdFormatConfig() {
        return adUnit.getAdFormatConfig(AdFormat.BANNER);
    }

    @Override
    public AdSdk getNetworkSdk() {
        return adUnit.getNetworkSdk();
    }

    @Override
    public void onAdLoaded(Object ad) {

    }

    @Override
    public void onAdStarted() {

    }

    @Override
    public void destroy() {
        final Object rawAd = adRef.get();
        if (rawAd != null && rawAd instanceof ViewGroup) {
            ((ViewGroup) rawAd).setOnHierarchyChangeListener(null);
            adRef.clear();
        }
        adUnit.release();
    }

    @Override
    public void onAdClicked() {

    }

    @Override
    public AdReferenceHolder getAdContainer() {
        return null;
    }

    @Override
    public void onActivityAttached(Activity activity) {

    }

    @Override
    public String getAdTag(Object o) {
        // Looks the tag up twice; an empty tag is returned as null.
        return !TextUtils.isEmpty(adUnit.getAdTagFor(getNetworkSdk(), getAdSdk())) ? adUnit.getAdTagFor(getNetworkSdk(), getAdSdk()) : null;
    }

    @Override
    public String getCreativeId() {
        return null;
    }

    @Override
    public String getAdMarkup() {
        return null;
    }
}
