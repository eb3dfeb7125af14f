/*
 * An Exception subclass that carries only a message string, with no cause.
 */
package p.haeg.ads

class MediationException(message: String) : Exception(message)
