package com.cymevia.sdk.consent.iabtcf.decoder

import com.iabtcf.decoder.TCString

/**
 * Decodes an IAB TCF consent string with the IAB's own decoder.
 */
object TCStringDecoder {
    @JvmStatic
    fun decode(consent: String): TCString = TCString.decode(consent)
}
