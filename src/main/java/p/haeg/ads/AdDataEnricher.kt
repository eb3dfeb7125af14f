/*
 * Copies collected values from a shared concurrent map onto a RequestContext, but only for the
 * enricher types the caller lists. HTML, TAG and CONTENT are each applied only when the map holds
 * a value for them; other types and missing entries leave the context unchanged.
 */
package p.haeg.ads

import org.json.JSONObject
import java.util.concurrent.ConcurrentMap

internal object AdDataEnricher {

    @JvmStatic
    fun enrichParams(
        param: RequestContext, dataEnricherKeys: List<DataEnricherType>,
        enrichedDataMap: ConcurrentMap<DataEnricherType, Any>
    ) {
        // Keys are applied in list order, and a duplicate key just calls the same setter again.
        // The casts throw ClassCastException if HTML or TAG is not stored as a String, or CONTENT
        // as a JSONObject.
        dataEnricherKeys.forEach { type ->
            when (type) {
                DataEnricherType.HTML -> {
                    enrichedDataMap[type]?.let { param.setHtml(it as String) }
                }

                DataEnricherType.TAG -> {
                    enrichedDataMap[type]?.let { param.setTag(it as String) }
                }

                DataEnricherType.CONTENT -> {
                    enrichedDataMap[type]?.let { param.setContent(it as JSONObject) }
                }

                else -> {}
            }
        }
    }
}
