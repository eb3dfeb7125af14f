/*
 * Builds an ad controller for rewarded interstitial ads mediated through AdMob or GAM. The
 * companion's createAd accepts only those two SDKs and requires a listener for each. It tags the
 * params with the matching ad type and the REWARDED_INTERSTITIAL format, then passes them to
 * AdValidator.createController.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class AdapterFactory {
    internal companion object Factory {
        @Throws(UnsupportedFormatException::class)
        fun createAd(mediationParams: MediationParams): AdController {
            val type = when (mediationParams.mediationSdk) {
                AdSdk.ADMOB -> {
                    // A null listener aborts with UnsupportedFormatException before any field is
                    // set. The listener's value is otherwise not used here.
                    mediationParams.listener
                        ?: throw UnsupportedFormatException("AdMob Rewarded Ad Integration must have 'RewardedInterstitialAdLoadCallback' listener")
                    NativeAdType.ADMOB_REWARDED_INTERSTITIAL_AD
                }

                AdSdk.GAM -> {
                    mediationParams.listener
                        ?: throw UnsupportedFormatException("GAM Rewarded Ad Integration must have 'RewardedAdLoadCallback' listener")
                    NativeAdType.GAM_REWARDED_INTERSTITIAL_AD
                }

                else -> throw UnsupportedFormatException("Unsupported Mediation: ${mediationParams.mediationSdk}")
            }
            // Type and format are written onto the params before the controller is built, so they
            // go with the params into createController.
            mediationParams.setAdType(type)
            mediationParams.setAdFormat(AdFormat.REWARDED_INTERSTITIAL)

            return AdValidator.createController(mediationParams)
        }
    }
}
