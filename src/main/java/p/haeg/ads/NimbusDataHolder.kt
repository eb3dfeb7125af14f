package p.haeg.ads

import android.view.ViewGroup
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding
import java.lang.ref.WeakReference

/**
 * The data handler of an ad won through a Nimbus bid: the creative id, markup and type come from
 * the bidder's reading of the Nimbus response; ids, size and container from the mediator's ad
 * info.
 */
internal class NimbusDataHolder(
    private val inAppBidding: InAppBidding,
    private val bidder: NimbusBidder,
    private val mediatorExtraData: AdInfo2? = null,
    private val nativeFormatClass: AdType? = null
) : WeakAdContainer(), AdFormatProvider {

    /**
     * The data argument is ignored; the bidder reads the Nimbus response the app handed in.
     */
    override fun onAdLoaded(ad: Any?) {
        // The ad passed in is ignored; the bidder gets a weak reference to the in-app bidding
        // object.
        bidder.setReference(WeakReference(inAppBidding))
    }

    override fun getAdFormat(): AdType? = nativeFormatClass

    override fun clearAdState() = Unit

    override fun getAdSdk(): AdSdk = AdSdk.NIMBUS

    override fun getMediationSdk(): AdSdk? = mediatorExtraData?.adSdk

    override fun getReferenceHolder(): NimbusBidder = bidder

    /**
     * Only an ad that is a ViewGroup serves as the container; otherwise null.
     */
    override fun getContainerView(): ViewGroup? = mediatorExtraData?.ad as? ViewGroup

    /**
     * The mediator's placement id serves as the ad unit id; "" when there is no ad info.
     */
    override fun getAdUnitId(): String = mediatorExtraData?.placementId ?: ""

    override fun getAdUnitIdOverride(): String? = mediatorExtraData?.adUnitIdOverride

    /**
     * Always null, since the placement id is already reported as the ad unit id.
     */
    override fun getPlacementId(): String? = null

    override fun getAdSizeConfig(): AdSizeConfig =
        mediatorExtraData?.getSize(AdFormat.BANNER) ?: AdSizeConfig(AdFormat.BANNER)

    override fun getCreativeId(ad: Any?): String = bidder.getCreativeId()

    override fun getAdContent(): String? = bidder.getMraidMarkup()

    override fun getVastContent(): String? = bidder.getVastXml()

    override fun getCreativeType(): AdCreativeType = bidder.getBidType()

    override fun release() {
        super.release()
        mediatorExtraData?.clearReferences()
    }
}
