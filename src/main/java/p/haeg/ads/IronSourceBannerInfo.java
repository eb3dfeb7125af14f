package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ironSource banner data: the banner is held weakly, and its creative id is taken from the string
 * the banner config's "raw" entry finds in it, cached until the next load or release.
 */
public class IronSourceBannerInfo extends WeakAdContainer {

    public final AdInfo2 adInfo;
    public final BannerConfig2 config;
    public String creativeId;

    public IronSourceBannerInfo(Object ad, AdInfo2 adInfo, BannerConfig2 config) {
        // Only a weak reference to the banner is kept, so this holder does not keep the ad alive.
        setViewRef(new WeakReference<>(ad));
        this.adInfo = adInfo;
        this.config = config;
    }

    @Override
    public void onAdLoaded(Object ad) {
        // A new load drops the id of the previous ad.
        creativeId = null;
    }

    @Override
    public void release() {
        super.release();
        creativeId = null;
        // Release also clears the references held by the ad info.
        adInfo.clearReferences();
    }

    @Override
    public void clearAdState() {
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        // No reference holder: the id comes from the banner config's search, not from a parsed
        // payload.
        return null;
    }

    /**
     * Searches the given object, or the banner when none is given; the id is the text after the
     * first '=' of the first match of the config's regex.
     */
    @Override
    public String getCreativeId(Object ad) {
        // A cached id is returned without searching; an empty id counts as none and is searched
        // for again.
        if (!TextUtils.isEmpty(creativeId)) {
            return creativeId;
        }
        String value = config.extractCreativeValue(ad != null ? ad : getView(), getMediationSdk(), AdFormat.BANNER);
        if (value != null) {
            Matcher matcher = Pattern.compile(config.getDetails().getReg()).matcher(value);
            if (matcher.find() && matcher.group(0) != null) {
                // The match must contain '='. For "crid=123" the id is "123", and text after a
                // second '=' is dropped.
                creativeId = matcher.group(0).split("=")[1];
            }
        }
        return creativeId;
    }

    @Override
    public String getAdContent() {
        return null;
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.IRONSOURCE;
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getAdSdk();
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adInfo.getAdUnitIdOverride();
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adInfo.getSize(AdFormat.BANNER);
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
