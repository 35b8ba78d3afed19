/*
 * Takes the bid response stored for an ad's format, tries to decrypt it, and sends either the
 * decrypted text or the raw response through ErrorReporter under a fixed error code. Decryption
 * parses the hex input, runs AES/CBC/PKCS5Padding with a fixed key and an all-zero IV, gunzips the
 * result and decodes it as UTF-8.
 */
package p.haeg.adnetwork

import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject

object AdLoadTracker {

    fun reportBiddingData(adNetworkParams: AdNetworkParams) {
        val adObject = adNetworkParams.adRef
        val adFormat = adNetworkParams.mediatorExtraData.format
        val bidResponse = MaxAdHelper.getBidResponseForFormat(adObject, adFormat)
        val decryptedBiddingData = decrypt(bidResponse ?: "")

        // A failed decryption returns an empty string, so the raw bid response is reported
        // instead.
        val responseData =
            if (!decryptedBiddingData.isNullOrBlank()) decryptedBiddingData
            else bidResponse


        // Send errors
        val errorJson = JSONObject()
        // org.json removes the key when put receives null, so the report has no biddingData when
        // the response is null and decryption fails.
        errorJson.put("biddingData", responseData)
        errorJson.put("adFormat", adNetworkParams.mediatorExtraData.format)

        ErrorReporter.report(
            errorCode = ErrorCode.BIGO_ADS_IMPL_MISSING,
            data = errorJson.toString()
        )
    }

    /**
     * Each pair of hex characters becomes one byte, for example "1F" gives (1 shl 4) or 15 = 31.
     * With an odd-length input, len rounds down and the last character is ignored.
     */
    fun hexToBytes(key: String): ByteArray {
        val hex = key.uppercase(Locale.getDefault())
        val len = hex.length / 2
        val data = ByteArray(len)
        val hexDigits = "0123456789ABCDEF"

        repeat(len) { i ->
            val first = hexDigits.indexOf(hex[i * 2]).toByte()
            val second = hexDigits.indexOf(hex[i * 2 + 1]).toByte()
            data[i] = ((first.toInt() shl 4) or second.toInt()).toByte()
        }

        return data
    }

    fun decrypt(encoded: String): String {
        val encryptedBytes = hexToBytes(encoded)
        val keyBytes = hexToBytes("FEFFFFFFFFFAFFFDCBFFFFFFFFFFFF4F")
        val key = SecretKeySpec(keyBytes, "AES")
        val iv = IvParameterSpec(ByteArray(16) { 0 })

        // Any failure, including bad padding from a wrong key or malformed input and a gzip error,
        // is turned into an empty string, which the caller treats as "not decrypted".
        return try {
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, key, iv)
            val decryptedBytes = ClassAvailability.decompressGzip(cipher.doFinal(encryptedBytes))
            String(decryptedBytes, Charsets.UTF_8)
        } catch (e: Exception) {
            ""
        }
    }
}
