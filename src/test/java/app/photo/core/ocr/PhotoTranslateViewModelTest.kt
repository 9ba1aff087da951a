package app.photo.core.ocr

import android.graphics.Bitmap
import android.graphics.Color
import com.cylerex.PhotoTranslateController
import com.cylerex.app
import com.cylerex.textBitmap
import com.cylerex.translate.ocr.datasource.CompleteResult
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

    private fun translate(bitmap: Bitmap, target: String = "es", rotation: Int = 0): Result<CompleteResult> {
        var result: Result<CompleteResult>? = null
        PhotoTranslateViewModel(app).translateBitmap(bitmap, rotation, "en", target)
            .observeForever { result = it }
        waitFor { result != null }
        return result!!
    }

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
        val box = result.ocrResult!!.blocks.single().rect
        val changed = (box.left until box.right).sumOf { x ->
            (box.top until box.bottom).count { y -> render.getPixel(x, y) != input.getPixel(x, y) }
        }
        assertTrue(changed > 0)
    }

    @Test
    fun failsWithAMessageWhenThereIsNothingToTranslate() {
        val blank = translate(textBitmap()).exceptionOrNull()!!
        assertEquals(app.getString(R.string.no_content_identified), blank.message)
        val unsupported = translate(textBitmap("The red house"), target = "ja").exceptionOrNull()!!
        assertTrue(unsupported.message!!, unsupported.message!!.contains("eng-jpn"))
    }

    @Test
    fun aRotatedInputComesBackInItsOwnOrientation() {
        val sideways = Analytics.rotate(-90, textBitmap("The red house"))
        val render = translate(sideways, rotation = 90).getOrThrow().renderResult!!
        assertEquals(sideways.width, render.width)
        assertEquals(sideways.height, render.height)
    }

    @Test
    fun theCompatAnalyzerLeavesTheImageTransparentAwayFromTheText() {
        PhotoTranslateController.setAnalyzerCompat(true)
        val mask = translate(textBitmap("The red house")).getOrThrow().renderResult!!
        assertEquals(Color.TRANSPARENT, mask.getPixel(5, 395))

        PhotoTranslateController.setAnalyzerCompat(false)
        val erased = translate(textBitmap("The red house")).getOrThrow().renderResult!!
        assertEquals(Color.WHITE, erased.getPixel(5, 395))
        assertTrue((0 until erased.width step 7).all { x ->
            (0 until erased.height step 7).all { y -> Color.alpha(erased.getPixel(x, y)) == 255 }
        })
    }
}
