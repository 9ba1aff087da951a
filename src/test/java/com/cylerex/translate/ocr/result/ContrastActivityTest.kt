/*
 * Checks ContrastActivity's list of source and target pairs and ContrastEditActivity's joined
 * texts. The first test takes a picture with the camera, waits for a successful Spanish result and
 * clicks the torch selector, which in the result state starts the contrast screen; that started
 * intent then builds ContrastActivity. The edit test builds a CompleteResult by hand and passes it
 * wrapped in CompleteTransfer as a binder under "complete_result".
 */
package com.cylerex.translate.ocr.result

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.cylerex.app
import com.cylerex.cameraFragment
import com.cylerex.housePicture
import com.cylerex.openCamera
import com.cylerex.translate.camera.CameraFragment
import com.cylerex.translate.network.TransResponse
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.waitFor
import com.photo.translation.R
import ocr.core.translate.language.util.Analytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ContrastActivityTest {

    @After
    fun tearDown() {
        System.clearProperty("stub.camera.picture")
        Glide.tearDown()
    }

    private fun list(activity: ContrastActivity) = activity.findViewById<RecyclerView>(R.id.contrast_list)

    @Test
    fun theContrastButtonListsEachBlockAndCopiesIt() {
        Analytics.saveLanguage(app, "key_target_lang", "es")
        System.setProperty("stub.camera.picture", housePicture().path)
        val camera = openCamera()
        val fragment = camera.cameraFragment
        fragment.binding.btnControl.performClick()
        waitFor { fragment.currentStatus == CameraFragment.STATE_RESULT_FROM_CAMERA_SUCCESS }
        // In the result state this selector shows the contrast icon, and clicking it starts the
        // contrast screen whose intent is read next.
        fragment.binding.torchSelector.performClick()

        val intent = shadowOf(camera).nextStartedActivity
        val contrast = Robolectric.buildActivity(ContrastActivity::class.java, intent).setup().get()
        val list = list(contrast)
        // The house picture gives one recognised block, so the list holds one row.
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        assertEquals("The red house", row.findViewById<TextView>(R.id.source).text)
        assertEquals("La casa roja", row.findViewById<TextView>(R.id.target).text)

        row.findViewById<View>(R.id.ic_copy).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Copy puts the source and target texts joined by one space on the clipboard.
        assertEquals("The red house La casa roja", clipboard.primaryClip!!.getItemAt(0).text)
        assertEquals(app.getString(R.string.copied_toast_contrast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun withoutAResultTheListIsEmpty() {
        // Built without an intent, so there is no result and the list shows no rows.
        val contrast = Robolectric.buildActivity(ContrastActivity::class.java).setup().get()
        assertEquals(0, list(contrast).childCount)
    }

    @Test
    fun theEditScreenShowsTheTextsInBlockOrder() {
        val corners = listOf(Point(0, 0), Point(9, 0), Point(9, 9), Point(0, 9))
        // Both blocks share the same rect and corners, so only their order in the list can decide
        // the text order.
        val blocks = listOf("The red house", "Open the door").map {
            Block(it, SerializableRect(0, 0, 9, 9), corners, listOf(Line(corners)))
        }
        val result = CompleteResult(
            "en", "es", VisionRecognizeResult(0, "success", blocks),
            TransResponse(TransResponse.TransResult(listOf("La casa roja", "Abre la puerta")))
        )
        val intent = Intent(app, ContrastEditActivity::class.java)
            .putExtras(Bundle().apply { putBinder("complete_result", CompleteTransfer(result)) })
        val edit = Robolectric.buildActivity(ContrastEditActivity::class.java, intent).setup().get()
        // The source and target texts are each joined by newlines in block order.
        assertEquals("The red house\nOpen the door", edit.findViewById<EditText>(R.id.source_texts).text.toString())
        assertEquals("La casa roja\nAbre la puerta", edit.findViewById<EditText>(R.id.target_texts).text.toString())
    }
}
