package com.cylerex.translate.activity

import android.app.Activity
import android.view.View
import com.cylerex.PhotoTranslateController
import com.cylerex.cameraFragment
import com.cylerex.openCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {

    @Test
    fun startCameraCollectionOpensTheCameraScreen() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        PhotoTranslateController.startCameraCollection(host, 7)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals(CameraActivity::class.java.name, started.intent.component?.className)

        val activity = openCamera(started.intent)
        assertFalse(activity.isFinishing)
        val binding = activity.cameraFragment.binding
        assertTrue(binding.btnControl.isShown)
        assertEquals(View.VISIBLE, binding.previewContainer.visibility)
        assertEquals("English", binding.tvSourceLanguage.text)
        assertEquals("English", binding.tvTargetLanguage.text)
    }
}
