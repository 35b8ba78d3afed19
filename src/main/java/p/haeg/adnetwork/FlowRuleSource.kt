package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.sdk.engine.adformat.AdFormat
import com.mibefen.sdk.engine.features.FeaturePriorityInfo

/**
 * Supplies flow rules per source. [FlowRuleResolver] picks the first source that has rules,
 * ordered by priority: dashboard rules always come first, the others follow their
 * [FeaturePriorityInfo] rank.
 */
interface FlowRuleSource<T> {

    /**
     * Reset flow rules.
     * */
    fun reset()

    fun integrationDashboardFlowRules(adFormat: AdFormat): Map<AdSdk, T>?
    fun publisherFlowRules(adFormat: AdFormat): Map<AdSdk, T>?
    fun abTestingFlowRules(adFormat: AdFormat): Map<AdSdk, T>?
    fun developerFlowRules(adFormat: AdFormat): Map<AdSdk, T>?

    object FlowRuleResolver {

        /**
         * Resolves the rules for [adFormat] using the feature priorities of the block list config.
         *
         * In debug mode A/B testing rules are skipped; when default rules are enabled the
         * default priorities are used; A/B testing rules take part only when the A/B testing
         * flow rules are present and not empty.
         */
        fun <T> FlowRuleSource<T>.resolveDefaultRules(
            adFormat: AdFormat
        ): Map<AdSdk, T>? {
            return resolveRules(
                this,
                AHConfig.blockListConfig.featurePriority,
                adFormat,
            )
        }

        /**
         * Orders dashboard, developer and publisher rules by priority; dashboard rules always come first.
         */
        private fun <T> buildPriorityRules(
            source: FlowRuleSource<T>,
            info: FeaturePriorityInfo,
            format: AdFormat,
        ): Map<AdSdk, T>? {
            // Int.MIN_VALUE sorts dashboard rules ahead of any rank, including a negative one.
            // sortedBy is stable, so on equal ranks developer rules come before publisher rules.
            return firstNonNullRules(
                source, format,
                listOf(
                    Int.MIN_VALUE to source::integrationDashboardFlowRules,
                    info.byCode to source::developerFlowRules,
                    info.byPui to source::publisherFlowRules,
                )
            )
        }

        /**
         * Higher priority is determined by lower rank (smaller int).
         */
        private fun <T> resolveRules(
            source: FlowRuleSource<T>,
            info: FeaturePriorityInfo,
            adFormat: AdFormat,
        ): Map<AdSdk, T>? {
            // Debug mode never reads the A/B testing config, so A/B testing rules cannot take
            // part.
            if (MibeFenInternal.isDebugMode) {
                return buildPriorityRules(
                    source = source,
                    info = info,
                    format = adFormat,
                )
            }

            val abConfig = AHConfig.abTestingConfig

            // Default rules use a fresh FeaturePriorityInfo instead of the block list priorities.
            // A/B testing rules are left out here as well.
            if (abConfig.isSilent()) {
                return buildPriorityRules(
                    source = source,
                    info = FeaturePriorityInfo(),
                    format = adFormat,
                )
            }

            // A null or zero-length flow rules JSON falls back to the plain priority order without
            // A/B testing rules.
            return if (abConfig.getTestDetails() != null && abConfig.getTestDetails()?.length() != 0
            ) {
                firstNonNullRules(
                    source, adFormat,
                    listOf(
                        Int.MIN_VALUE to source::integrationDashboardFlowRules,
                        info.byCode to source::developerFlowRules,
                        info.byPui to source::publisherFlowRules,
                        info.byABTesting to source::abTestingFlowRules,
                    )
                )
            } else {
                buildPriorityRules(source, info, adFormat)
            }
        }

        private fun <T> firstNonNullRules(
            source: FlowRuleSource<T>,
            format: AdFormat,
            list: List<Pair<Int, (AdFormat) -> Map<AdSdk, T>?>>
        ): Map<AdSdk, T>? {
            // Lower rank is tried first. For example, byCode 2 and byPui 1 try publisher rules
            // before developer rules.
            for ((_, ruleSupplier) in list.sortedBy { it.first }) {
                val rules = ruleSupplier(format)
                // Only null moves on to the next source. An empty map is returned as the result
                // and hides lower-priority sources.
                if (rules != null) return rules
            }
            // Null means no source had rules for this format.
            return null
        }
    }
}
