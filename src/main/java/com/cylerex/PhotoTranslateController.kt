/*
 * A singleton that other code calls statically to drive photo translation. It switches an OCR
 * setting on or off and launches the camera screen, either to return a result or to open a given
 * screenshot. It also runs text recognition on a bitmap synchronously. The launch methods only
 * build intents, and the camera screen reads the screenshot extras under matching key strings.
 */
package com.cylerex

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import androidx.annotation.Keep

import com.cylerex.translate.activity.CameraActivity
import com.cylerex.translate.ocr.result.VisionRecognizeResult

import java.util.ArrayList
import java.util.Locale

import kotlinx.coroutines.runBlocking

import ocr.core.translate.language.util.Analytics
import app.photo.core.ocr.OcrSettings
import app.photo.core.ocr.TextRecognizer
import app.photo.core.ocr.VisionOcrRecognizer

@Keep
object PhotoTranslateController {
    var serverAppKey: String? = null
    var serverAppSecret: String? = null
    var mAnalyzerCompat: Boolean = false

    /**
     * The camera screen must read these same key strings. It reads the path through its own copy
     * of the string and the id through a literal.
     */
    const val SCREENSHOT_PATH = "screenshot_path"
    const val SCREENSHOT_ID = "screenshot_id"
    @JvmStatic
    fun googleOcrEnable(enable: Boolean) {
        OcrSettings.enabled = enable
    }
    @JvmStatic
    fun setAnalyzerCompat(analyzerCompat: Boolean) {
        mAnalyzerCompat = analyzerCompat
    }

    /**
     * start Photo Translate
     */
    @JvmStatic
    @JvmOverloads
    fun startCameraCollection(context: Activity, requestCode: Int = 0) {
        val intent = Intent(context, CameraActivity::class.java)
        // No new-task flag: the camera screen stays in the caller's task, so its result comes back.
        context.startActivityForResult(intent, requestCode)
        Analytics.report("PT_enter")
    }

    /**
     * start Photo Translate
     */
    @JvmStatic
    fun startTranslateFromUri(context: Context, screenShotPath: String, id: Long) {
        val intent = Intent(context, CameraActivity::class.java).apply {
            putExtra(SCREENSHOT_PATH, screenShotPath)
            putExtra(SCREENSHOT_ID, id)
            // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application context,
            // start the screen, and no result comes back to the caller.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        context.startActivity(intent)
    }

    /**
     * only ocr
     */
    @JvmStatic
    @JvmOverloads
    fun doOcrOnly(bitmap: Bitmap): VisionRecognizeResult {
        // runBlocking holds the calling thread until the recognizer returns or throws.
        return runBlocking {
            val textRecognize: TextRecognizer = VisionOcrRecognizer()
            // Recognition is always asked for in English, whatever the device locale.
            val language = Locale.ENGLISH.language
            try {
                textRecognize.recognize(bitmap, language)
            } catch (e: Exception) {
                // Any exception becomes a failed result with code 404, message "failure", an empty
                // list and the exception attached, so callers check success rather than catch.
                VisionRecognizeResult(404, "failure", ArrayList()).apply {
                    setSuccess(false)
                    setThrows(e)
                }
            }
        }
    }
}
