/*
 * Drives the camera screen under Robolectric through capture, gallery pick, share and screenshot
 * entry and checks the fragment's status constant, overlay, icons, toasts and dialogs after each.
 * The camera view returns the bytes of the file named by the stub.camera.picture system property,
 * so a test chooses what the lens "sees" by setting that property before the capture click. Work
 * posted to the main looper is advanced with idle or idleFor, and results that arrive later are
 * awaited with waitFor. Several tests idle a second or more between clicks because the screen
 * drops clicks that come too close together.
 */
package com.cylerex.translate.camera

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.photo.core.cameraview.engine.controls.FlashMode
import com.bumptech.glide.Glide
import com.cylerex.PhotoTranslateController
import com.cylerex.app
import com.cylerex.cameraFragment
import com.cylerex.housePicture
import com.cylerex.openCamera
import com.cylerex.pngFile
import com.cylerex.textBitmap
import com.cylerex.translate.activity.CameraActivity
import com.cylerex.waitFor
import com.photo.translation.R
import ocr.core.translate.language.util.Analytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {

    /**
     * Runs before every test so each starts with Spanish stored as the target, which the expected
     * "La casa roja" text and the "Spanish" labels rely on.
     */
    @Before
    fun spanish() = Analytics.saveLanguage(app, "key_target_lang", "es")

    @After
    fun tearDown() {
        // Clearing the property makes the camera hand over null data again, which
        // aCameraThatGivesNoPictureShowsTheErrorAlert needs whatever order the tests run in.
        System.clearProperty("stub.camera.picture")
        Glide.tearDown()
    }

    // A camera picture is cropped to fill the portrait preview, so the lens sees a portrait.
    private fun capture(picture: File = housePicture()): CameraFragment {
        // takePicture reads this property when the click reaches it and posts the file's bytes to
        // the main looper, so the picture result arrives only once the looper runs.
        System.setProperty("stub.camera.picture", picture.path)
        val fragment = openCamera().cameraFragment
        fragment.binding.btnControl.performClick()
        return fragment
    }

    /**
     * Robolectric's shadow records the resource id a drawable was created from, so icons are
     * compared by id rather than by pixels.
     */
    private fun resId(drawable: android.graphics.drawable.Drawable?) =
        shadowOf(drawable).createdFromResId

    @Test
    fun aPictureIsTranslatedAndShownOverThePreview() {
        val fragment = capture()
        val binding = fragment.binding
        // The translated result comes some time after the click, so the test waits for the overlay
        // before asserting.
        waitFor { binding.overlay.visibility == View.VISIBLE }

        assertEquals(CameraFragment.STATE_RESULT_FROM_CAMERA_SUCCESS, fragment.currentStatus)
        assertTrue(binding.overlay.drawable is BitmapDrawable)
        assertEquals(listOf("La casa roja"), fragment.mCompleteResult!!.transResponse!!.result!!.texts)
        assertEquals(R.mipmap.ic_recamera, resId(binding.btnControl.drawable))
        assertEquals(R.drawable.ic_contrast, resId(binding.torchSelector.buttonDrawable))
    }

    @Test
    fun aBlankPictureShowsTheNoContentToast() {
        // A 640 by 940 bitmap from textBitmap with only a size given must yield nothing
        // recognised, leading to the camera fail state and the no-content toast while the overlay
        // stays invisible.
        val fragment = capture(pngFile(textBitmap(width = 640, height = 940)))
        waitFor { fragment.currentStatus == CameraFragment.STATE_RESULT_FROM_CAMERA_FAIL }
        assertEquals(app.getString(R.string.no_content_identified), ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, fragment.binding.overlay.visibility)
    }

    @Test
    fun aCameraThatGivesNoPictureShowsTheErrorAlert() {
        // No picture property is set, so the camera posts a PictureResult with null data; idling
        // the looper runs that callback and lets the alert appear.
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
        // A null active network makes the shadowed ConnectivityManager report no connection, and
        // the fragment must then stay in STATE_CAMERA with the network toast shown.
        shadowOf(manager).setActiveNetworkInfo(null)
        val fragment = capture()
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
        // The second click comes after a one-second idle because a click closer to the previous
        // one is dropped, as fastRepeatedClicksAreDropped shows.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        torch.performClick()
        assertEquals(FlashMode.OFF, fragment.binding.previewContainer.flashMode)
    }

    /**
     * Builds a single-finger event 5 px inside the view's top-left corner; left and top are
     * relative to the parent, which is the view the event is dispatched to.
     */
    private fun touch(view: View, action: Int, downTime: Long, eventTime: Long = downTime) {
        val finger = MotionEvent.PointerProperties().apply { toolType = MotionEvent.TOOL_TYPE_FINGER }
        val at = MotionEvent.PointerCoords().apply { x = view.left + 5f; y = view.top + 5f }
        // Through the parent, as a finger reaches the view: a later event only follows a consumed down.
        (view.parent as View).dispatchTouchEvent(
            MotionEvent.obtain(downTime, eventTime, action, 1, arrayOf(finger), arrayOf(at), 0, 0, 1f, 1f, 0, 0, 0, 0)
        )
    }

    /**
     * A down then an up 50 ms later, both at the same point, counts as one tap.
     */
    private fun tap(view: View, downTime: Long) {
        touch(view, MotionEvent.ACTION_DOWN, downTime)
        touch(view, MotionEvent.ACTION_UP, downTime, downTime + 50)
    }

    /**
     * Either outcome ends the wait, so a failed gallery load stops waiting promptly and the
     * following assert reports the wrong state instead of a timeout.
     */
    private fun waitForGalleryResult(fragment: CameraFragment) = waitFor {
        fragment.currentStatus == CameraFragment.STATE_RESULT_FROM_GALLERY_FAIL ||
            fragment.binding.overlay.visibility == View.VISIBLE
    }

    @Test
    fun aPickedImageIsTranslated() {
        val activity = openCamera()
        val fragment = activity.cameraFragment
        // Each pick idles two seconds first so the tap is not dropped by the click throttle, then
        // returns the intent the activity started for a result.
        val pick = {
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
            tap(fragment.binding.ivSelectImage, SystemClock.uptimeMillis())
            shadowOf(activity).nextStartedActivityForResult.intent
        }
        val cancelled = pick()
        assertEquals(Intent.ACTION_PICK, cancelled.action)
        assertEquals("image/*", cancelled.type)
        // A cancelled result must leave the fragment in STATE_CAMERA; the second pick below is
        // answered with RESULT_OK and the house picture's file URI.
        shadowOf(activity).receiveResult(cancelled, Activity.RESULT_CANCELED, null)
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)

        val picked = Intent().setData(Uri.fromFile(housePicture()))
        shadowOf(activity).receiveResult(pick(), Activity.RESULT_OK, picked)
        waitForGalleryResult(fragment)
        assertEquals(CameraFragment.STATE_RESULT_FROM_GALLERY_SUCCESS, fragment.currentStatus)
    }

    @Test
    fun withoutAGalleryAppTheFailBannerShowsForTwoSeconds() {
        // checkActivities(true) makes the shadow refuse intents that no activity resolves, so the
        // pick has no taker and the fragment shows its own fail banner.
        shadowOf(app).checkActivities(true)
        val binding = openCamera().cameraFragment.binding
        tap(binding.ivSelectImage, SystemClock.uptimeMillis())
        assertEquals(View.VISIBLE, binding.failToast.visibility)
        assertEquals(app.getString(R.string.gallery_not_found), binding.failToastText.text)
        // The banner hides itself after two seconds of main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        assertEquals(View.GONE, binding.failToast.visibility)
    }

    @Test
    fun aSharedImageIsTranslatedWhenTheScreenOpens() {
        // An ACTION_SEND intent carrying the picture in EXTRA_STREAM opens the screen directly,
        // and the fragment treats it as a gallery image, hence the gallery success state.
        val share = Intent(app, CameraActivity::class.java).setAction(Intent.ACTION_SEND)
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(housePicture()))
        val fragment = openCamera(share).cameraFragment
        waitForGalleryResult(fragment)
        assertEquals(CameraFragment.STATE_RESULT_FROM_GALLERY_SUCCESS, fragment.currentStatus)
    }

    @Test
    fun aScreenshotIsTranslatedAndBackFinishes() {
        val picture = housePicture()
        // The same id 42 is registered with the content resolver and passed to
        // startTranslateFromUri; the activity intent the controller starts is then used to open
        // the camera screen.
        val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 42)
        shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { picture.inputStream() }
        PhotoTranslateController.startTranslateFromUri(app, picture.path, 42)
        val activity = openCamera(shadowOf(app).nextStartedActivity)
        waitForGalleryResult(activity.cameraFragment)
        assertEquals(CameraFragment.STATE_RESULT_FROM_GALLERY_SUCCESS, activity.cameraFragment.currentStatus)

        // From a result reached this way, back finishes the activity, whereas
        // backOnAResultReturnsToTheCamera shows back returning to the camera from an in-screen
        // result.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnreadableImageFailsWithAToast() {
        val fragment = openCamera().cameraFragment
        // The file does not exist, so loading fails; exactly one toast must appear and the capture
        // and source-language controls must be clickable again.
        fragment.setImageFromGallery(Uri.fromFile(File("/nonexistent.png")))
        waitForGalleryResult(fragment)
        assertEquals(CameraFragment.STATE_RESULT_FROM_GALLERY_FAIL, fragment.currentStatus)
        assertEquals(1, ShadowToast.shownToastCount())
        assertTrue(fragment.binding.btnControl.isClickable && fragment.binding.tvSourceLanguage.isClickable)
    }

    @Test
    fun holdingTheResultShowsTheImageAndRetakeReturnsToTheCamera() {
        val fragment = capture()
        val binding = fragment.binding
        waitFor { binding.overlay.visibility == View.VISIBLE }
        // Pressing on the overlay hides it to show the image beneath, and releasing shows the
        // translation again.
        touch(binding.overlay, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis())
        assertEquals(View.GONE, binding.overlay.visibility)
        touch(binding.overlay, MotionEvent.ACTION_UP, SystemClock.uptimeMillis())
        assertEquals(View.VISIBLE, binding.overlay.visibility)

        // The stored target changed while a result is showing is picked up when retake returns to
        // the camera, so the label reads "French".
        Analytics.saveLanguage(app, "key_target_lang", "fr")
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        binding.btnControl.performClick()
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
        assertEquals(View.GONE, binding.overlay.visibility)
        assertTrue(binding.btnControl.isClickable && binding.tvSourceLanguage.isClickable)
        assertEquals(R.mipmap.ic_camera, resId(binding.btnControl.drawable))
        assertEquals("French", binding.tvTargetLanguage.text)

        // Back from the plain camera state finishes the activity.
        fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
        assertTrue(fragment.requireActivity().isFinishing)
    }

    @Test
    fun backOnAResultReturnsToTheCamera() {
        val activity = openCamera()
        val fragment = activity.cameraFragment
        // A failed gallery load is enough to leave the camera state, and back from it returns
        // there without finishing.
        fragment.setImageFromGallery(Uri.fromFile(File("/nonexistent.png")))
        waitForGalleryResult(fragment)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(CameraFragment.STATE_CAMERA, fragment.currentStatus)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun fastRepeatedClicksAreDropped() {
        val activity = openCamera()
        val binding = activity.cameraFragment.binding
        // The second click is within the throttle window and dropped, so the labels swap only
        // once; after a one-second idle the third click swaps them back.
        binding.ivExchange.performClick()
        binding.ivExchange.performClick()
        assertEquals("Spanish", binding.tvSourceLanguage.text)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        binding.ivExchange.performClick()
        assertEquals("English", binding.tvSourceLanguage.text)

        // The second torch click is dropped, so the torch stays checked.
        binding.torchSelector.performClick()
        binding.torchSelector.performClick()
        assertTrue(binding.torchSelector.isChecked)

        // The select-image view also drops a tap under a second after the previous one.
        val start = SystemClock.uptimeMillis()
        tap(binding.ivSelectImage, start)
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).nextStartedActivityForResult.intent.action)
        // The call above consumed the first started intent, so a null here means the second tap,
        // 600 ms later, started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
        tap(binding.ivSelectImage, start + 600)
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}
