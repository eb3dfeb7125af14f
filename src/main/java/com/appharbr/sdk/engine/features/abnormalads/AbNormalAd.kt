package com.appharbr.sdk.engine.features.abnormalads

/**
 * One full-screen ad's abnormal-ad telemetry. The field names are the JSON keys sent to the
 * backend.
 */
class AbNormalAd() {

    var pimp_id: String? = null
    /**
     * Empty until set, never null, unlike the other string fields.
     */
    var imp_id: String = ""
    var creative_id: String? = null
    var unit_id: String? = null
    var ad_type: Int = 0
    var ad_format: Int = 0
    var ad_format_class: Int = 0
    var ad_network: Int = 0
    var ad_network_ver: String? = null
    var clicked: Boolean = false
    var closed: Boolean = false
    var killed: Boolean = false
    var blocked: Boolean = false
    /**
     * Null until set. A set holds each trigger once, so repeats are not counted.
     */
    var blocked_triggers: Set<Int>? = null
    var clicks: Int = 0
    var video_duration: Long = 0
    /**
     * Starts at -1 rather than 0, so an ad never displayed differs from one displayed at time 0.
     */
    var display_time: Long = -1
    var end_time: Long = 0
    var return_time: Long = 0
    var block_time: Long = 0
    var number_of_seen: Int = 0
    var last_seen: Long = 0

    /**
     * A new record for the current session, kept as its parent impression id.
     */
    constructor(sessionUuid: String) : this() {
        pimp_id = sessionUuid
    }
}
