/*
 * Logs an ASCII table of the integrated ad networks, listing each network's display name, adapter
 * version, supported version range and status. A header block shows config values, the session
 * flag, the API key and, when the Unity mediation class is present, the Unity version. Rows are
 * sorted by AdSdk name, and each cell is centred to a fixed width by appendCell.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.mibefen.unity.mediation.AHUnityMediators
import java.util.concurrent.ConcurrentHashMap

object IntegratedNetworksDebugger {

    fun printDebugReport(integratedAdnetworks: ConcurrentHashMap<AdSdk, AdNetwork>) {

        // AHUnityMediators is referenced only after its class is confirmed present, otherwise the
        // Unity line is left out.
        val unityVersion = if (ClassAvailability.hasClass("com.mibefen.unity.mediation.AHUnityMediators")) {
            "\n                         |##########            Unity Version - ${AHUnityMediators.getUnityVersion() ?: "  N/A  "}              ##########|"
        } else {
            ""
        }

        // associateBy builds a LinkedHashMap, so the sorted order carries through to the rows.
        val sortedMap = integratedAdnetworks.entries
            .sortedWith(AdSdkNameComparator())
            .associateBy({ it.key }, { it.value })

        val sorted = sortedMap.toMap()

        val content = StringBuilder(
            " \n                  \n                         +--------------------------------------------------------------------+\n" +
                "                         |##########                    SAMPLECO                    ##########|\n" +
                "                         |##########             AD NETWORKS DEBUGGER               ##########|\n" +
                "                         |##########             SDK Version - 2.31.1               ##########|\n" +
                "                         |##########           Config - ${AHConfig.sdkHolder.getStringOrDefault("config_js", "")}, ${AHConfig.sdkHolder.getLong("config_ts")}           ##########|$unityVersion" +
                "\n                         |##########       Is Debug With Block All - ${MibeFenInternal.isSessionFlag}          ##########|\n" +
                "                         |########## API KEY - ${GlobalParams.apiKey} ##########|\n" +
                "                         +--------------------------------------------------------------------+\n" +
                "     +--------------------------------------------------------------------------------------------------------+\n" +
                "     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |\n" +
                "     ----------------------------------------------------------------------------------------------------------"
        )

        // The cell widths 25, 21, 32 and 23 match the column widths in the header lines above.
        sorted.entries.forEach {
            content.append("\n     |")
            appendCell(it.key.getDisplayName(), 25, content)
            appendCell(it.value.getAdapterVersion(), 21, content)
            appendCell(it.value.getAdVersionRange(), 32, content)
            appendCell(it.value.getAdapterStatus().toString(), 23, content)
        }
        content.append(
            "\n" +
                "     +--------------------------------------------------------------------------------------------------------+" +
                "\n" +
                "  "
        )

        ErrorLogger.logMessage(content.toString())
    }

    /**
     * Centres text in a cell of tableItemLength characters followed by "|". For "MAX" in width 25:
     * padding is 11, appendSpaces(10) writes 11 spaces, then "MAX", then appendSpaces(9) writes 10
     * spaces plus one space, for 25 characters in all. Text longer than the width gets no padding
     * except the fixed single space.
     */
    fun appendCell(tableItem: String, tableItemLength: Int, stringBuilder: StringBuilder) {
        val cellPadding = (tableItemLength - tableItem.length) / 2
        appendSpaces(stringBuilder, cellPadding - 1)
        stringBuilder.append(tableItem)
        appendSpaces(stringBuilder, cellPadding - 2)
        stringBuilder.append(" ")
        // An odd leftover loses one space to the integer division, so it is added back here. Width
        // 25 with a 4-character item gives 10 + 4 + 10 + 1 = 25.
        if ((tableItemLength - tableItem.length) % 2 != 0) stringBuilder.append(" ")
        stringBuilder.append("|")
    }

    /**
     * The inclusive range writes spacesNum + 1 spaces. A negative count gives an empty range and
     * writes nothing.
     */
    fun appendSpaces(stringBuilder: StringBuilder, spacesNum: Int) {
        for (i in 0..spacesNum) stringBuilder.append(" ")
    }


}
