/*
 * Limits how often ads appear: canShowAd allows one when no show has been recorded, or when more
 * than DELAY milliseconds have passed since the last call to updateLastShownTimeStamp. The
 * timestamp is held only in memory, so it resets when the process restarts.
 */
package com.belvovo.mainbible.core

import android.util.Log
import java.util.Calendar

object DelayHandler {

    private var lastShownTime: Calendar? = null
    private var currentTime: Calendar? = null
    private const val DELAY = 120000.0F   // 2 min delay

    fun canShowAd(): Boolean {
        // If no show has been recorded this returns true; otherwise, for example, 130000 ms
        // elapsed passes and 119000 ms fails.
        return lastShownTime?.let {

            currentTime = Calendar.getInstance()

            val lastShownMillis = it.timeInMillis
            val currentMillis = currentTime!!.timeInMillis

            Log.d("BIBLE => ", "canShowAd: Delay = " + (currentMillis - lastShownMillis))
            (currentMillis - lastShownMillis) > DELAY
        } ?: true
    }

    fun updateLastShownTimeStamp() {
        lastShownTime = Calendar.getInstance()
    }
}
