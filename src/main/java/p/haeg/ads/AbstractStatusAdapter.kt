/*
 * Gives ad network handlers a default creative type of UNKNOWN, which subclasses may override.
 */
package p.haeg.ads

abstract class AbstractStatusAdapter : AdNetworkHandler {

    override fun getCreativeType(): AdCreativeType {
        return AdCreativeType.UNKNOWN
    }
}
