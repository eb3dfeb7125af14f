/*
 * Decides whether the installed adapter version fits the supported range for the SDK version
 * "2.15.1", using entries that each map "sdk_ver" and "ad_ver". The init block sorts the entries
 * by sdk_ver and keeps those for which compareVersions("2.15.1", sdk_ver) is non-negative. It then
 * tests the current adapter version against the ad_ver of the first and last kept entries. On a
 * mismatch, construction also writes an AdSdkVersionInfo into the caller's map under adSdk.
 */
package p.haeg.ads

import com.appharbr.sdk.configuration.model.AdapterStatus
import com.appharbr.sdk.engine.AdSdk
import com.google.gson.internal.LinkedTreeMap

data class AdapterVersionInfo(
    val adNetworkName: String,
    val adSdk: AdSdk,
    val currentAdapterVersion: String,
    val versions: ArrayList<LinkedTreeMap<String, String>>,
    val adapterMismatchInfoMap: MutableMap<AdSdk, AdSdkVersionInfo>
) {

    var versionRange = ""
    var adapterStatus: AdapterStatus = AdapterStatus.VERSION_MISMATCH

    init {
        val sortedVersions = versions.sortedWith(VersionComparator)
        val filteredSortedVersions = ArrayList<LinkedTreeMap<String, String>>()

        sortedVersions.filterTo(filteredSortedVersions) {
            // An entry without "sdk_ver" is compared as "0".
            val sdkVersion = it["sdk_ver"] ?: "0"
            AdUtils.compareVersions("2.15.1", sdkVersion) >= 0
        }

        if (filteredSortedVersions.isEmpty()) {
            // No entry fits this sdk version, so the adapter is recorded as a mismatch.
            recordMismatch(sortedVersions)
        } else {
            // The ends come from the sdk_ver order, not the ad_ver order. A missing ad_ver prints
            // as "null" in versionRange but is compared as "0".
            val first = filteredSortedVersions.first()["ad_ver"]
            val last = filteredSortedVersions.last()["ad_ver"]
            versionRange = "$first - $last"

            val isGreaterOrEqualFirst =
                AdUtils.compareVersions(currentAdapterVersion, first ?: "0") >= 0

            val isLessOrEqualLast =
                AdUtils.compareVersions(currentAdapterVersion, last ?: "0") <= 0

            // The test is inclusive at both ends. For example, with a range of "1.0 - 1.4", a
            // current version of "1.4" is COMPLETE.
            adapterStatus = if (isGreaterOrEqualFirst && isLessOrEqualLast) {
                AdapterStatus.COMPLETE
            } else {
                recordMismatch(sortedVersions)
                AdapterStatus.VERSION_MISMATCH
            }
        }
    }

    private fun recordMismatch(versionList: List<LinkedTreeMap<String, String>>) {
        // This uses the unfiltered sorted list, so the reported range spans the sdk_ver of every
        // entry. An empty list gives "null - null". Any earlier entry for adSdk is overwritten.
        val minSdkVersion = versionList.firstOrNull()?.get("sdk_ver")
        val maxSdkVersion = versionList.lastOrNull()?.get("sdk_ver")
        adapterMismatchInfoMap[adSdk] =
            AdSdkVersionInfo(
                adSdk = adSdk,
                adapterVersion = currentAdapterVersion,
                integratedAppHarbrVersion = "2.15.1",
                appHarbrVersionRange = "$minSdkVersion - $maxSdkVersion"
            )
    }

    object VersionComparator : Comparator<LinkedTreeMap<String, String>> {
        override fun compare(
            map1: LinkedTreeMap<String, String>,
            map2: LinkedTreeMap<String, String>
        ): Int {
            val version1 = map1["sdk_ver"] ?: "0"
            val version2 = map2["sdk_ver"] ?: "0"
            return AdUtils.compareVersions(version1, version2)
        }
    }
}
