/*
 * Logs a text table of ad network adapters, headed by the block-all flag and the API key, but only
 * when printing is asked for and release mode is off. Each entry of getSupportedVersions becomes
 * one row of four cells, and appendPaddedCell centers each cell's text using appendSpaces.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk

internal object DebugTablePrinter {

    fun printDebugTable(
        supportedAdapters: SupportedAdapters,
        needToPrint: Boolean
    ) {
        if (needToPrint && !SdkVersions.isReleaseMode()) {
            val stringBuilder = StringBuilder(
                " \n                  \n                         +--------------------------------------------------------------------+\n                         |##########             AD NETWORKS DEBUGGER               ##########|\n                         |##########                    APPHARBR                    ##########|\n                         |##########               SDK Version - 2.15.1             ##########|\n                         |##########       SDK Is Blocking All Test - " +
                    SdkConfigHolder2.isBlockAll() +
                    "         ##########|\n                         |########## API KEY - " +
                    ApiKeyHolder.instance.getApiKey() +
                    " ##########|\n                         +--------------------------------------------------------------------+\n     +--------------------------------------------------------------------------------------------------------+\n     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |\n     ----------------------------------------------------------------------------------------------------------"
            )
            supportedAdapters.getSupportedVersions()
                .forEach { (adName, adapter) ->
                    stringBuilder.append("\n     |")

                    // Three networks get fixed labels; every other name is its uppercased display
                    // name.
                    val name: String = when (adName) {
                        AdSdk.VUNGLE -> "LiftoffMonetize(${adName.getDisplayName().uppercase()})"
                        AdSdk.FYBER -> "DTExchange (Fyber)"
                        AdSdk.FACEBOOK -> "Meta (Facebook)"
                        else -> adName.getDisplayName().uppercase()
                    }

                    appendPaddedCell(name, 25, stringBuilder)

                    val version = adapter.currentAdapterVersion

                    appendPaddedCell(version, 21, stringBuilder)

                    appendPaddedCell(adapter.versionRange, 32, stringBuilder)

                    appendPaddedCell(adapter.adapterStatus.toString(), 23, stringBuilder)
                }

            stringBuilder.append(
                "\n     +--------------------------------------------------------------------------------------------------------+\n  "
            )
            Logger.log(stringBuilder.toString())
        }
    }

    fun appendPaddedCell(tableItem: String, tableItemLength: Int, stringBuilder: StringBuilder) {
        // A cell fills tableItemLength characters before its bar when the gap d, the length minus
        // the text length, is at least 2. For example, "ABC" in 25 gives d 22 and space 10, then
        // 11 spaces, ABC, 10 spaces, one more space and the bar, which is 25 characters before the
        // bar. An odd gap gets the extra space below, and a gap under 2 makes the cell wider.
        val space: Int = (tableItemLength - tableItem.length) / 2 - 1
        appendSpaces(stringBuilder, space)
        stringBuilder.append(tableItem)
        appendSpaces(stringBuilder, space - 1)
        stringBuilder.append(" ")
        if ((tableItemLength - tableItem.length) % 2 != 0) {
            stringBuilder.append(" ")
        }
        stringBuilder.append("|")
    }

    fun appendSpaces(stringBuilder: StringBuilder, numSpaces: Int) {
        // The range is inclusive, so numSpaces + 1 spaces are added, and a negative count adds
        // none.
        for (i in 0..numSpaces) {
            stringBuilder.append(" ")
        }
    }

}
