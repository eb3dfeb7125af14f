package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import java.util.concurrent.TimeUnit

/**
 * The publisher's limit for full-screen ads, from the configuration given at initialization
 * (milliseconds there, seconds here). No limit set means force close is disabled.
 */
object ForceCloseConfigHolder {

    class ForceCloseConfig(
        val duration: Long,
        val adFormats: Array<AdFormat>,
        val adSdks: Array<AdSdk>
    )

    /**
     * A missing configuration and a limit of zero or less both count as disabled.
     */
    fun isDisabled(): Boolean = (SdkConfigHolder2.configuration?.interstitialAdTimeLimit ?: 0L) <= 0L

    /**
     * Null when disabled. Every full-screen format is listed and no SDK is, so all SDKs qualify.
     */
    fun getForceCloseConfig(): ForceCloseConfig? {
        if (isDisabled()) return null
        val limitMillis = SdkConfigHolder2.configuration?.interstitialAdTimeLimit ?: return null
        // Example: a limit of 30500 ms gives 30 seconds, because toSeconds truncates.
        return ForceCloseConfig(
            TimeUnit.MILLISECONDS.toSeconds(limitMillis),
            arrayOf(AdFormat.INTERSTITIAL, AdFormat.REWARDED, AdFormat.REWARDED_INTERSTITIAL),
            emptyArray()
        )
    }
}
