/*
 * Checks CvPhotoAnalyzer's inpainting, MaskAnalyzer's mask and nativeCompressBitmap on a 200 by
 * 100 bitmap with "Word" drawn in black over one flat colour. inkIn lists the pixels in the given
 * columns and the box's rows whose colour is not near the flat colour, so an empty list means the
 * text there was erased. Each analyzer receives AnalyzerStub instances built from only the box
 * and, optionally, line polygons.
 */
package com.cylerex.translate.ocr

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import app.photo.core.ocr.MaskAnalyzer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class PhotoAnalyzerTest {
    private val flat = Color.rgb(200, 120, 40)
    /**
     * Spans x 20 to 179 and y 20 to 79, covering the word drawn from x 30 on a baseline at y 70.
     */
    private val box = Rect(20, 20, 180, 80)

    private fun stub(lines: List<Array<Point>> = emptyList()) =
        PhotoAnalyzer.AnalyzerStub(null, box, emptyList(), lines)

    private fun wordOnFlatColour(): Bitmap {
        val bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(flat)
        canvas.drawText("Word", 30f, 70f, Paint().apply { color = Color.BLACK; textSize = 48f })
        return bitmap
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16) separately, ignoring alpha; each
     * must differ by less than 24, so 200 against 180 passes and 200 against 170 fails.
     */
    private fun near(expected: Int, actual: Int) =
        listOf(0, 8, 16).all { abs((expected shr it and 0xff) - (actual shr it and 0xff)) < 24 }

    private fun inkIn(bitmap: Bitmap, xs: IntRange) = xs.flatMap { x ->
        (box.top until box.bottom).map { y -> x to y }
    }.filter { (x, y) -> !near(flat, bitmap.getPixel(x, y)) }

    @Test
    fun nativeAnalyzerInpaintsTheTextAndKeepsTheRest() {
        val source = wordOnFlatColour()
        val inkPixels = inkIn(source, box.left until box.right)
        assertTrue(inkPixels.isNotEmpty())

        val analyzer = CvPhotoAnalyzer.analyzerFactory.create(source)
        // The rect is the fallback when a stub has neither line points nor block corners.
        val erased = analyzer.render(arrayOf(stub()))!!
        analyzer.release()

        assertEquals(source.width, erased.width)
        assertEquals(source.height, erased.height)
        inkPixels.forEach { (x, y) -> assertTrue("ink at $x,$y", near(flat, erased.getPixel(x, y))) }
        // Every pixel outside the box must be identical to the source, not just near it.
        for (x in 0 until source.width) for (y in 0 until source.height) {
            if (!box.contains(x, y)) assertEquals(source.getPixel(x, y), erased.getPixel(x, y))
        }
    }

    @Test
    fun nativeAnalyzerErasesOnlyInsideTheLinePolygons() {
        val source = wordOnFlatColour()
        val line = arrayOf(Point(20, 20), Point(100, 20), Point(100, 80), Point(20, 80))
        val analyzer = CvPhotoAnalyzer.analyzerFactory.create(source)
        val erased = analyzer.render(arrayOf(stub(listOf(line))))!!
        analyzer.release()
        assertTrue(inkIn(source, 20 until 100).isNotEmpty())
        // Erased columns are checked only up to 84, short of the polygon's right edge at 100.
        assertTrue(inkIn(erased, 20 until 85).isEmpty())
        // Ink right of the line polygon stays although the stub's rect covers it.
        val kept = inkIn(source, 101 until box.right)
        assertTrue(kept.isNotEmpty())
        kept.forEach { (x, y) -> assertEquals(source.getPixel(x, y), erased.getPixel(x, y)) }
    }

    @Test
    fun maskAnalyzerPaintsTheRectsWhiteOnATransparentBitmap() {
        // MaskAnalyzer takes its size from width and height rather than from a source bitmap.
        val analyzer = MaskAnalyzer().apply { width = 200; height = 100 }
        val mask = analyzer.render(arrayOf(stub()))!!
        assertEquals(200, mask.width)
        assertEquals(100, mask.height)
        // (50, 50) lies inside the box and must be white; (5, 5) and (190, 90) lie outside it on
        // either side and must stay transparent.
        assertEquals(Color.WHITE, mask.getPixel(50, 50))
        assertEquals(Color.TRANSPARENT, mask.getPixel(5, 5))
        assertEquals(Color.TRANSPARENT, mask.getPixel(190, 90))
    }

    @Test
    fun compressedBitmapKeepsItsSizeAt16BitsAPixel() {
        val compressed = CvPhotoAnalyzer.nativeCompressBitmap(wordOnFlatColour())
        assertEquals(200, compressed.width)
        assertEquals(100, compressed.height)
        // RGB_565 stores 16 bits a pixel, and width and height must be unchanged.
        assertEquals(Bitmap.Config.RGB_565, compressed.config)
    }
}
