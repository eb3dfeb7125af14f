package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Finds an AdColony banner's JSON by reflection, as the banner config's "data" entry says, and
 * reads the creative id (the entry's value key), impression id and markup from it. The JSON is
 * built once per banner.
 */
public class AdColonyBannerHandler implements AdReferenceHolder<Object> {

    public final AdSdk adSdk;
    public JSONObject data;
    public String creativeId;
    public String impressionId;
    public String adMarkup;

    public AdColonyBannerHandler(AdSdk adSdk) {
        this.adSdk = adSdk;
    }

    @Override
    public void setReference(WeakReference<Object> reference) {
        // A cleared reference does nothing, and a built JSON is never rebuilt.
        if (data != null || reference.get() == null) {
            return;
        }
        // The AdColony banner entry must be an AdNetworkConfig, or this cast throws.
        AdNetworkConfig config = (AdNetworkConfig) AdNetworkManager.getInstance().getAdObject(AdSdk.ADCOLONY, AdFormat.BANNER);
        RefJsonConfigAdNetworksDetails dataConfig = config.getDataConfig();
        data = AdPayloadBuilder.buildJson(AdObjectType.ADCOLONY_BANNER_JSON, reference.get(), dataConfig.getMe(), dataConfig.getKeys(), dataConfig.getActualMd(adSdk, AdFormat.BANNER));
        // The payload builder may return null, in which case all fields stay unset.
        if (data == null) {
            return;
        }
        // optString gives an empty string, not null, for a missing key, so these three fields are
        // never null once data is set.
        creativeId = data.optString(dataConfig.getValue());
        impressionId = data.optString("impression_id");
        adMarkup = data.optString("adm");
    }

    @Override
    public Object getAdObject() {
        // Null until a banner JSON has been built.
        return data;
    }

    /**
     * Intentionally empty: the data stays for the banner's life.
     */
    public void pause() {

    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getImpressionId() {
        return impressionId;
    }

    public String getAdMarkup() {
        return adMarkup;
    }
}
