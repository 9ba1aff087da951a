/*
 * Checks PhotoTranslateController.doOcrOnly on drawn text, a blank image and a recycled bitmap,
 * and checks that a CompleteResult written to a Parcel reads back equal. The OCR cases rely on
 * textBitmap's layout: an 800x400 white bitmap with each string drawn at x 40 and baselines 180
 * pixels apart.
 */
package com.cylerex

import android.graphics.Bitmap
import android.graphics.Point
import android.os.Parcel
import com.cylerex.translate.network.TransResponse
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.result.Block
import com.cylerex.translate.ocr.result.Line
import com.cylerex.translate.ocr.result.SerializableRect
import com.cylerex.translate.ocr.result.VisionRecognizeResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PhotoTranslateControllerTest {

    @Test
    fun doOcrOnlyReadsEachLineAsABlock() {
        val bitmap = textBitmap("The red house", "Open the door")
        val result = PhotoTranslateController.doOcrOnly(bitmap)

        assertEquals(0, result.code)
        assertEquals(listOf("The red house", "Open the door"), result.blocks.map { it.text })
        result.blocks.forEachIndexed { i, block ->
            val rect = block.rect
            // The box must lie inside the 800x400 bitmap. Right and bottom are strict bounds, so
            // the box stops before the last column and row.
            assertTrue(rect.left >= 0 && rect.top >= 0)
            assertTrue(rect.right < bitmap.width && rect.bottom < bitmap.height)
            // Each line's baseline is at 120 + i * 180, its letters about 50 pixels above it.
            assertTrue("$rect", rect.top in 50 + i * 180..120 + i * 180)
            assertTrue("$rect", rect.bottom in 110 + i * 180..150 + i * 180)
            assertEquals(4, block.blockCorners.size)
            assertEquals(1, block.lines.size)
        }
    }

    @Test
    fun doOcrOnlyOnABlankImageFindsNoBlocks() {
        val result = PhotoTranslateController.doOcrOnly(textBitmap())
        assertEquals(0, result.code)
        assertTrue(result.blocks.isEmpty())
    }

    @Test
    fun doOcrOnlyTurnsARecognizerErrorIntoAFailedResult() {
        // Recycling the bitmap makes recognition fail. doOcrOnly is expected to return code 404
        // and a failed result holding the IllegalStateException, rather than throw.
        val bitmap = textBitmap("The red house").apply { recycle() }
        val result = PhotoTranslateController.doOcrOnly(bitmap)
        assertEquals(404, result.code)
        assertFalse(result.isSuccess)
        assertTrue(result.getThrows() is IllegalStateException)
    }

    @Test
    fun completeResultSurvivesAParcel() {
        val corners = listOf(Point(1, 2), Point(30, 2), Point(30, 12), Point(1, 12))
        val block = Block("The red house", SerializableRect(1, 2, 30, 12), corners, listOf(Line(corners)))
        val result = CompleteResult(
            "en", "es", VisionRecognizeResult(0, "success", listOf(block)),
            TransResponse(TransResponse.TransResult(listOf("La casa roja")))
        )
        val parcel = Parcel.obtain()
        result.writeToParcel(parcel, 0)
        // Rewinds to the start, otherwise createFromParcel would begin reading after the written
        // data.
        parcel.setDataPosition(0)
        val read = CompleteResult.CREATOR.createFromParcel(parcel)

        // Only the blocks, the translation and the target language are compared. The recognizer's
        // code, message and source language are not.
        assertEquals(listOf(block), read.ocrResult!!.blocks)
        assertEquals(result.transResponse, read.transResponse)
        assertEquals("es", read.targetLanguage)
    }
}
