/*
 * Kinds of ad markup: tag, HTML or content.
 */
package p.haeg.adnetwork

enum class MarkupType {
    TAG,
    HTML,
    CONTENT
}
