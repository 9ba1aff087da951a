/*
 * Turns analyzer stubs into a mask bitmap: the default render calls prepare, then createMask with
 * one MaskRect per stub rect. The base hooks are empty and createMask returns null, so subclasses
 * override them to produce a bitmap.
 */
package com.cylerex.translate.ocr

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect

abstract class PhotoAnalyzer {
    @JvmField
    var width = 0
    @JvmField
    var height = 0

    /**
     * Prepares the analyzer, then builds the mask from the stubs' rects.
     */
    open fun render(stubs: Array<AnalyzerStub>): Bitmap? {
        prepare()
        return createMask(Array(stubs.size) { MaskRect(stubs[it].rect) })
    }

    open fun release() {
    }

    open fun prepare() {
    }

    open fun createMask(rects: Array<MaskRect>): Bitmap? = null

    open class Config

    class MaskRect(@JvmField val rect: Rect)

    abstract class AnalyzerFactory

    data class AnalyzerStub(
        @JvmField var bitmap: Bitmap?,
        @JvmField val rect: Rect,
        @JvmField val blockCorners: List<Point>,
        @JvmField val linePoints: List<Array<Point>>
    ) {
        init {
            // Drops any bitmap passed in, so each new stub starts with a null bitmap.
            bitmap = null
        }
    }
}
