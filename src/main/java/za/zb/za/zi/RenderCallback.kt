/*
 * Callback that hands an implementation a possibly null bitmap together with its complete result.
 */
package za.zb.za.zi

import android.graphics.Bitmap
import com.cylerex.translate.ocr.datasource.CompleteResult

interface RenderCallback {
    fun render(bitmap: Bitmap?, completeResult: CompleteResult)
}
