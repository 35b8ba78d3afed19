/*
 * Declares callbacks for an activity being destroyed and for resetting the session.
 */
package com.cymevia.general

import android.app.Activity

interface MemoryManager {
    fun onActivityDestroyed(activity: Activity)
    fun resetSession()
}
