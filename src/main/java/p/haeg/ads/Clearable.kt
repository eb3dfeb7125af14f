/*
 * Contract for objects that drop their held state through clear.
 */
package p.haeg.ads

interface Clearable {
    fun clear()
}
