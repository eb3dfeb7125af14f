package p.haeg.ads

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

class ExtraParams(coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default): DataEnricherBase(coroutineDispatcher), DataEnricher {

    override fun enrich(
        params: RequestContext,
        dataEnricherCallback: DataEnricherCallback
    ) {
        // Tag and HTML get the same file URL rewrite.
        enrichWith(
            params, dataEnricherCallback,
            DataEnricherType.TAG to { replaceFileUrls(params.getTag()) },
            DataEnricherType.HTML to { replaceFileUrls(params.getHtml()) }
        )
    }

    companion object {
        fun replaceFileUrls(input: String?): String? {
            return input?.let {
                val pattern = Regex("file:///[\\w\\d./_-]+\\.")
                pattern.replace(it) { matchResult ->
                    matchResult.value.replace("file:///", "mobile-sdk-file://")
                }
            }
        }
    }
}
