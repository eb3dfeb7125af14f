/*
 * Relays Google Mobile Ads full-screen events for a GAM interstitial to the adapter's external
 * listener, tagging each event with the Prebid ad unit. externalListener is read at every call, so
 * a listener changed later still receives events. A show failure becomes an AdException carrying
 * the GAM message, and impressions are dropped.
 */
package p.haeg.ads

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.InterstitialAdUnit

internal class InterstitialFullScreenCallback(
    private val adapter: PrebidInterstitialAdapter5,
    private val adUnit: InterstitialAdUnit
) :
    FullScreenContentCallback() {

    override fun onAdClicked() {
        adapter.externalListener?.onAdClicked(adUnit)
    }

    override fun onAdDismissedFullScreenContent() {
        adapter.externalListener?.onAdClosed(adUnit)
    }

    override fun onAdFailedToShowFullScreenContent(gamError: AdError) {
        adapter.externalListener?.onAdFailed(adUnit, AdException("SDK internal error", gamError.message))
    }

    override fun onAdShowedFullScreenContent() {
        adapter.externalListener?.onAdDisplayed(adUnit)
    }

    override fun onAdImpression() {
    }
}
