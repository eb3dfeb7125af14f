/*
 * Pulls the event id, the first ad's creative id and that ad's JSON out of an AppLovin native
 * payload that is built reflectively from a weakly held object. setReference fills these once,
 * getAdObject returns the stored ad, and clearData empties all three so that a later setReference
 * can fill them again.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.applovin.sdk.AppLovinSdk
import java.lang.ref.WeakReference
import org.json.JSONObject

class ApplovinNativeData(
    private val adConfig: AdNetworkConfigBase?,
    private val mediationSdk: AdSdk,
    private val adFormat: AdFormat,
    private val placementId: String?,
)
    : AdReferenceHolder<Any> {
    var creativeId: String? = null
    var eventId: String? = null

    private var firstAd: JSONObject? = null

    override fun getAdObject(): JSONObject? = firstAd

    override fun setReference(reference: WeakReference<Any>) {
        // A stored ad blocks any further extraction until clearData runs.
        if (firstAd != null) return

        if (!CommonUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
            Logger.logWarning("There is no class[com.applovin.sdk.AppLovinSdk], can not extract Important data from Applovin Native!", true)
            return
        }
        var workData: Any? = reference.get()
        // When the held object is the SDK itself, a reflective search looks for an AppLovinSdk; if
        // none is found, the original object stays the work data.
        if (reference.get() is AppLovinSdk) {
            val appLovinSdk = ReflectionUtils.findObject(
                AdObjectType.APPLOVIN_NATIVE_OBJECT,
                AppLovinSdk::class.java,
                reference.get(),
                9
            ) as AppLovinSdk?
            if (appLovinSdk == null) {
                Logger.logWarning("Can not extract appLovinSdk!", true)
            }
            workData = appLovinSdk ?: workData
        }

        val allData = adConfig?.run {
            AdPayloadBuilder.buildJson(
                AdObjectType.APPLOVIN_NATIVE_JSON,
                workData,
                rawConfig.me,
                rawConfig.keys,
                rawConfig.getActualMd(mediationSdk, this@ApplovinNativeData.adFormat)
            )
        }
        if (allData != null) {
            try {
                val fullZonePrefix = AdNetworkUtils.buildZoneKey(allData)
                // Values are read only when the payload's zone key equals placementId, ignoring
                // case. eventId is set even when the ads array is empty, and creativeId and
                // firstAd stay null then.
                if (fullZonePrefix.equals(placementId, ignoreCase = true)) {
                    val ads = allData.getJSONArray("ads")
                    eventId = allData.optString("event_id")
                    if (ads.length() > 0) {
                        val firstAd = ads.getJSONObject(0)
                        creativeId = firstAd.optString("ad_id")
                        this.firstAd = firstAd

                    }
                }
            } catch (ex: Exception) {
                // A missing "ads" array throws before anything is assigned, so the exception is
                // logged and nothing is stored.
                Logger.logException(ex)
            }
        } else {
            Logger.logWarning("Applovin AdResponse is null, can not, can not extract Creative Id!", true)
        }




    }

    fun clearData() {
        firstAd = null
        creativeId = null
        eventId = null
    }

    fun onDestroy() {

    }

}
