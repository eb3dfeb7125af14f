/*
 * Records which ad SDKs are on the classpath and their versions, then reports them to a mismatch
 * listener and a debug table. initialize clears the state, stores the native ad support JSON, and
 * probes one class per SDK to fill the sorted sdkVersions map. In release mode without direct
 * mediation it stops there. Otherwise it builds SupportedAdapters from the map and dispatches the
 * results. setMismatchListener dispatches right away with the stored JSON. All state lives in this
 * singleton and is shared by every caller.
 */
package p.haeg.ads

import com.applovin.sdk.AppLovinSdk
import com.appharbr.sdk.adapter.AdapterMismatchListener
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.AppHarbr
import com.chartboost.sdk.Chartboost
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.android.gms.ads.MobileAds
import com.inmobi.sdk.InMobiSdk
import com.ironsource.mediationsdk.utils.IronSourceUtils
import org.json.JSONObject
import java.util.TreeMap

object SdkVersions {

    private var nativeAdSupport: JSONObject? = null
    private var mismatchListener: AdapterMismatchListener? = null

    /**
     * Keys are kept sorted, so anything iterating the map sees the SDKs in a fixed order.
     */
    val sdkVersions = TreeMap<AdSdk, String>()

    /**
     * Every call starts from an empty state; a mismatch listener registered before hears the new
     * results.
     */
    fun initialize(nativeAdSupport: JSONObject?, needToPrint: Boolean) {
        reset()
        this.nativeAdSupport = nativeAdSupport
        registerInstalledSdks()
        if (isReleaseMode() && !isDirectMediationIntegrated()) {
            return
        }
        dispatchResults(nativeAdSupport, needToPrint)
    }

    fun registerInstalledSdks() {
        // ADMOB and GAM share one probe class, as do APPLOVIN and MAX, so each pair registers
        // together. IRONSOURCE and UNITY are not probed here.
        mapOf(
            AdSdk.ADCOLONY to "com.adcolony.sdk.AdColony",
            AdSdk.ADMOB to "com.google.android.gms.ads.MobileAds",
            AdSdk.APPODEAL to "com.appodeal.ads.Appodeal",
            AdSdk.APPLOVIN to "com.applovin.sdk.AppLovinSdk",
            AdSdk.CHARTBOOST to "com.chartboost.sdk.Chartboost",
            AdSdk.FACEBOOK to "com.facebook.ads.BuildConfig",
            AdSdk.FYBER to "com.fyber.inneractive.sdk.external.InneractiveAdManager",
            AdSdk.GAM to "com.google.android.gms.ads.MobileAds",
            AdSdk.INMOBI to "com.inmobi.sdk.InMobiSdk",
            AdSdk.MAX to "com.applovin.sdk.AppLovinSdk",
            AdSdk.MINTEGRAL to "com.mbridge.msdk.out.MBConfiguration",
            AdSdk.VUNGLE to "com.vungle.warren.BuildConfig",
            AdSdk.XMEDIATOR to "com.etermax.xmediator.core.BuildConfig",
            AdSdk.PREBID to "org.prebid.mobile.core.BuildConfig",
            AdSdk.PANGLE to "com.bytedance.sdk.openadsdk.BuildConfig",
            AdSdk.NIMBUS to "com.adsbynimbus.Nimbus"
        ).forEach { (key, value) ->
            if (CommonUtils.isClassAvailable(value)) {
                // resolveSdkVersion runs only after the SDK's probe class is found, so calls into
                // that SDK's classes here don't hit a missing class.
                sdkVersions[key] = resolveSdkVersion(key)
            }
        }
    }

    fun isReleaseMode(): Boolean {
        // A missing configuration or debug object gives null, which is not false, so that case
        // does not count as release mode.
        return SdkConfigHolder2.configuration?.debug?.isDebug() == false
    }

    private fun isDirectMediationIntegrated(): Boolean {
        // A null direct-mediation object counts as not integrated.
        return AppHarbr.useAsDirectMediation()?.isMediationIntegrated() ?: false
    }

    /**
     * Falls back to AdSdk's own version property when the SDK was not registered.
     */
    fun getSdkVersion(adSdk: AdSdk) = sdkVersions[adSdk] ?: adSdk.version

    fun putSdkVersion(adSdk: AdSdk, version: String) {
        sdkVersions[adSdk] = version
    }

    /**
     * mismatchListener is not cleared, so a listener survives reinitialization.
     */
    internal fun reset() {
        nativeAdSupport = null
        sdkVersions.clear()
    }

    fun parseLibraryVersion(): String {
        return try {
            // The part after the first underscore is kept: "MAL_16.5.41" splits into "MAL" and
            // "16.5.41" and yields "16.5.41".
            val libraryVersion = "MAL_16.5.41"
            if (libraryVersion.contains("_")) {
                libraryVersion.split("_")[1]
            } else {
                libraryVersion
            }
        } catch (ex: Exception) {
            "0"
        }
    }

    private fun dispatchResults(nativeAdSupport: JSONObject?, needToPrint: Boolean) {
        val registry = SupportedAdapters(
            nativeAdSupport,
            sdkVersions,
        )
        // The listener is notified before the table is printed. Without a listener, only the print
        // call runs.
        mismatchListener?.onAdapterMismatchDone(registry.getAdapterInfos())
        DebugTablePrinter.printDebugTable(registry, needToPrint)
    }

    fun resolveSdkVersion(sdk: AdSdk): String {
        // Several SDKs return fixed strings instead of querying the SDK, and any SDK not listed
        // gives an empty string.
        return when (sdk) {
            AdSdk.ADCOLONY -> "4.8.0"
            AdSdk.ADMOB -> getGoogleVersion()
            AdSdk.APPLOVIN -> AppLovinSdk.VERSION
            AdSdk.CHARTBOOST -> Chartboost.getSDKVersion()
            AdSdk.FACEBOOK -> "6.15.0"
            AdSdk.FYBER -> InneractiveAdManager.getVersion()
            AdSdk.GAM -> getGoogleVersion()
            AdSdk.INMOBI -> InMobiSdk.getVersion()
            AdSdk.IRONSOURCE -> IronSourceUtils.getSDKVersion()
            AdSdk.MAX -> AppLovinSdk.VERSION
            AdSdk.MINTEGRAL -> parseLibraryVersion()
            AdSdk.UNITY -> "3.7.5"
            AdSdk.VUNGLE -> "6.12.1"
            AdSdk.XMEDIATOR -> "1.3.0"
            AdSdk.PREBID -> "2.1.4"
            AdSdk.PANGLE -> "5.3.0.4"
            AdSdk.NIMBUS -> "2.4.1"
            else -> ""
        }
    }

    fun getAppLovinVersion(): String {
        return if (CommonUtils.isClassAvailable("com.applovin.sdk.AppLovinSdk")) {
            AppLovinSdk.VERSION
        } else "12.0.0"
    }

    private fun getGoogleVersion(): String {
        // getVersion returns a VersionInfo, so that class is checked first. When it is absent, a
        // fixed fallback string is returned.
        return if (CommonUtils.isClassAvailable("com.google.android.gms.ads.VersionInfo")) {
            MobileAds.getVersion().toString()
        } else "22.5.0"
    }

    fun setMismatchListener(adapterMismatchListener: AdapterMismatchListener) {
        mismatchListener = adapterMismatchListener
        // This dispatch skips the release-mode check that initialize applies and never prints.
        // Before any initialize call, it dispatches a null JSON and an empty map.
        dispatchResults(this@SdkVersions.nativeAdSupport, false)
    }
}
