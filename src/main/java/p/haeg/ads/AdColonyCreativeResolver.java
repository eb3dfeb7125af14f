package p.haeg.ads;

import android.text.TextUtils;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds an AdColony full-screen ad's creative id by reflection: the text the config's "cid" entry
 * names, narrowed by its pattern when one is set. Once an id is found later calls do nothing.
 */
public class AdColonyCreativeResolver implements AdReferenceHolder<Object> {

    public final AdFormat adFormat;
    public final BaseAdParams params;
    public final AdObjectType adObjectType;
    public String creativeId;

    public AdColonyCreativeResolver(AdFormat adFormat, BaseAdParams params, AdObjectType adObjectType) {
        this.adFormat = adFormat;
        this.params = params;
        this.adObjectType = adObjectType;
    }

    @Override
    public void setReference(WeakReference<Object> reference) {
        // Only an empty id with a live reference starts a search. A failed search is therefore
        // retried on the next call.
        if (!TextUtils.isEmpty(creativeId) || reference.get() == null) {
            return;
        }
        RefStringConfigAdNetworksDetails cidConfig = params.getCidConfig();
        ReflectionResult<String> result = ObjectSearch.findMatch(adObjectType, reference.get(), cidConfig.getKey(), cidConfig.getMd());
        if (result == null || result.getObject() == null) {
            Logger.logWarning("Can not extract AdColony " + adFormat + " creative id!", true);
            return;
        }
        String value = result.getObject();
        // With no pattern the whole found text is the id.
        if (TextUtils.isEmpty(cidConfig.getReg())) {
            creativeId = value;
            return;
        }
        // The pattern is compiled on every call that gets this far.
        Matcher matcher = Pattern.compile(cidConfig.getReg()).matcher(value);
        // The last group of the first match is the id; no match leaves the id unset.
        if (matcher.find()) {
            // With no group in the pattern, groupCount is 0 and the whole match is the id. For
            // example, pattern "id=(\d+)" on "x id=42" gives "42".
            creativeId = matcher.group(matcher.groupCount());
        }
    }

    @Override
    public Object getAdObject() {
        return creativeId;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
