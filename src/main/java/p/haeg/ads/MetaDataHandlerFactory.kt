/*
 * Declares a factory that builds an optional AdNetworkFactory2 from an optional AdReferenceHolder.
 */
package p.haeg.ads

interface MetaDataHandlerFactory {
    fun createMetaDataHandler(metaDataExtractor: AdReferenceHolder<*>?): AdNetworkFactory2?
}
