/*
 * Looks up Chartboost's CBImpressionActivity by reflection from an ad view and decodes Chartboost
 * content strings. The lookup is asynchronous, and its callback both binds the activity and
 * publishes ON_AD_ACTIVITY_DISPLAYED. decodeContent picks a decoding from a type string.
 */
package p.haeg.ads

import android.app.Activity
import android.util.Base64
import com.chartboost.sdk.view.CBImpressionActivity
import java.nio.charset.StandardCharsets

object ChartboostDataExtractor {

    fun extractChartboostActivity(
        view: Any,
        activityReflectionId: AdObjectType,
        md: Int,
        metaDataBridge: AdNetworkHandler,
        eventBus: EventBus
    ) {
        // Returns at once when the Chartboost activity class is not on the classpath, so no event
        // is published.
        if (!CommonUtils.isClassAvailable("com.chartboost.sdk.view.CBImpressionActivity")) return

        Logger.info("Staring ChartboostActivity extraction with MD[$md] ...", true)

        // md is logged and also sets the depth of the lookup
        ReflectionUtils.findObjectAsync<CBImpressionActivity>(
            activityReflectionId,
            CBImpressionActivity::class.java,
            view,
            md
        ) { cbImpressionActivity ->
            cbImpressionActivity?.let { metaDataBridge.bindActivity(it) }
                ?: Logger.error(
                    "Can not get com.chartboost.sdk.view.CBImpressionActivity from $view",
                    true
                )
            // Published even when the lookup failed, and then carries null as data.
            eventBus.publish(
                AdEvent.ON_AD_ACTIVITY_DISPLAYED,
                cbImpressionActivity as? Activity
            )
        }
    }

    /**
     * "base64" decodes, an empty type returns the content unchanged, and null or any other type
     * logs an error and returns null.
     */
    fun decodeContent(codeType: String?, content: String): String? {
        return when (codeType) {
            "base64" -> base64Decode(content)
            "" -> content
            else -> null.also {
                Logger.error(
                    "Chartboost content encoding type is not known[$codeType] so can not extract Chartboost data [$content] !",
                    true
                )
            }
        }
    }

    /**
     * Android's Base64.decode throws IllegalArgumentException on malformed input; the bytes are
     * read as UTF-8.
     */
    fun base64Decode(data: String): String {
        return String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8)
    }
}
