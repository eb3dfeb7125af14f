/*
 * Holds identifiers extracted from a Unity rewarded ad. setReference collects URLs from the ad
 * view asynchronously, searches them for a cid, and stores the match; the creative id is then cut
 * from cid with the configured regex. extractTag searches the wrapped object reflectively and
 * caches what it finds. Keys, depths and patterns come from the Unity rewarded config loaded by
 * initConfig. reinit reloads that config, and reset clears cid and creativeId.
 */
package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnityRewardedWrapper implements AdReferenceHolder<Object> {

    public final AdSdk sdk;
    public RewardedConfig2 adConfig;
    public String cid = null;
    public String tag = null;
    public String creativeId;

    public UnityRewardedWrapper(AdSdk sdk) {
        this.sdk = sdk;
        UnityRewardedWrapper.this.initConfig();
    }


    @Override
    public void setReference(WeakReference<Object> view) {
        // cid is written by the async callback, so creativeId is derived only when a cid is
        // already present at the time setReference runs.
        if (cid == null) {
            UrlExtractor.collectUrlsAsync(
                    view.get(),
                    adConfig.getWvConfig().getActualMd(sdk, AdFormat.REWARDED),
                    set -> ObjectSearch.findMatchAsync(
                            AdObjectType.UNITY_REWARDED_CID,
                            set,
                            adConfig.getCidConfig().getKey(),
                            adConfig.getCidConfig().getMl(),
                            adConfig.getCidConfig().getActualMd(sdk, AdFormat.REWARDED),
                            result -> cid = result != null ? result.getObject() : null));
        }
        if (creativeId == null) {
            creativeId = extractCreativeId(cid);
        }
    }

    @Override
    public Object getAdObject() {
        return cid;
    }

    public final void initConfig() {
        // The cast requires the registry to hold a RewardedConfig2 for Unity rewarded.
        adConfig = (RewardedConfig2) AdNetworkManager.getInstance().getAdObject(AdSdk.UNITY, AdFormat.REWARDED);

    }


    public void reinit() {
        UnityRewardedWrapper.this.initConfig();
    }

    public String getCreativeId() {
        return this.creativeId;
    }


    public final String extractCreativeId(String data) {
        if (data == null)
            return null;

        // The pattern is compiled from the config on each call.
        Pattern pattern = Pattern.compile(adConfig.getCidConfig().getReg());
        Matcher matcher = pattern.matcher(data);

        if (matcher.find() && matcher.group(0) != null) {
            // Returns the text after the first "=" of the whole match. For example, "id=abc" gives
            // "abc" and "a=b=c" gives "b".
            return matcher.group(0).split("=")[1];
        }

        return null;
    }


    public String extractTag(Object wrapped) {
        // A non-empty cached tag is returned without searching again; a null or empty one triggers
        // a new search.
        if (!TextUtils.isEmpty(tag)) {
            return tag;
        }
        ReflectionResult<String> reflectionResult = ObjectSearch.findMatchCached(
                AdObjectType.UNITY_REWARDED_TAG,
                wrapped,
                adConfig.getTagConfig().getKey(),
                false,
                adConfig.getTagConfig().getMl(),
                adConfig.getTagConfig().getActualMd(sdk, AdFormat.REWARDED));
        if (reflectionResult == null) return null;
        // The first match of the configured regex is removed. For example, found "tag_123" with
        // regex "tag_" gives "123".
        tag = reflectionResult.getObject().replaceFirst(adConfig.getTagConfig().getReg(), "");
        return tag;
    }

    public void reset() {
        // The cached tag and the config survive a reset.
        cid = null;
        creativeId = null;
    }
}
