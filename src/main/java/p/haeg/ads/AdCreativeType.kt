/*
 * Enumerates ad creative kinds, each with an integer code, with UNKNOWN at -1.
 */
package p.haeg.ads

enum class AdCreativeType(val code: Int) {
    UNKNOWN(-1),
    NORMAL(1),
    VIDEO(2),
    MRAID(3), ;
}
