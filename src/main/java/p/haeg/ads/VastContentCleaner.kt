/*
 * Strips HTMLResource elements from the VAST text under "ge_vast_content", editing the given
 * object in place and returning it.
 */
package p.haeg.ads

import org.json.JSONObject

object VastContentCleaner {

    fun sanitizeVast(obj: JSONObject?) : JSONObject? {
        return removeHtmlResource(obj)
    }

    fun removeHtmlResource(input: JSONObject?): JSONObject? {
        return input?.put(
            "ge_vast_content",
            input.optString("ge_vast_content", "")
                .replace("""<HTMLResource>.*?</HTMLResource>""".toRegex(), "")
        )
    }

}
