package p.haeg.ads;

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails;

/**
 * The config entry for Pangle's second data structure: a text entry that also names the ending of
 * the video URLs (".mp4" when absent).
 */
public class PangleRawDataDetails extends RefStringConfigAdNetworksDetails {

    /**
     * Null when the config entry does not contain it.
     */
    private String rawCidRawData;

    public String getRawCidRawData() {
        return rawCidRawData;
    }
}
