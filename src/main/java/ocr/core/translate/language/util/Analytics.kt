package ocr.core.translate.language.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.ConnectivityManager
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.core.os.LocaleListCompat
import java.lang.ref.WeakReference

/**
 * Event reporting and the small helpers the screens share. Events go to the log: there is no
 * analytics backend.
 */
object Analytics {
    private const val TAG = "Analytics"
    private const val FAST_CLICK_MILLIS = 500L

    /**
     * Held weakly so the last clicked view can still be collected with its screen.
     */
    private var lastClickView = WeakReference<View>(null)
    private var lastClickTime = 0L

    fun report(event: String) {
        Log.d(TAG, event)
    }

    fun report(event: String, params: HashMap<String, String>) {
        Log.d(TAG, "$event $params")
    }

    fun report(event: String, status: Int, throwable: Throwable?) {
        Log.d(TAG, "$event status=$status", throwable)
    }

    /**
     * True when the same view was clicked less than half a second ago.
     */
    fun isFastClick(view: View): Boolean {
        // uptimeMillis ignores changes to the wall clock, so setting the clock back cannot block
        // clicks.
        val now = SystemClock.uptimeMillis()
        // Identity, not equality: a click on another view is never fast, e.g. two buttons 100 ms
        // apart.
        val fast = lastClickView.get() === view && now - lastClickTime < FAST_CLICK_MILLIS
        // Every call restarts the window, even a refused click, so taps every 400 ms keep being
        // refused.
        lastClickView = WeakReference(view)
        lastClickTime = now
        return fast
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network counts as unavailable.
        return manager.activeNetworkInfo?.isConnected == true
    }

    /**
     * Returns the bitmap turned clockwise by degrees; 0 returns the same bitmap.
     */
    fun rotate(degrees: Int, bitmap: Bitmap): Bitmap {
        // Any multiple of 360, including negative ones like -360, returns the input without a
        // copy.
        if (degrees % 360 == 0) return bitmap
        val matrix = Matrix().apply { postRotate(degrees.toFloat()) }
        // Filtered; for 90 or 270 degrees width and height swap, e.g. 800x400 becomes 400x800.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun copyToClipboard(context: Context, label: String, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
    }

    /**
     * Stores a language tag in the preferences that CameraFragment.readLanguage reads.
     */
    fun saveLanguage(context: Context, key: String, languageTag: String) {
        // apply writes in the background, but a read straight after in this process already sees
        // the value.
        context.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE).edit()
            .putString(key, languageTag).apply()
    }

    /**
     * One locale list from several comma-separated tag lists; null lists are skipped.
     */
    fun localeList(tags: Array<String?>): LocaleListCompat =
        LocaleListCompat.forLanguageTags(tags.filterNotNull().joinToString(","))
}
