/*
 * Turns a possibly null metadata extractor into an AdapterFactory, or null.
 */
package p.haeg.adnetwork

internal interface MetaDataExtractorFactory {
    fun extractMetaData(metaDataExtractor: AdMetaDataExtractor<*>?): AdapterFactory?
}
