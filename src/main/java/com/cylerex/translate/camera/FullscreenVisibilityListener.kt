/*
 * Whenever the system UI visibility changes, the same full-screen flags are set again on the
 * dialog's decor view, so bars that reappear are hidden again. The visibility value passed in is
 * never read.
 */
package com.cylerex.translate.camera

import android.app.Dialog
import android.os.Build
import android.view.View

internal class FullscreenVisibilityListener(private val dialog: Dialog) :
    View.OnSystemUiVisibilityChangeListener {
    override fun onSystemUiVisibilityChange(visibility: Int) {
        // KITKAT and later get sticky immersive mode, while older versions fall back to
        // low-profile.
        var flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
        }
        flag = flag or View.SYSTEM_UI_FLAG_FULLSCREEN
        dialog.window?.decorView?.systemUiVisibility = flag
    }
}
