/*
 * Runs text recognition through HiServiceConnection. The bitmap is compressed natively and sent
 * with rotation 0 and the source language. The reply's JSON is parsed with Gson into a
 * VisionRecognizeResult. Block rectangles are then clamped to the bitmap and empty ones dropped,
 * and the final result is stored in lastResult and returned.
 */
package app.photo.core.ocr

import android.graphics.Bitmap
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.hiservice.connect.HiServiceConnection
import com.hiservice.connect.textRecognize
import com.cylerex.translate.ocr.CvPhotoAnalyzer
import com.cylerex.translate.ocr.result.VisionRecognizeResult

class VisionOcrRecognizer : TextRecognizer {

    private var lastResult: VisionRecognizeResult? = null
    override suspend fun recognize(
        bitmap: Bitmap,
        sourceLanguage: String,
    ): VisionRecognizeResult {
        val result = HiServiceConnection.textRecognize(
            bundleOf(
                "extra_bitmap" to CvPhotoAnalyzer.nativeCompressBitmap(bitmap),
                "extra_rotation" to 0,
                "extra_source_language" to sourceLanguage
            )
        )?.let {
            Gson().fromJson(
                it.getString("extra_vision_result"),
                VisionRecognizeResult::class.java
            )
        } ?: VisionRecognizeResult(0, "", ArrayList())
        lastResult = result
        val code = result.code
        val msg = result.msg
        // The rects are changed in place. For a 100-pixel-wide bitmap, a right edge of 120 becomes
        // 99 and a left edge of -5 becomes 0.
        val blocks = result.blocks.map {
            // clamp the rect into the bitmap bounds
            if (it.rect.right >= bitmap.width) it.rect.right = bitmap.width - 1
            if (it.rect.bottom >= bitmap.height) it.rect.bottom = bitmap.height - 1
            if (it.rect.left <= 0) it.rect.left = 0
            if (it.rect.top <= 0) it.rect.top = 0
            it
        }.map {
            if (it.rect.left + it.rect.width() > bitmap.width) {
                it.rect.right -= (bitmap.width - it.rect.width() - it.rect.left)
            }
            if (it.rect.top + it.rect.height() > bitmap.height) {
                it.rect.bottom -= (bitmap.height - it.rect.height() - it.rect.top)
            }
            it
        }.filterNot { it.rect.isEmpty() }.toMutableList()
        lastResult = VisionRecognizeResult(code, msg, blocks)
        return lastResult!!
    }
}
