/*
 * Enumerates ad content formats, each with a numeric id; UNKNOWN uses -1.
 */
package p.haeg.ads

enum class AdDataType(val typeId: Int) {
    UNKNOWN(-1), JSON(1), VAST(2), MRAID(3)
}
