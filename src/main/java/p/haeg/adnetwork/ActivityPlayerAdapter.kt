/*
 * Turns an Activity result into a view for the base ad handling: it finds a root view through the
 * configured class names and passes on that view's first child.
 */
package p.haeg.adnetwork

import android.app.Activity
import android.view.ViewGroup

class ActivityPlayerAdapter(playerParams: PlayerParams) : AdRequestWrapper(playerParams) {

    init {
        register()
    }

    override fun handleAdResult(any: Any?, callback: PlayerInfoCallback) {
        // Anything that is not an Activity, null included, ends handling without calling the
        // callback.
        val resolvedActivity = any as? Activity ?: return

        val rootView = ViewFinder.findViewByClassName(
            resolvedActivity,
            (config.keys ?: emptyList()).toTypedArray()
        )

        val reflectedParentView = (rootView as? ViewGroup)?.getChildAt(0) ?: return
        super.handleAdResult(reflectedParentView, callback)
    }
}
