/*
 * Holds verification data for a loaded AdMob rewarded ad: a weak reference to the ad's view
 * holder, the ad details and the config that drives extraction. Ad content is built once as JSON
 * from the view through AdPayloadBuilder, and one configured field of it is cached. The creative
 * id is pulled from the response info by the config, cut out with a configured regex and also
 * cached. onAdLoaded clears both caches and rebuilds the content eagerly, and release clears them
 * along with the details' references.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AdMobRewardedInfo extends WeakAdContainer {

    public final AdConfigBase configHelper;

    /**
     * Cache for getAdContent; an empty string counts as unset, so it is recomputed on the next
     * call.
     */
    public String cachedJsonValue;

    /**
     * Cache for getCreativeId, with the same empty-means-unset rule.
     */
    public String cachedValue;

    public final AdInfo2 adDetails;

    public AdObjectType playerType;

    public AdMobRewardedInfo(Object viewHolder, AdInfo2 adDetails, AdConfigBase configHelper, AdObjectType playerType) {
        setViewRef(new WeakReference<Object>(viewHolder));
        this.adDetails = adDetails;
        this.configHelper = configHelper;
        this.playerType = playerType;
    }

    @Override
    public void release() {
        super.release();
        cachedValue = null;
        cachedJsonValue = null;
        adDetails.clearReferences();
    }

    @Override
    public String getAdContent() {
        if (!TextUtils.isEmpty(cachedJsonValue)) {
            return cachedJsonValue;
        } else {
            JSONObject adData = AdPayloadBuilder.buildJson(playerType,
                    getView(),
                    configHelper.getJsonConfig().getMe(),
                    configHelper.getJsonConfig().getKeys(),
                    configHelper.getJsonConfig().getActualMd(adDetails.getAdSdk(), AdFormat.REWARDED));

            if (adData == null) {
                return null;
            }

            // Reads the field named by the config; a missing field yields null, so the next call
            // builds the JSON again.
            cachedJsonValue = adData.optString(configHelper.getJsonConfig().getValue(), null);
            return cachedJsonValue;
        }
    }

    @Override
    public void clearAdState() {
        // no op
    }

    @Override
    public String getAdUnitId() {
        return adDetails.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adDetails.getPlacementId();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.ADMOB;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adDetails.getSize(AdFormat.REWARDED);
    }

    @Override
    public String getCreativeId(Object responseInfo) {
        if (!TextUtils.isEmpty(cachedValue)) {
            return cachedValue;
        } else {
            String details = configHelper.extractCreativeValue(responseInfo, getMediationSdk(), AdFormat.REWARDED);
            if (details != null) {
                // If the regex finds nothing this stays null, and later calls retry the
                // extraction.
                cachedValue = extractValue(details);
            }

            return cachedValue;
        }
    }

    @Override
    public AdSdk getMediationSdk() {
        return adDetails.getAdSdk();
    }

    /**
     * Compiles the configured regex on each call, takes the first match and returns the text
     * between its first and second '='. For a match "crid=123" the result is "123"; for
     * "crid=12=3" it is "12". The match must contain '=', since index 1 of the split is read.
     */
    public final String extractValue(String details) {
        Pattern compile = Pattern.compile(configHelper.getDetails().getReg());
        Matcher finalMatcher = compile.matcher(details);

        if (finalMatcher.find() && finalMatcher.group(0) != null) {
            return finalMatcher.group(0).split("=")[1];
        }

        return null;
    }


    @Override
    public void onAdLoaded(Object responseInfo) {
        // Both caches are reset first so the new ad's content and creative id replace the old ones
        // rather than being served from cache.
        cachedValue = null;
        cachedJsonValue = null;
        getAdContent();
    }

    @Override
    public String getAdUnitIdOverride() {
        return adDetails.getAdUnitIdOverride();
    }

    @Override
    public AdReferenceHolder getReferenceHolder() {
        return null;
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
