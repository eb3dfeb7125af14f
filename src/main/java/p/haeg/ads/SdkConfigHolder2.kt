/*
 * Holds process-wide SDK state and drives start-up. initialize prepares adapters and the crash
 * handler, while startInitialization or startSdk hands initCallback to SdkConfigHolder.start. The
 * callback's result sets the initialized and initializing flags, resets modules and notifies the
 * stored listener at most once. The adapter manager and adRegistry both track ads, so the result
 * lookups prefer the adapter manager when mediation is integrated, and the remove methods update
 * both.
 */
package p.haeg.ads

import android.content.Context
import android.view.ViewGroup
import com.appharbr.sdk.adapter.AdQualityAdapterManager
import com.appharbr.sdk.configuration.AHSdkConfiguration
import com.appharbr.sdk.engine.AdResult
import com.appharbr.sdk.engine.AdStateResult
import com.appharbr.sdk.engine.AppHarbr
import com.appharbr.sdk.engine.InitializationFailureReason
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.listeners.OnAppHarbrInitializationCompleteListener
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers

object SdkConfigHolder2 {

    /**
     * Set by startSdk and cleared after the first success or failure notification.
     */
    var initListener: OnAppHarbrInitializationCompleteListener? = null

    var configuration: AHSdkConfiguration? = null
    /**
     * True after a SUCCESS or SUCCESS_PERIODIC result and false after FAILURE_AND_STOP; other
     * results leave it unchanged.
     */
    val initialized = AtomicBoolean(false)
    /**
     * Set by startInitialization and cleared by any non-null result; a null result leaves it set,
     * so startInitialization will not start again.
     */
    val initializing = AtomicBoolean(false)
    val adRegistry = AdRegistry<AdController>()
    val adapterManager = AdQualityAdapterManager()
    /**
     * Together with initializing, this blocks startInitialization; logAutoPlayState also logs only
     * while it is set.
     */
    val ready = AtomicBoolean(false)
    val eventBus = EventBus(ScopeHolder.scope)

    /**
     * onCrash wraps each throwable in an Exception before reporting it; onRecover, called after a
     * successful start, sends the crashes still pending.
     */
    val exceptionHandler: CrashHandler.CrashListener = object : CrashHandler.CrashListener {
        override fun onCrash(exception: Throwable) {
            CrashReporter.INSTANCE.reportCrash(Exception(exception))
        }

        override fun onRecover() {
            CrashReporter.INSTANCE.sendPendingCrashes(null)
        }
    }

    val initCallback = object : ResultCallback {
        override fun onResult(result: InitResult?) {
            if (result != null) {
                when (result) {
                    // On success, modules are reset and references released, pending requests are
                    // cancelled, abnormal data is sent on the IO dispatcher, and the listener is
                    // notified on a background thread as the last step.
                    InitResult.SUCCESS -> {
                        initialized.set(true)
                        ConfigEnabledChecker.refresh()
                        AdNetworkManager.getInstance().reload()
                        initSdkModules()
                        releaseReferences()
                        logAutoPlayState()
                        exceptionHandler.onRecover()
                        RequestManager.getInstance().cancelPending()
                        AbNormalDataManager.launchAbNormalSend(Dispatchers.IO)
                        CommonUtils.runOnBackground { notifySuccess() }
                    }

                    // A periodic success only marks the SDK initialized and drops held references;
                    // modules are not reset and the listener is not called.
                    InitResult.SUCCESS_PERIODIC -> {
                        initialized.set(true)
                        releaseReferences()
                    }

                    // A stopping failure removes every ad view from the adapter manager and clears
                    // the registry before the listener is told INTERNAL_ERROR.
                    InitResult.FAILURE_AND_STOP -> {
                        initialized.set(false)
                        clearAllAds()
                        CommonUtils.runOnBackground { notifyFailure() }
                    }

                    else -> {}
                }
                initializing.set(false)
            }
        }

        // The listener is nulled after the call, so it fires at most once.
        private fun notifySuccess() {
            initListener?.onSuccess()
            initListener = null
        }

        private fun notifyFailure() {
            initListener?.onFailure(InitializationFailureReason.INTERNAL_ERROR)
            initListener = null
        }
    }

    /**
     * Returns null unless mediation is integrated.
     */
    fun getIntegratedAdapterManager(): AdQualityAdapterManager? =
        adapterManager.takeIf { it.isMediationIntegrated() }

    /**
     * False when there is no configuration or no debug section.
     */
    fun isBlockAll(): Boolean = configuration?.debug?.isBlockAll() ?: false

    /**
     * True while the players of auto-playing ads are not to be muted or reported.
     */
    val isAutoPlayDisabled: Boolean get() = !ConfigEnabledChecker.isEnabled()

    fun setEnabled(enable: Boolean) {

    }

    /**
     * Starts adapter initialization on the IO dispatcher and installs the crash handler through
     * the task executor instead of on the calling thread.
     */
    fun initialize(context: Context) {
        setEnabled(false)
        AdapterInitializer.initialize(context, Dispatchers.IO)
        TaskExecutor.getInstance().execute(SafeTask { installExceptionHandler() })
    }

