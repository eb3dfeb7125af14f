package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

import org.json.JSONObject;

/**
 * AppLovin interstitial config, read from the "interstitial" section; like the rewarded one, "rm"
 * tells where the AppLovin adapter and its map of ads are found.
 */
public class AppLovinInterstitialConfig extends AdConfigHolder {

    public RefStringConfigAdNetworksDetails refStringConfig;

    public AppLovinInterstitialConfig(JSONObject jsonData) {
        super(jsonData, "interstitial");
    }

    @Override
    public void loadConfigs() {
        // The base configs are loaded first; "rm" is then read from the same section.
        super.loadConfigs();
        parseRefStringConfig();
    }

    public RefStringConfigAdNetworksDetails getRefStringConfig() {
        return refStringConfig;
    }

    /**
     * Final so a subclass cannot change how "rm" is read; loadConfigs calls it.
     */
    public final void parseRefStringConfig() {
        // An absent "rm" object yields a default config, so getRefStringConfig is non-null after
        // loadConfigs.
        JSONObject refObject = jsonData.optJSONObject("rm");
        if (refObject == null) {
            refStringConfig = new RefStringConfigAdNetworksDetails();
            return;
        }
        refStringConfig = gson.fromJson(refObject.toString(), RefStringConfigAdNetworksDetails.class);
    }
}
