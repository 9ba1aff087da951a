package com.cylerex.translate.ocr

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect

abstract class PhotoAnalyzer {
    @JvmField
    var width = 0
    @JvmField
    var height = 0

    abstract fun render(stubs: Array<AnalyzerStub>): Bitmap?

    abstract fun release()

    abstract class AnalyzerFactory

    data class AnalyzerStub(
        @JvmField var bitmap: Bitmap?,
        @JvmField val rect: Rect,
        @JvmField val blockCorners: List<Point>,
        @JvmField val linePoints: List<Array<Point>>
    ) {
        /**
         * Whatever bitmap is passed in, a new stub always starts with bitmap null.
         */
        init {
            bitmap = null
        }
    }
}
