/*
 * Relays a GAM interstitial load result to the adapter's external listener for the given Prebid ad
 * unit. Only the ad unit is passed on, not the loaded AdManagerInterstitialAd, and a load error is
 * wrapped in an AdException that carries the GAM message.
 */
package p.haeg.ads

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit

internal class InterstitialLoadCallback(
    private val adapter: PrebidInterstitialAdapter5,
    private val adUnit: InterstitialAdUnit
) :
    AdManagerInterstitialAdLoadCallback() {

    override fun onAdLoaded(gamAd: AdManagerInterstitialAd) {
        adapter.externalListener?.onAdLoaded(adUnit)
    }

    override fun onAdFailedToLoad(gamError: LoadAdError) {
        adapter.externalListener?.onAdFailed(adUnit, AdException("SDK internal error", gamError.message))
    }
}
