/*
 * Holds a decoded bid response together with its original JSON text, exposing the price and expiry
 * of the first bid in the first seat. decode builds the whole tree from a string and returns null
 * when any required field is missing or has the wrong type, so callers can treat null as a failed
 * response.
 */
package com.cymevia.sdk.rtb

import org.json.JSONArray
import org.json.JSONObject

/**
 * Class responsible for
 * data model that holds bid response data
 */
class KPBidResponse(id: String, bidid: String, cur: String, seatbid: List<Seatbid>) {
    val id: String
    val bidid: String
    val cur: String
    val seatbid: List<Seatbid>

    var jsonStr: String? = null

    /**
     * Comes from the first bid of the first seatbid, or -1.0 when either list is empty; for
     * seatbid [{bid:[{price:1.5,exp:300}]}] it is 1.5 and exp is 300.
     */
    val price: Double
        get() {
            val bid = firstBid
            return bid?.price ?: -1.0
        }

    /**
     * Like price, this falls back to -1 when there is no first bid.
     */
    val exp: Int
        get() {
            val bid = firstBid
            return if (bid != null) bid.exp else -1
        }

    private val firstBid: Bid?
        get() {
            val first = seatbid.firstOrNull()
            if (first != null) {
                val bid = first.bid
                return bid.firstOrNull()
            }
            return null
        }

    init {
        this.id = id
        this.bidid = bidid
        this.cur = cur
        this.seatbid = seatbid
    }

    class Seatbid(val seat: String, val group: Int, val bid: List<Bid>)

    class Bid(val price: Double, val exp: Int)

    companion object {
        fun decode(jsonString: String): KPBidResponse? {
            var jsonObject: JSONObject
            try {
                jsonObject = JSONObject(jsonString)
                val id: String = jsonObject.getString("id")
                val bidid: String = jsonObject.getString("bidid")
                val cur: String = jsonObject.getString("cur")

                val seatbidArray: JSONArray = jsonObject.getJSONArray("seatbid")
                val seatbidList: MutableList<Seatbid> = ArrayList()

                for (i in 0 until seatbidArray.length()) {
                    val seatbidObject = seatbidArray.getJSONObject(i)
                    val seat: String = seatbidObject.getString("seat")
                    val group = seatbidObject.getInt("group")
                    val bidArray: JSONArray = seatbidObject.getJSONArray("bid")
                    val bidList: MutableList<Bid> = ArrayList()

                    for (j in 0 until bidArray.length()) {
                        val bidObject = bidArray.getJSONObject(j)
                        val price = bidObject.getDouble("price")
                        val exp = bidObject.getInt("exp")
                        bidList.add(Bid(price, exp))
                    }

                    seatbidList.add(Seatbid(seat, group, bidList))
                }
                val result = KPBidResponse(id, bidid, cur, seatbidList)
                // The raw input is kept alongside the parsed fields.
                result.jsonStr = jsonString
                return result
            } catch (e: Exception) {
                // Any parsing exception, such as one from a missing id, bidid, cur, seat, group,
                // price or exp, is printed and turned into a null result.
                println("Decoding error: $e")
            }

            return null
        }
    }
}
