/*
 * Runs PhotoTranslateViewModel end to end under Robolectric on bitmaps drawn by textBitmap. It
 * checks the translated text, the size and orientation of the rendered bitmap, the failure
 * messages for blank and unsupported input, the effect of the compat analyzer switch, and how the
 * renderer spreads wrapped text over a block's corners. translate turns the asynchronous LiveData
 * into a plain value by observing forever and pumping the main looper through waitFor.
 */
package app.photo.core.ocr

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import com.cylerex.PhotoTranslateController
import com.cylerex.app
import com.cylerex.textBitmap
import com.cylerex.translate.network.TransResponse
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.result.Block
import com.cylerex.translate.ocr.result.SerializableRect
import com.cylerex.translate.ocr.result.VisionRecognizeResult
import com.cylerex.waitFor
import com.photo.translation.R
import ocr.core.translate.language.util.Analytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhotoTranslateViewModelTest {

    /**
     * Observes forever because a test has no lifecycle owner. waitFor idles the main looper until
     * the posted Result arrives, and the source language is always English.
     */
    private fun translate(bitmap: Bitmap, target: String = "es", rotation: Int = 0): Result<CompleteResult> {
        var result: Result<CompleteResult>? = null
        PhotoTranslateViewModel(app).translateBitmap(bitmap, rotation, "en", target)
            .observeForever { result = it }
        waitFor { result != null }
        return result!!
    }

    /**
     * The compat switch lives on PhotoTranslateController for the whole process, so it is turned
     * off after every test, even one that fails midway.
     */
    @After
    fun restoreAnalyzer() = PhotoTranslateController.setAnalyzerCompat(false)

    @Test
    fun translatesTheTextAndDrawsItOverTheErasedImage() {
        val input = textBitmap("The red house")
        val result = translate(input).getOrThrow()

        assertEquals(listOf("La casa roja"), result.transResponse!!.result!!.texts)
        val render = result.renderResult!!
        assertEquals(input.width, render.width)
        assertEquals(input.height, render.height)
        // single() also asserts that OCR found exactly one block in the one-line image.
        val box = result.ocrResult!!.blocks.single().rect
        // Counts the pixels inside the block's box that differ from the input. Any change shows
        // that the text area was redrawn.
        val changed = (box.left until box.right).sumOf { x ->
            (box.top until box.bottom).count { y -> render.getPixel(x, y) != input.getPixel(x, y) }
        }
        assertTrue(changed > 0)
    }

    @Test
    fun failsWithAMessageWhenThereIsNothingToTranslate() {
        val blank = translate(textBitmap()).exceptionOrNull()!!
        assertEquals(app.getString(R.string.no_content_identified), blank.message)
        // With target ja, a readable English line still fails. The message is passed as the
        // assertion text, so a failing check prints it.
        val unsupported = translate(textBitmap("The red house"), target = "ja").exceptionOrNull()!!
        assertTrue(unsupported.message!!, unsupported.message!!.contains("eng-jpn"))
    }

    @Test
    fun aRotatedInputComesBackInItsOwnOrientation() {
        // Rotating by -90 turns the 800x400 text bitmap into a 400x800 one. Passing rotation 90
        // describes that turn, and the render must keep the sideways 400x800 size.
        val sideways = Analytics.rotate(-90, textBitmap("The red house"))
        val render = translate(sideways, rotation = 90).getOrThrow().renderResult!!
        assertEquals(sideways.width, render.width)
        assertEquals(sideways.height, render.height)
    }

    @Test
    fun theCompatAnalyzerLeavesTheImageTransparentAwayFromTheText() {
        PhotoTranslateController.setAnalyzerCompat(true)
        val mask = translate(textBitmap("The red house")).getOrThrow().renderResult!!
        // Pixel (5, 395) is in the bottom-left corner of the 800x400 bitmap, far below the text's
        // baseline at 120, so the compat mask leaves it untouched.
        assertEquals(Color.TRANSPARENT, mask.getPixel(5, 395))

        PhotoTranslateController.setAnalyzerCompat(false)
        val erased = translate(textBitmap("The red house")).getOrThrow().renderResult!!
        // Without compat, the same pixel keeps the input's white. Every pixel on a grid of every
        // seventh column and row must be fully opaque.
        assertEquals(Color.WHITE, erased.getPixel(5, 395))
        assertTrue((0 until erased.width step 7).all { x ->
            (0 until erased.height step 7).all { y -> Color.alpha(erased.getPixel(x, y)) == 255 }
        })
    }

    /** Renders [text] into the quadrilateral [corners], clockwise from top-left; the x of each inked pixel. */
    private fun inkColumns(text: String, vararg corners: Point): List<Int> {
        // A 600x400 white canvas. The rect is the bounding box of the corners: for the tapered
        // block that is x 100..500 and y 60..300.
        val bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val rect = SerializableRect(corners.minOf { it.x }, corners.minOf { it.y }, corners.maxOf { it.x }, corners.maxOf { it.y })
        val block = Block("source", rect, corners.toList(), emptyList())
        val result = CompleteResult(
            "en", "es", VisionRecognizeResult(0, "success", listOf(block)),
            TransResponse(TransResponse.TransResult(listOf(text)))
        )
        // render draws straight onto bitmap, and the block's one translated text is what lands
        // there.
        PhotoTranslateViewModel(app).renderer.render(bitmap, result)
        // A pixel counts as ink when its red channel is below 128, dark on the white canvas. Each
        // inked column appears once in the list.
        return (0 until 600).filter { x -> (0 until 400).any { y -> Color.red(bitmap.getPixel(x, y)) < 128 } }
    }

    @Test
    fun eachWrappedLineIsDrawnAcrossItsSliceOfTheBlock() {
        val words = "the red house on the hill by the old mill where the dog sleeps all day long " +
            "and the cat sits on the wall watching the birds fly over the river to the sea"
        // A right edge shorter than the left one: every line still runs from left edge to right edge.
        val tapered = inkColumns(words, Point(100, 60), Point(500, 100), Point(500, 200), Point(100, 300))
        // Ink must stay within 10 pixels of the block's x span of 100..500.
        assertTrue(tapered.isNotEmpty() && tapered.all { it in 90..510 })

        // Text running downwards, its lines stacked right to left: the block's rect is three times
        // wider than a line, yet the lines still fill every band across the block.
        val sideways = inkColumns(words, Point(400, 50), Point(400, 150), Point(100, 150), Point(100, 50))
        // Checks six 50-pixel bands, from 100..150 up to 350..400. Each must hold some ink, so the
        // text covers the full 300-pixel width and not just one 100-pixel line.
        assertTrue((100 until 400 step 50).all { band -> sideways.any { it in band until band + 50 } })
    }
}
