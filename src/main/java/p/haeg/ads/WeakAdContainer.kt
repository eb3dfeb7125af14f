/*
 * Base handler that holds its ad view and bound activity only through weak references. unbind
 * finishes the bound activity and raises the active flag. bindActivity checks that flag, so an
 * activity bound afterwards is finished too. release detaches the view's hierarchy listener,
 * clears both references and lowers the flag, so the container can be bound again.
 */
package p.haeg.ads

import android.app.Activity
import android.view.ViewGroup
import java.lang.ref.WeakReference

abstract class WeakAdContainer : AdNetworkHandler {

    var viewRef: WeakReference<Any>? = null

    private var activityRef: WeakReference<Activity>? = null
    private var active: Boolean = false

    override fun getContainerView(): ViewGroup? {
        // get() runs twice; if the view is collected in between, the safe cast returns null.
        return if (viewRef?.get() is ViewGroup) viewRef?.get() as? ViewGroup else null
    }

    override fun getCreativeType() = AdCreativeType.UNKNOWN

    override fun unbind() {
        CommonUtils.finishActivity(activityRef)
        active = true
    }

    fun getActivity() = activityRef?.get()

    open fun getView() = viewRef?.get()

    override fun bindActivity(activity: Activity?) {
        if (activity != null) {
            activityRef = WeakReference(activity)
            // An activity bound after unbind() was requested gets the same treatment
            if (active) {
                unbind()
            }
        }
    }

    override fun release() {
        viewRef?.apply {
            if (get() is ViewGroup) {
                (get() as ViewGroup).setOnHierarchyChangeListener(null)
            }
            clear()
        }
        activityRef?.clear()
        activityRef = null
        active = false
    }
}
