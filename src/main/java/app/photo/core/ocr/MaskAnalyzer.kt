/*
 * Builds the mask bitmap for a PhotoAnalyzer. Each MaskRect is painted white onto a new ARGB_8888
 * bitmap, which starts fully transparent and is sized by width and height. prepare does nothing.
 */
package app.photo.core.ocr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.cylerex.translate.ocr.PhotoAnalyzer

class MaskAnalyzer : PhotoAnalyzer() {

    companion object MaskConfig : PhotoAnalyzer.Config()

    /**
     * The same paint is reused for every createMask call, and its colour is set to white again on
     * each call.
     */
    private val paint = Paint()

    override fun prepare() {
    }

    override fun createMask(rects: Array<PhotoAnalyzer.MaskRect>): Bitmap? {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        paint.color = Color.WHITE
        canvas.save()
        rects.forEach {
            canvas.drawRect(it.rect, paint)
        }
        canvas.restore()
        return bitmap
    }
}
