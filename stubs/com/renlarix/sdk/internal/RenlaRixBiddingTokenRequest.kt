/* Stand-in for the renlarix ad SDK, which no registry serves (members the APS bidder adapter calls only): what a bidding token is asked for. */
package com.renlarix.sdk.internal

import com.renlarix.sdk.internal.bidding.Partner
import com.renlarix.sdk.privacy.RenlaRixPrivacyPreferences

class RenlaRixBiddingTokenRequest private constructor(val partner: Partner, val privacy: RenlaRixPrivacyPreferences) {
    companion object {
        fun forPartner(partner: Partner, privacy: RenlaRixPrivacyPreferences) = RenlaRixBiddingTokenRequest(partner, privacy)
    }
}
