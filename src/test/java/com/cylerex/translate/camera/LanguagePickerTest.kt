/*
 * Checks the camera screen's language picker dialog and exchange button: which tags the source and
 * target wheels select, which tags are stored in the "prefer_camera" preferences under
 * key_source_lang and key_target_lang, and how a new target retranslates a result already on
 * screen. openPicker clicks the language selector, idles the main looper so the dialog is shown
 * and returns the latest dialog, whose wheels are then driven by language tag. tearDown restores
 * the global Google OCR flag, the camera picture property and Glide, since tests change them.
 */
package com.cylerex.translate.camera

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.view.View
import com.bumptech.glide.Glide
import com.cylerex.PhotoTranslateController
import com.cylerex.app
import com.cylerex.cameraFragment
import com.cylerex.housePicture
import com.cylerex.openCamera
import com.cylerex.translate.base.view.wheel.WheelView
import com.cylerex.waitFor
import com.photo.translation.R
import ocr.core.translate.language.util.Analytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LanguagePickerTest {

    @After
    fun tearDown() {
        // The flag sets how many source languages the wheel offers, so it is switched back on for
        // later tests.
        PhotoTranslateController.googleOcrEnable(true)
        System.clearProperty("stub.camera.picture")
        Glide.tearDown()
    }

    /**
     * The stored tags are read back from this preferences file to check what the screen saved.
     */
    private val prefs get() = app.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE)

    private fun openPicker(fragment: CameraFragment): Dialog {
        fragment.binding.languageSelector.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.wheel(id: Int) = findViewById<WheelView>(id)

    /**
     * Selects the first wheel entry with that languageTag; first throws if the wheel lacks the
     * tag, which fails the test.
     */
    private fun WheelView.select(tag: String) = setSelectedItem(data.first { it.languageTag == tag })

    private fun WheelView.selectedTag() = getItem(selectedItemPosition).languageTag

    @Test
    fun aSubmittedTargetIsShownStoredAndReadBack() {
        val fragment = openCamera().cameraFragment
        val picker = openPicker(fragment)
        // No target is stored in this test, and the target wheel must open on "en".
        assertEquals("en", picker.wheel(R.id.np_target_picker).selectedTag())
        picker.wheel(R.id.np_target_picker).select("es")
        picker.findViewById<View>(R.id.submit_language).performClick()

        assertEquals("Spanish", fragment.binding.tvTargetLanguage.text)
        assertEquals("es", prefs.getString("key_target_lang", null))
        // A newly opened camera screen reads the stored tag back and shows the same label.
        assertEquals("Spanish", openCamera().cameraFragment.binding.tvTargetLanguage.text)
    }

    @Test
    fun theDialogExchangeSwapsTheWheels() {
        Analytics.saveLanguage(app, "key_target_lang", "es")
        val picker = openPicker(openCamera().cameraFragment)
        // With English as source and Spanish as target, the dialog's exchange swaps the two wheel
        // selections.
        picker.findViewById<View>(R.id.exchange_language).performClick()
        assertEquals("es", picker.wheel(R.id.np_source_picker).selectedTag())
        assertEquals("en", picker.wheel(R.id.np_target_picker).selectedTag())
    }

    @Test
    fun theExchangeButtonSwapsLabelsAndStoredTags() {
        Analytics.saveLanguage(app, "key_target_lang", "es")
        val binding = openCamera().cameraFragment.binding
        binding.ivExchange.performClick()
        // Idles so posted work finishes before the labels and stored tags are checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Spanish", binding.tvSourceLanguage.text)
        assertEquals("English", binding.tvTargetLanguage.text)
        assertEquals("es", prefs.getString("key_source_lang", null))
        assertEquals("en", prefs.getString("key_target_lang", null))
    }

    @Test
    fun aNewTargetTranslatesTheResultOnScreenAgain() {
        Analytics.saveLanguage(app, "key_target_lang", "es")
        System.setProperty("stub.camera.picture", housePicture().path)
        val fragment = openCamera().cameraFragment
        fragment.binding.btnControl.performClick()
        waitFor { fragment.currentStatus == CameraFragment.STATE_RESULT_FROM_CAMERA_SUCCESS }

        val picker = openPicker(fragment)
        picker.wheel(R.id.np_target_picker).select("en")
        picker.findViewById<View>(R.id.submit_language).performClick()
        // The retranslation finishes later; waiting for the result's target to become "en" avoids
        // reading the earlier Spanish result.
        waitFor { fragment.mCompleteResult?.targetLanguage == "en" }
        assertEquals(listOf("The red house"), fragment.mCompleteResult!!.transResponse!!.result!!.texts)
        waitFor { fragment.binding.overlay.visibility == View.VISIBLE }
    }

    @Test
    fun googleOcrAddsSourceLanguagesAndUnsupportedSourcesFallBackToEnglish() {
        // The source wheel's size with Google OCR off must be smaller than with it on.
        PhotoTranslateController.googleOcrEnable(false)
        val fewer = openPicker(openCamera().cameraFragment).wheel(R.id.np_source_picker).data.size
        PhotoTranslateController.googleOcrEnable(true)
        val more = openPicker(openCamera().cameraFragment).wheel(R.id.np_source_picker).data.size
        assertTrue("$fewer < $more", fewer < more)

        // An unsupported source tag "xx" is stored, and the screen must fall back to showing
        // English.
        Analytics.saveLanguage(app, "key_source_lang", "xx")
        assertEquals("English", openCamera().cameraFragment.binding.tvSourceLanguage.text)
    }
}
