package com.cylerex.translate.camera

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.photo.core.cameraview.engine.controls.FlashMode
import com.bumptech.glide.Glide
import com.cylerex.app
import com.cylerex.cameraFragment
import com.cylerex.openCamera
import com.cylerex.pngFile
import com.cylerex.textBitmap
import com.cylerex.waitFor
import com.photo.translation.R
import ocr.core.translate.language.util.Analytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {

    @Before
    fun spanish() = Analytics.saveLanguage(app, "key_target_lang", "es")

    @After
    fun tearDown() {
        System.clearProperty("stub.camera.picture")
        Glide.tearDown()
    }

    // A camera picture is cropped to fill the portrait preview, so the lens sees a portrait.
    private fun capture(vararg lines: String): CameraFragment {
        System.setProperty("stub.camera.picture", pngFile(textBitmap(*lines, width = 640, height = 940)).path)
        val fragment = openCamera().cameraFragment
        fragment.binding.btnControl.performClick()
        return fragment
    }

    private fun resId(drawable: android.graphics.drawable.Drawable?) =
        shadowOf(drawable).createdFromResId

    @Test
    fun aPictureIsTranslatedAndShownOverThePreview() {
        val fragment = capture("The red house")
        val binding = fragment.binding
        waitFor { binding.overlay.visibility == View.VISIBLE }

        assertEquals(CameraFragment.STATE_RESULT_FROM_CAMERA_SUCCESS, fragment.currentStatus)
        assertTrue(binding.overlay.drawable is BitmapDrawable)
        assertEquals(listOf("La casa roja"), fragment.mCompleteResult!!.transResponse!!.result!!.texts)
        assertEquals(R.mipmap.ic_recamera, resId(binding.btnControl.drawable))
        assertEquals(R.drawable.ic_contrast, resId(binding.torchSelector.buttonDrawable))
    }

    @Test
    fun aBlankPictureShowsTheNoContentToast() {
        val fragment = capture()
        waitFor { fragment.currentStatus == CameraFragment.STATE_RESULT_FROM_CAMERA_FAIL }
        assertEquals(app.getString(R.string.no_content_identified), ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, fragment.binding.overlay.visibility)
    }

    @Test
    fun aCameraThatGivesNoPictureShowsTheErrorAlert() {
        openCamera().cameraFragment.binding.btnControl.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val alert = ShadowDialog.getLatestDialog()
        assertEquals(
            app.getString(R.string.camera_unavailable),
            alert.findViewById<TextView>(android.R.id.message).text.toString()
        )
    }

    @Test
    fun withoutNetworkNoPictureIsTaken() {
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(manager).setActiveNetworkInfo(null)
        val fragment = capture("The red house")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
    }

    @Test
    fun theTorchToggleSwitchesTheCameraTorch() {
        val fragment = openCamera().cameraFragment
        val torch = fragment.binding.torchSelector
        torch.performClick()
        assertEquals(FlashMode.TORCH, fragment.binding.previewContainer.flashMode)
        assertTrue(torch.isChecked)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        torch.performClick()
        assertEquals(FlashMode.OFF, fragment.binding.previewContainer.flashMode)
    }
}
