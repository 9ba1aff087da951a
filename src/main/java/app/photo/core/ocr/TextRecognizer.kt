package app.photo.core.ocr

import android.graphics.Bitmap
import com.cylerex.translate.ocr.result.VisionRecognizeResult

interface TextRecognizer {
    /**
     * Implementations return an empty result, never null, when there is no text.
     */
    suspend fun recognize(bitmap: Bitmap, sourceLanguage: String): VisionRecognizeResult
}
