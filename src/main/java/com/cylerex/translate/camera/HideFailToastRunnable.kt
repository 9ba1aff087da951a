package com.cylerex.translate.camera

import android.view.View

/**
 * Hides the fail banner of the listener's fragment.
 */
class HideFailToastRunnable(private val listener: PreviewImageLoadListener) : Runnable {
    override fun run() {
        // Reads the binding when run, not when posted, so it hides the banner in the fragment's
        // current views.
        listener.fragment.binding.failToast.visibility = View.GONE
    }
}
