/*
 * Exposes a GAM rewarded ad: the container holds the ad weakly, and a MetaDataExtractor built from
 * the parser, mediation SDK, format and navigation type supplies the ad content and acts as the
 * reference holder. The creative id is read from the view by the parser and cut out with the
 * parser's regex. onAdLoaded passes the container's reference to the extractor and drops the
 * cached id. getCreativeId then caches the next id it extracts until release or the next load.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GamRewardedAdapter extends WeakAdContainer {

    public String extractedId;
    public final MetaDataExtractor adInstance;
    public final AdConfigBase adParser;
    public final AdInfo2 adInfo;

    public GamRewardedAdapter(Object ad, AdInfo2 adInfo, AdConfigBase adParser, AdFormat format, AdObjectType navType) {
        setViewRef(new WeakReference<>(ad));
        this.adInfo = adInfo;
        this.adParser = adParser;
        // Format and navigation type reach only the extractor; this adapter itself uses REWARDED
        // for its size and id lookups.
        this.adInstance = new MetaDataExtractor(adParser, adInfo.getSdk(), format, navType);
    }

    @Override
    public void release() {
        super.release();
        extractedId = null;
        adInfo.clearReferences();
    }

    @Override
    public void clearAdState() {
    }

    @Override
    public String getAdContent() {
        return adInstance != null ? adInstance.getAdObject() : null;
    }

    @Override
    public AdReferenceHolder<?> getReferenceHolder() {
        return adInstance;
    }

    @Override
    public String getAdUnitId() {
        return adInfo.getAdUnitId();
    }

    @Override
    public String getPlacementId() {
        return adInfo.getPlacementId();
    }

    @Override
    public AdSdk getAdSdk() {
        return AdSdk.GAM;
    }

    @Override
    public AdSizeConfig getAdSizeConfig() {
        return adInfo.getSize(AdFormat.REWARDED);
    }

    @Override
    public AdSdk getMediationSdk() {
        return adInfo.getSdk();
    }


    @Override
    public void onAdLoaded(Object ad) {
        // The reference is handed over only while the container still holds one.
        if (adInstance != null && getViewRef() != null) {
            adInstance.setReference(getViewRef());
        }

        // Clears the cached id so the next getCreativeId call re-extracts it for the newly
        // loaded ad.
        extractedId = null;
    }

    @Override
    public String getCreativeId(Object view) {
        // A non-empty cached id is returned without asking the parser again.
        if (!TextUtils.isEmpty(extractedId)) {
            return extractedId;
        }

        // Raw text holding the id, read from the view for the mediation SDK and REWARDED.
        String value = adParser.extractCreativeValue(view, getMediationSdk(), AdFormat.REWARDED);
        if (value != null) {
            // A failed match stores null, so the next call retries.
            extractedId = extractId(value);
        }

        return extractedId;
    }

    /**
     * Compiles the parser's pattern on every call and returns the text between the first and
     * second '=' of the first match: "id=abc123" gives "abc123". No match gives null.
     */
    public final String extractId(String data) {
        String reg = adParser.getDetails().getReg();

        Pattern pattern = Pattern.compile(reg);

        Matcher matcher = pattern.matcher(data);

        if (matcher.find()) {
            if (matcher.group(0) != null) {
                return matcher.group(0).split("=")[1];
            }
        }

        return null;
    }

    @Override
    public String getAdUnitIdOverride() {
        return adInfo.getAdUnitIdOverride();
    }

    @Override
    public String getVastContent() {
        return null;
    }
}
