/*
 * Keeps a sliding window of recent polling durations, capped by AdNetworkManager's max stats
 * value. It reports their average, or a caller-given default when the window is empty.
 */
package p.haeg.ads

internal data class DynamicPollerStats(
    val polling_durations: MutableList<Long> = mutableListOf(),
) {
    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        if (polling_durations.size > AdNetworkManager.instance.getMaxStats()) {
            polling_durations.removeFirst()
        }
    }

    fun getPollingDuration(defaultDuration: Long): Long {
        return if (polling_durations.isNotEmpty()) {
            // average() is a Double that toLong truncates: 100 and 101 give 100.5, which becomes
            // 100.
            polling_durations.average().toLong()
        } else {
            defaultDuration
        }
    }
}