    /**
     * Does nothing while ready is set or a start is in progress; the listener passed on is
     * whatever startSdk stored earlier, possibly null.
     */
    fun startInitialization() {
        if (!ready.get() && !initializing.get()) {
            initializing.set(true)
            startSdk(initListener)
            AdapterInitializer.initialize(AppHarbr.getContext(), Dispatchers.IO)
        }
    }


    /**
     * Runs after both kinds of success, so neither the adapter manager nor the registry keeps ads
     * from before the result.
     */
    fun releaseReferences() {
        adapterManager.directMediationAdReferences.a()
        adRegistry.clearAll()
    }

    fun initSdkModules() {
        ReflectionUtils.reset()
        AdPayloadBuilder.reset()
        ObjectSearch.reset()
    }

    fun clearAllAds() {
        adapterManager.removeAllViews()
        adRegistry.clear()
    }

    fun logAutoPlayState() {
        // Logs only when the app process is in the foreground and ready is set; a null or zero
        // interstitial time limit is shown as None, so 30 is shown as 30 and 0 as None.
        if (CommonUtils.isProcessForeground(AppHarbr.getContext(), AppHarbr.getContext()?.packageName)) {
            if (ready.get()) {
                AdRequestHelper.showAdWithName(
                    ErrorType.PIMP,
                    "pimp",
                    "Auto play sound: featureFlag ${AdNetworkManager.getInstance().getAutoPlaySoundFlag()}, " +
                            "publisher muted flag ${configuration?.isAutoMuteEnabled()}" +
                            "\nInterstitial Ad Time Limit: featureFlag ${AdNetworkManager.getInstance().getInterstitialTimeLimitFlag()}, " +
                            "publisher Timeout ${if ((configuration?.interstitialAdTimeLimit ?: 0L) > 0L) configuration?.interstitialAdTimeLimit else "None"}" +
                            "\nNetwork Sdk Versions: ${SdkVersions.sdkVersions.entries.joinToString(", ") {
                                "${it.key} = ${it.value}"
                            }}"
                )
            }
        }
    }

    /**
     * After a stopping failure both flags are false, so the SDK counts as idle again.
     */
    fun isIdle(): Boolean = !initialized.get() && !initializing.get()

    /**
     * Overwrites any earlier listener, so only the latest one is notified.
     */
    fun startSdk(initializationListener: OnAppHarbrInitializationCompleteListener?) {
        this.initListener = initializationListener
        SdkConfigHolder.start(Dispatchers.IO, Dispatchers.Main, initCallback)
    }

    fun installExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(
            CrashHandler(exceptionHandler)
        )
    }

    fun destroyBanners(listOfViews: List<ViewGroup>) {
        adapterManager.removeBannerViews(listOfViews)
        adRegistry.removeBanners(listOfViews)
    }

    /**
     * With mediation integrated, the adapter manager's references answer; otherwise the registry
     * is asked, and a null view gives UNKNOWN.
     */
    fun getInterstitialAdResult(view: Any?): AdResult {
        return view?.let {
            if (adapterManager.isMediationIntegrated()) {
                adapterManager.directMediationAdReferences.a(it)
            } else if (it is String) {
                adRegistry.getResult(it)
            } else {
                adRegistry.getResult(it)
            }
        } ?: AdResult(AdStateResult.UNKNOWN)

    }

    /**
     * Same routing as getInterstitialAdResult, but through the rewarded lookups.
     */
    fun getRewardedAdResult(view: Any?): AdResult {
        return view?.let {
            if (adapterManager.isMediationIntegrated()) {
                adapterManager.directMediationAdReferences.c(it)
            } else if (it is String) {
                adRegistry.getRewardedResult(it)
            } else {
                adRegistry.getRewardedResult(it)
            }
        } ?: AdResult(AdStateResult.UNKNOWN)
    }

    /**
     * Each remove method takes the ad out of both the adapter manager and the registry under its
     * own format; null input is ignored.
     */
    fun removeBanner(view: Any?) {
        view?.let {
            AdViewValidator.isValid(view)
            adapterManager.removeAd(AdFormat.BANNER, it)
            adRegistry.remove(AdFormat.BANNER, it)
        }
    }

    fun removeInterstitial(interstitial: Any?) {
        interstitial?.let {
            adapterManager.removeAd(AdFormat.INTERSTITIAL, it)
            adRegistry.remove(AdFormat.INTERSTITIAL, it)
        }
    }

    fun removeRewarded(rewardedAd: Any?) {
        rewardedAd?.let {
            adapterManager.removeAd(AdFormat.REWARDED, it)
            adRegistry.remove(AdFormat.REWARDED, it)
        }
    }

    fun removeRewardedInterstitial(ad: Any?) {
        ad?.let {
            adapterManager.removeAd(AdFormat.REWARDED_INTERSTITIAL, it)
            adRegistry.remove(AdFormat.REWARDED_INTERSTITIAL, it)
        }
    }
}
