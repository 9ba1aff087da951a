package com.cylerex.translate.ocr.result

import android.graphics.Rect
import androidx.annotation.Keep
import java.io.Serializable

/**
 * A block's bounding box as the OCR service sends it; Gson fills the four edges.
 */
@Keep
data class SerializableRect(
    var left: Int = 0,
    var top: Int = 0,
    var right: Int = 0,
    var bottom: Int = 0
) : Serializable {
    /**
     * Negative when right lies left of left; isEmpty counts such a box as empty.
     */
    fun width() = right - left

    fun height() = bottom - top

    /**
     * A zero-width or zero-height box is empty, e.g. (5, 5, 5, 9).
     */
    fun isEmpty() = left >= right || top >= bottom

    fun toRect() = Rect(left, top, right, bottom)
}
