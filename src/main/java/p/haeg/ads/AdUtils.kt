/*
 * Holds shared helpers. These are a coroutine exception handler that only logs, a base64 shape
 * check, a WebView CookieManager probe, a population standard deviation and a dotted-version
 * comparison.
 */
package p.haeg.ads

import android.webkit.CookieManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlin.math.sqrt

val exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(
    CoroutineExceptionHandler
), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Logger.logMessage("DefaultCoroutineExceptionHandler =>", true)
        Logger.logException(exception)
    }
}

fun String?.isBase64(): Boolean {
    // Null, or a length not divisible by 4, fails before the regex runs. "abcd" and "ab==" pass,
    // and the empty string fails because the final group is required.
    return this != null && this.length % 4 == 0 && this.matches("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$".toRegex())
}

fun isCookieManagerAvailable(): Boolean {
    // Any throwable from getInstance, for example when WebView cannot load, becomes false.
    return kotlin.runCatching { CookieManager.getInstance() }.isSuccess
}

object AdUtils {

@JvmStatic
fun calculateStandardDeviation(listOfNumbers: List<Long>): Long {
    // Divides by n (population form) and truncates to Long. For [2,4,4,4,5,5,7,9] the mean is 5
    // and the squared deviations sum to 32; 32/8 = 4, so the result is 2.
    if (listOfNumbers.isEmpty()) return 0
    val mean = listOfNumbers.sum().toDouble() / listOfNumbers.size
    return sqrt(
        listOfNumbers.map { (it - mean) * (it - mean) }.average()
    ).toLong()
}

@JvmStatic
fun compareVersions(firstVersion: String, secondVersion: String): Int {
    if (firstVersion == secondVersion) {
        return 0
    }

    val parts1 = firstVersion.split(".")
    val parts2 = secondVersion.split(".")

    var i = 0
    // Segments are compared numerically, left to right, and the first difference decides: "1.10"
    // vs "1.9" returns 1 because 10 > 9. A non-numeric segment makes toInt throw
    // NumberFormatException.
    while (i < min(parts1.size, parts2.size)) {
        val num1 = parts1[i].toInt()
        val num2 = parts2[i].toInt()

        if (num1 > num2) {
            return 1
        } else if (num1 < num2) {
            return -1
        }
        i++
    }

    // When the shared prefix is equal, the version with more segments wins, so "1.2.0" vs "1.2"
    // returns 1.
    return if (parts1.size > parts2.size) {
        1
    } else if (parts1.size < parts2.size) {
        -1
    } else {
        0
    }
}
}
