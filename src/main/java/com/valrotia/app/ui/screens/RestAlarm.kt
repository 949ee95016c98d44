/*
 * The alert when a rest countdown ends: a short vibration.
 */
package com.valrotia.app.ui.screens

import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator

object RestAlarm {
    fun buzz(context: Context) {
        context.getSystemService(Vibrator::class.java)
            ?.vibrate(VibrationEffect.createOneShot(400, VibrationEffect.DEFAULT_AMPLITUDE))
    }
}
