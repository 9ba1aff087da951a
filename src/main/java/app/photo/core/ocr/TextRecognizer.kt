package app.photo.core.ocr

import android.graphics.Bitmap
import com.cylerex.translate.ocr.result.VisionRecognizeResult

interface TextRecognizer {
    /**
     * Implementations may return null when there is no result.
     */
    suspend fun recognize(bitmap: Bitmap, sourceLanguage: String): VisionRecognizeResult?
}
