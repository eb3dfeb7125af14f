package p.haeg.ads

/**
 * The reflection keys of a Pangle full-screen ad: its JSON data and its creative id.
 */
data class JsonKeyPair(
    val dataReflectionId: AdObjectType,
    val creativeIdReflectionId: AdObjectType
)
