/*
 * Lists the four sections a report is grouped into.
 */
package p.haeg.adnetwork

enum class ReportSection {
    GENERAL_INFO,
    MEDIATIONS,
    AD_NETWORKS,
    FEATURES;
}
