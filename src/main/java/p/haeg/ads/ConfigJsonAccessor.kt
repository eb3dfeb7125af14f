package p.haeg.ads

import org.json.JSONArray
import org.json.JSONObject

/**
 * Provides thread-safe access to the fields of a base JSON configuration.
 *
 * @param baseJsonConfig A reference to the base configuration object that supplies the JSON.
 */
internal class ConfigJsonAccessor(val baseJsonConfig: ConfigProvider) {

    /**
     * Retrieves the base JSON configuration object.
     *
     * @return The configuration `JSONObject`.
     */
    @Synchronized
    fun getJson(): JSONObject = baseJsonConfig.getJson()

    /**
     * Retrieves a `JSONArray` by key, or an empty `JSONArray` if not found.
     *
     * @param key The key for the JSON array.
     * @return The retrieved `JSONArray`, or an empty `JSONArray`.
     */
    @Synchronized
    fun getJsonArray(key: String?): JSONArray = getJson().optJSONArray(key) ?: JSONArray()

    /**
     * Retrieves a `JSONObject` by key, or an empty `JSONObject` if not found.
     *
     * @param key The key for the JSON object.
     * @return The retrieved `JSONObject`, or an empty `JSONObject`.
     */
    @Synchronized
    fun getJsonObject(key: String?): JSONObject = getJson().optJSONObject(key) ?: JSONObject()

    /**
     * Retrieves a `Long` value by key, or `0` if not found.
     *
     * @param key The key for the long value.
     * @return The retrieved `Long` value, or `0`.
     */
    @Synchronized
    fun getLong(key: String?): Long = getJson().optLong(key, 0)

    /**
     * Retrieves a `String` by key, or an empty string if not found.
     *
     * @param key The key for the string value.
     * @return The retrieved `String`, or an empty string.
     */
    @Synchronized
    fun getString(key: String?): String = getJson().optString(key, "")

    /**
     * Retrieves a `Boolean` by key, or `false` if not found.
     *
     * @param key The key for the boolean value.
     * @return The retrieved `Boolean`, or `false`.
     */
    @Synchronized
    fun getBooleanConfig(key: String?): Boolean = getJson().optBoolean(key, false)

    /**
     * Retrieves a `Double` by key, or `0.0` if not found.
     *
     * @param key The key for the double value.
     * @return The retrieved `Double`, or `0.0`.
     */
    @Synchronized
    fun getDoubleConfig(key: String?): Double = getJson().optDouble(key, 0.0)

    /**
     * Retrieves an `Int` by key with a provided fallback.
     *
     * @param key The key for the int value.
     * @param fallback The fallback value if the key is missing.
     * @return The retrieved `Int`, or the fallback value.
     */
    @Synchronized
    fun getInt(key: String?, fallback: Int): Int =
        getJson().optInt(key, fallback)

    /**
     * Retrieves a `Long` by key with a provided fallback.
     *
     * @param key The key for the long value.
     * @param fallback The fallback value if the key is missing.
     * @return The retrieved `Long`, or the fallback value.
     */
    @Synchronized
    fun getLong(key: String?, fallback: Long): Long =
        getJson().optLong(key, fallback)

    /**
     * Retrieves a `String` by key with a provided fallback.
     *
     * @param key The key for the string value.
     * @param fallback The fallback value if the key is missing.
     * @return The retrieved `String`, or the fallback value.
     */
    @Synchronized
    fun getString(key: String?, fallback: String): String =
        getJson().optString(key, fallback)
}
