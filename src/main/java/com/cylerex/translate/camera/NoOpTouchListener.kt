package com.cylerex.translate.camera

import android.view.MotionEvent
import android.view.View

/**
 * Touch listener that consumes every event, so the view it is set on gets no touches.
 */
object NoOpTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true // true if the listener has consumed the event, false otherwise.
    }
}
