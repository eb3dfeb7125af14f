/*
 * Finds a Unity interstitial's creative text, creative id and tag, using a JSON config that is
 * loaded from AdNetworkManager at construction and again on refresh. setReference gathers URLs
 * from the referenced object asynchronously, searches them for the creative text, and then derives
 * the id from that text with the config regex. resolveTag keeps its first non-empty result in
 * tagValue and returns it on later calls. reset clears only the creative text and the id, so a
 * stored tag outlives it.
 */
package p.haeg.ads;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreativeHelper implements AdReferenceHolder<Object> {

    public final AdSdk sdk;
    @Nullable
    public InterstitialJsonAd adConfig;
    @Nullable
    public String tagValue = null;
    @Nullable
    public String creativeId;
    @Nullable
    public String creativeText = null;

    public CreativeHelper(AdSdk sdk) {
        this.sdk = sdk;
        initConfig();
    }

    @Override
    public void setReference(WeakReference<Object> ref) {
        // The asynchronous search starts only while no creative text is stored. Calling reset
        // allows a new search on the next reference.
        if (creativeText == null) {
            UrlExtractor.collectUrlsAsync(ref.get(), adConfig.getUrlsConfig().getActualMd(sdk, AdFormat.INTERSTITIAL), (urls) -> {
                ObjectSearch.findMatchAsync(AdObjectType.UNITY_INTERSTITIAL_CID, urls, adConfig.getCidConfig().getKey(),
                        adConfig.getCidConfig().getMl(), adConfig.getCidConfig().getActualMd(sdk, AdFormat.INTERSTITIAL), search -> {
                            creativeText = search != null ? search.getObject() : null;
                            // An id that is already set is kept, so a later text never overwrites
                            // it.
                            if (creativeId == null) {
                                creativeId = extractCreativeId(creativeText);
                            }
                        });
            });
        }
    }

    @Override
    public Object getAdObject() {
        return creativeText;
    }

    public final void initConfig() {
        adConfig = (InterstitialJsonAd) AdNetworkManager.getInstance().getAdObject(AdSdk.UNITY, AdFormat.INTERSTITIAL);
    }

    public void refresh() {
        initConfig();
    }

    public String getCreativeId() {
        return creativeId;
    }

    @Nullable
    public final String extractCreativeId(String rawText) {
        if (rawText == null) return null;
        // Uses the first match of the config regex and returns the part after its first "=". For a
        // match "cid=abc", split gives ["cid", "abc"] and the result is "abc". A match with no "="
        // has no second part.
        Pattern urlPattern = Pattern.compile(adConfig.getCidConfig().getReg());
        Matcher urlMatcher = urlPattern.matcher(rawText);
        if (urlMatcher.find() && urlMatcher.group(0) != null) {
            String[] parts = urlMatcher.group(0).split("=");
            return parts[1];
        }
        return null;
    }

    public String resolveTag(@Nullable Object object) {
        if (!TextUtils.isEmpty(tagValue)) {
            return tagValue;
        }
        // A non-empty cached tag short-circuits this lookup. Otherwise the found value has its
        // first match of the config regex removed before it is stored. If the regex matches "tag:"
        // and the value is "tag:home", "home" is kept.
        ReflectionResult<String> adTag = ObjectSearch.findMatchCached(AdObjectType.UNITY_INTERSTITIAL_TAG, object, adConfig.getTagConfig().getKey(), false, adConfig.getTagConfig().getMl(), adConfig.getTagConfig().getActualMd(sdk, AdFormat.INTERSTITIAL));
        if (adTag == null) return null;
        tagValue = adTag.getObject().replaceFirst(adConfig.getTagConfig().getReg(), "");
        return tagValue;
    }

    public void reset() {
        creativeText = null;
        creativeId = null;
    }

}
