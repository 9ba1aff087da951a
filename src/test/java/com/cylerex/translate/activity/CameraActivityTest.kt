/*
 * Drives CameraActivity under Robolectric. It covers how PhotoTranslateController starts the
 * screen, the camera permission gate, the low-storage dialog, a global setting that sends the user
 * to a settings screen, and which launch action is logged as an event. openCamera grants the
 * permission and sets the free storage before setup, so each case starts from a loaded screen
 * unless it builds the activity itself.
 */
package com.cylerex.translate.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.cylerex.PhotoTranslateController
import com.cylerex.app
import com.cylerex.cameraFragment
import com.cylerex.openCamera
import com.photo.translation.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {

    @Test
    fun startCameraCollectionOpensTheCameraScreen() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The started request must carry the same request code, 7, that the host passed.
        PhotoTranslateController.startCameraCollection(host, 7)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        // No new-task or clear-task flag: the result comes back to the host's request.
        assertEquals(0, started.intent.flags)
        assertEquals(CameraActivity::class.java.name, started.intent.component?.className)

        // Launches the very intent the host started, so the screen is checked as the host would
        // open it.
        val activity = openCamera(started.intent)
        assertFalse(activity.isFinishing)
        val binding = activity.cameraFragment.binding
        assertTrue(binding.btnControl.isShown)
        assertEquals(View.VISIBLE, binding.previewContainer.visibility)
        assertEquals("English", binding.tvSourceLanguage.text)
        assertEquals("English", binding.tvTargetLanguage.text)
    }

    @Test
    fun theCameraScreenLoadsOnlyOnceThePermissionIsGranted() {
        // Built without openCamera, so no permission is granted. The activity asks for the camera
        // and adds no fragment yet.
        val denied = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        val request = shadowOf(denied).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        assertNull(denied.supportFragmentManager.findFragmentById(R.id.container))
        // -1 is PackageManager.PERMISSION_DENIED, and a denial finishes the screen.
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertTrue(denied.isFinishing)

        val granted = Robolectric.buildActivity(CameraActivity::class.java).setup().get()
        // The grant is in place before the callback reports 0, PERMISSION_GRANTED, and the camera
        // fragment then appears in the container.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        assertTrue(granted.cameraFragment.binding.btnControl.isShown)
    }

    @Test
    fun lowStorageShowsADialogWhoseButtonFinishes() {
        // 7,000 free blocks of 4 KB are under 30 MB.
        val activity = openCamera(freeBlocks = 7_000)
        // The dialog is found by its tag. It is not cancelable, so its button is the only way out.
        val alert = activity.supportFragmentManager.findFragmentByTag("DiskAlertDialog") as DialogFragment
        assertFalse(alert.isCancelable)
        (alert.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs whatever the click posted to the main looper before checking whether the activity
        // is finishing.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        // 8,000 blocks of 4 KB come to 32,768,000 bytes, which is enough to keep the screen open.
        assertFalse(openCamera(freeBlocks = 8_000).isFinishing)
    }

    @Test
    fun theServiceSettingSwitchesToTheSettingsScreen() {
        // The setting is read at launch: "true" keeps the camera screen, and "false" finishes it
        // and starts the settings action instead.
        Settings.Global.putString(app.contentResolver, "mol_service_enable", "true")
        assertFalse(openCamera().isFinishing)
        Settings.Global.putString(app.contentResolver, "mol_service_enable", "false")
        val activity = openCamera()
        assertTrue(activity.isFinishing)
        assertEquals("com.transsion.mol.SETTING_MAIN", shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun onlyTheToolsMenuActionIsReported() {
        fun reported(action: String): Boolean {
            // Clears the log first, so each launch is judged only by its own lines under the
            // Analytics tag.
            ShadowLog.clear()
            openCamera(Intent(app, CameraActivity::class.java).setAction(action))
            return ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("FE_menu_tools") }
        }
        // The first action reports the menu event. The pending action opens the same screen but
        // reports nothing.
        assertTrue(reported("com.cylerex.translate.ACTION_FOR_CARMERA"))
        assertFalse(reported("com.cylerex.translate.CAMERA_PENDING"))
    }
}
