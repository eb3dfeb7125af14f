/*
 * Holds eight AdObjectType values, one for each named Fyber object or tag. Being a data class, it
 * gets equality and copy from these fields.
 */
package p.haeg.ads

data class FyberReflectionIds(
    val inneractiveAdSpotManager: AdObjectType,
    val cid: AdObjectType,
    val inneractiveFullscreenUnitController: AdObjectType,
    val fullscreenUnitControllerString: AdObjectType,
    val inneractiveAdSpotString: AdObjectType,
    val vastTag: AdObjectType,
    val vastEscapedTag: AdObjectType,
    val htmlViewTag: AdObjectType
) {
    /**
     * Lists all eight fields as name=value pairs in declaration order.
     */
    override fun toString(): String {
        return "FyberReflectionIds(" +
                "inneractiveAdSpotManager=$inneractiveAdSpotManager, " +
                "cid=$cid, " +
                "inneractiveFullscreenUnitController=$inneractiveFullscreenUnitController, " +
                "fullscreenUnitControllerString=$fullscreenUnitControllerString, " +
                "inneractiveAdSpotString=$inneractiveAdSpotString, " +
                "vastTag=$vastTag, " +
                "vastEscapedTag=$vastEscapedTag, " +
                "htmlViewTag=$htmlViewTag" +
                ")"
    }
}
