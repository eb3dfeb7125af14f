/*
 * Holds status data for a GAM banner: the ad data, a weak reference to the ad object, and a
 * metadata extractor built for banner JSON. The getters mostly read through to the ad data;
 * getAdSdk is fixed to GAM, while getMediationSdk comes from the ad data. The creative id is
 * cached in adUnitKey. onAdLoaded points the extractor at the ad object and sets the key from the
 * ad data, getCreativeId fills the key by regex only when it is empty, and release clears both the
 * key and the ad data's references.
 */
package p.haeg.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamAdInfo extends AbstractStatusAdapter {

    public final AdInfo2 adData;
    /**
     * Weak, so this info does not keep the ad alive; release clears it only when it holds a
     * ViewGroup.
     */
    public final WeakReference<Object> adObject;
    public final GamBannerConfig regexProvider;
    public final MetaDataExtractor reportContainer;
    public String adUnitKey;

    public GamAdInfo(Object adObject, AdInfo2 adData, GamBannerConfig regexProvider) {
        this.adObject = new WeakReference<>(adObject);
        this.adData = adData;
        this.regexProvider = regexProvider;
        this.reportContainer = new MetaDataExtractor(regexProvider, adData.getAdSdk(), AdFormat.BANNER, AdObjectType.GAM_BANNER_JSON);
    }

    @Override
    public AdReferenceHolder<?> getReferenceHolder() {
        return reportContainer;
    }

    @Override
    public String getAdContent() {
        return reportContainer != null ? reportContainer.getAdObject() : null;
    }

    @Override
    public String getAdUnitId() {
        return adData.getPlacementId();
    }

    @Override
    public String getPlacementId() {
        return adData.getPlacementId();
    }

    @Override
    public ViewGroup getContainerView() {
        return adData.getAd() instanceof ViewGroup ? (ViewGroup) adData.getAd() : null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adData.getSize(AdFormat.BANNER);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adData.getAdSdk();
    }

    @Override
    public String getCreativeId(Object object) {
        // A cached key is returned as is. It is only recomputed after onAdLoaded or
        // release replaces it.
        if (!TextUtils.isEmpty(adUnitKey)) {
            return adUnitKey;
        }

        String value = regexProvider.extractCreativeValue(object, getMediationSdk(), AdFormat.BANNER);
        if (value != null) {
            adUnitKey = extractCreativeId(value);
        }
        return adUnitKey;
    }

    public final String extractCreativeId(String url) {
        // The pattern comes from config and is compiled on every call. For a first match
        // "crid=123", the split gives ["crid", "123"] and "123" is returned, so the pattern is
        // expected to match text containing "=".
        Pattern pattern = Pattern.compile(regexProvider.getDetails().getReg());
        Matcher matcher = pattern.matcher(url);
        if (matcher.find() && matcher.group(0) != null) {
            // The id is the value after '=' in the first match
            String[] creativeElms = matcher.group(0).split("=");
            return creativeElms[1];
        }
        return null;
    }

    @Override
    public void onAdLoaded(Object ad) {
        if (reportContainer != null) {
            reportContainer.setReference(adObject);
        }

        // Overwrites any key already computed by getCreativeId, so the value from matching the ad
        // data's SDKs stays in place until the next release.
        adUnitKey = adData.matchSdk(getMediationSdk(), getAdSdk());
    }

    @Override
    public void release() {
        if (adObject.get() != null && adObject.get() instanceof ViewGroup) {
            ((ViewGroup) adObject.get()).setOnHierarchyChangeListener(null);
            adObject.clear();
        }
        // Cleared so that the next getCreativeId call runs the regex again.
        adUnitKey = null;
        adData.clearReferences();
    }

    @Override
    public void bindActivity(Activity activity) {}

    @Override
    public void clearAdState() {

    }

    @Override
    public void unbind() {

    }

    @Override
    public String getAdUnitIdOverride() {
        return adData.getAdUnitIdOverride();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
