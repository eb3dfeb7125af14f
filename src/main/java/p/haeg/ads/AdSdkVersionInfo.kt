/*
 * Plain data holder pairing an ad SDK with its adapter and version strings.
 */
package p.haeg.ads

import com.appharbr.sdk.engine.AdSdk

class AdSdkVersionInfo(
    val adSdk: AdSdk,
    val adapterVersion: String,
    val integratedAppHarbrVersion: String,
    val appHarbrVersionRange: String
)
