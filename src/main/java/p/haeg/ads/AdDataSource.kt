package p.haeg.ads

/**
 * A reflection extractor for one Pangle ad: setReference extracts from the ad, getAdObject gives the
 * extracted JSON, and the creative id and ad type are read from what was extracted.
 */
interface AdDataSource<T> : AdReferenceHolder<T> {

    /**
     * Read from what setReference extracted, so it depends on setReference having run first.
     */
    fun getCreativeId(): String?

    /**
     * The ad type the extracted data shows; null when the extractor does not tell one.
     */
    fun getAdType(): AdType? = null

    fun release()
}
