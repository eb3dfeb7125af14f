/*
 * Finds a banner creative id and tag by searching ad objects with patterns from an
 * AdNetworkConfigHolder. setReference collects URLs from the referenced object, searches them once
 * for a raw id, and then derives the id with the config's regex. Both values stay cached until
 * reset clears them. resolveCreativeTag caches the first non-empty tag it finds, and reset leaves
 * that tag in place. loadConfig can replace the constructor's config with the banner entry for a
 * fixed SDK from AdNetworkManager.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreativeIdResolver implements AdReferenceHolder<Object> {
    public final AdSdk adSdk;
    public AdNetworkConfigHolder config;
    public String rawCreativeId = null;
    public String creativeId = null;
    public String creativeTag = null;

    public CreativeIdResolver(AdNetworkConfigHolder cfg, AdSdk adSdk) {
        this.config = cfg;
        this.adSdk = adSdk;
    }

    @Override
    public Object getAdObject() {
        return null;
    }

    @Override
    public void setReference(WeakReference<Object> ref) {
        // The search runs only while no raw id is cached, so later references are ignored until
        // reset.
        if (rawCreativeId == null) {
            ReflectionResult<String> txCid = ObjectSearch.findMatchCached(
                    AdObjectType.UNITY_BANNER_CID,
                    UrlExtractor.collectUrls(ref.get(), config.getUrlsConfig().getActualMd(adSdk, AdFormat.BANNER)),
                    config.getCidConfig().getKey(),
                    false,
                    config.getCidConfig().getMl(),
                    config.getCidConfig().getActualMd(adSdk, AdFormat.BANNER)
            );

            rawCreativeId = txCid == null ? null : txCid.getObject();
        }

        if (creativeId == null) {
            // Derivation is retried on each call while the id is null, e.g. when the regex did not
            // match the cached raw id.
            creativeId = extractCreativeId(rawCreativeId);
        }
    }

    public final void loadConfig() {
        config = (AdNetworkConfigHolder) AdNetworkManager.getInstance().getAdObject(
                AdSdk.UNITY,
                AdFormat.BANNER
        );
    }

    public void reloadConfig() {
        loadConfig();
    }

    public String getCreativeId() {
        return creativeId;
    }

    public final String extractCreativeId(String creativeRawId) {
        if (creativeRawId == null) return null;
        String creativeId = null;

        Pattern pattern = Pattern.compile(config.getCidConfig().getReg());
        Matcher matcher = pattern.matcher(creativeRawId);
        if (matcher.find() && (matcher.group(0) != null)) {
            // The id is the second '='-separated part of the whole match, e.g. a match of cid=42
            // gives 42.
            creativeId = matcher.group(0).split("=")[1];

        }
        return creativeId;
    }

    public String resolveCreativeTag(Object ref) {
        if (!TextUtils.isEmpty(creativeTag)) {
            return creativeTag;
        }

        ReflectionResult<String> crTag = ObjectSearch.findMatchCached(
                AdObjectType.UNITY_BANNER_TAG,
                ref,
                config.getTagConfig().getKey(),
                false,
                config.getTagConfig().getMl(),
                config.getTagConfig().getActualMd(adSdk, AdFormat.BANNER)
        );

        if (crTag == null) return null;

        // Only the first match of the tag regex is stripped before the tag is cached.
        creativeTag = crTag.getObject().replaceFirst(config.getTagConfig().getReg(), "");
        return creativeTag;
    }

    public void reset() {
        rawCreativeId = null;
        creativeId = null;
    }
}
