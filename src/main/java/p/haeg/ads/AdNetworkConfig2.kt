/*
 * Holds per-ad-network configuration that Gson fills from JSON, with each field bound to a short
 * key through @SerializedName. The nullable detail objects stay null when their key is missing.
 * Their setters are private, so other code can read them but cannot reassign them.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefJsonConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails
import com.google.gson.annotations.SerializedName

open class AdNetworkConfig2 {
    @SerializedName("ad_data")
    var adDataConfig: RefJsonConfigAdNetworksDetails? = null
        private set

    @SerializedName("p_data")
    var pDataConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    @SerializedName("ad_uuid")
    var adUuidConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    @SerializedName("p_uuid")
    var pUuidConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    @SerializedName("wv")
    var webViewConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    @SerializedName("a_dialog")
    var adDialogConfig: RefGenericConfigAdNetworksDetails? = null
        private set

    @SerializedName("adpc")
    var adPollerConfig: RefDynamicPollerConfigAdNetworksDetails? = null
        private set

    /**
     * The class has a no-arg constructor, so Gson can run these initializers, and both lists stay
     * empty when their key is absent.
     */
    @SerializedName("adapters")
    val adapterNames: List<String> = emptyList()

    @SerializedName("ad_uuid_regex_list")
    val adUuidRegexList: List<RefStringConfigAdNetworksDetails> = emptyList()
}
