/*
 * Hosts the camera screen. On creation it checks camera permissions and asks for any that are
 * missing. Otherwise it sets the layout, passes any screenshot in the intent to the
 * CameraFragment, and shows a non-cancelable dialog when free external storage is low. A
 * permission result either repeats the layout and screenshot steps or closes the screen. Each
 * resume reads a global setting, and when that setting is present and not "true", the screen opens
 * another screen in a new task and finishes. Closing the disk dialog finishes the activity.
 */
package com.cylerex.translate.activity

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import androidx.annotation.RestrictTo
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.photo.translation.R
import com.cylerex.translate.camera.CameraFragment

import java.io.File
import java.util.Locale

import sdk.phototranslate.core.permission.CameraPermissions
import ocr.core.translate.language.util.Analytics
import sdk.phototranslate.core.dialog.DiskSpaceDialogFragment

class CameraActivity : AppCompatActivity(), DiskSpaceDialogFragment.DiskAlertListener {
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    companion object {
        private const val PERMISSION_REQUEST_READ = 100
        private const val SCREENSHOT_PATH = "screenshot_path"
    }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d("Camera", "onCreate")
        // The layout is set only once permissions are held, so without them content waits for
        // onRequestPermissionsResult.
        if (!checkPermissions(this@CameraActivity)) {
            ActivityCompat.requestPermissions(
                this@CameraActivity,
                CameraPermissions.permissions,
                PERMISSION_REQUEST_READ
            )
        } else {
            setContentView(R.layout.activity_camerax)
            loadScreenshot()
            // diskSpace is in KB, so the limit is 30 * 1024 = 30720 KB. Unmounted storage gives -1
            // / 1024 = 0, which also counts as low.
            val spaceLow = diskSpace < 30 * 1024
            if (spaceLow) {
                val alert = DiskSpaceDialogFragment()
                // Back presses can't dismiss the dialog, so the screen closes only through
                // onDiskAlertClosed.
                alert.isCancelable = false
                alert.show(supportFragmentManager, "DiskAlertDialog")
                // Returning here skips trackIntentAction, so no menu analytics are reported while
                // the dialog is up.
                return
            }
            trackIntentAction()
        }
    }

    override fun onDiskAlertClosed() {
        finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            PERMISSION_REQUEST_READ -> {
                // Every permission is checked again instead of reading grantResults, so a partial
                // grant closes the screen. This path runs neither the disk check nor the intent
                // tracking.
                if (checkPermissions(applicationContext)) {
                    setContentView(R.layout.activity_camerax)
                    loadScreenshot()
                } else {
                    finish()
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The current language is set again as the locale through updateConfiguration. An empty
        // language leaves the configuration as it is.
        val language: String = resources.configuration.locale.language
        if (!TextUtils.isEmpty(language)) {
            resources.configuration.apply {
                setLocale(Locale.forLanguageTag(language))
                resources.updateConfiguration(this, resources.displayMetrics)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("Camera", "onDestroy")
    }

    override fun onResume() {
        super.onResume()
        Log.d("Camera", "onResume")
        val openType = "com.transsion.mol.SETTING_MAIN"
        // A null or empty value keeps the screen open, and only a value other than "true" sends
        // the user elsewhere.
        val enable = Settings.Global.getString(contentResolver, "mol_service_enable")
        if (!TextUtils.isEmpty(enable)) {
            if ("true" == enable) {
                Log.d("Camera", "enable = openType")
            } else {
                val intent = Intent().apply {
                    action = openType
                    // NEW_TASK with CLEAR_TASK makes the target the root of a cleared task, and
                    // finish then removes this screen as well.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                }
                startActivity(intent)
                finish()
                Log.d("Camera", "enable = closeType")
            }
        }else{
            Log.d("Camera", "enable = NullOrEmpty")
        }

    }

    override fun onPause() {
        super.onPause()
        Log.d("Camera", "onPause")
    }

    /**
     * Free external storage in KB is available blocks times block size, divided by 1024. For
     * example, 1000 blocks of 4096 bytes give 4096000 / 1024 = 4000 KB.
     */
    private val diskSpace: Long
        /**
         * get disk space/KB
         */
        get() {
            var mSpace = -1L
            val mounted: Boolean = Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
            if (mounted) {
                val dir: File = Environment.getExternalStorageDirectory()
                val stat = StatFs(dir.path)
                val blockSize = stat.blockSizeLong
                val availableBlocks = stat.availableBlocksLong
                mSpace = availableBlocks * blockSize
            }
            return mSpace / 1024
        }

    /**
     * Returns false at the first permission not granted, and an empty permission list counts as
     * all granted.
     */
    fun checkPermissions(context: Context): Boolean {
        for (p in CameraPermissions.permissions) {
            if (ContextCompat.checkSelfPermission(
                    context,
                    p
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return false
            }
        }
        return true
    }

    fun trackIntentAction() {
        when {
            // equals with ignoreCase false is an exact match that also accepts a null action. The
            // pending action reports nothing, and any other action is ignored.
            intent.action.equals("com.cylerex.translate.CAMERA_PENDING", false) -> {

            }
            intent.action.equals("com.cylerex.translate.ACTION_FOR_CARMERA", false) -> {
                Analytics.report(
                    "FE_menu_tools",
                    hashMapOf(Pair("type", "pt"))
                )
            }
        }
    }

    /**
     * From Android Q the screenshot arrives as a MediaStore id appended to the external images
     * URI. Below Q it arrives as a file path.
     */
    fun loadScreenshot() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val id = intent.getLongExtra("screenshot_id", -1)
            // -1 is the default when the intent has no id extra, and in that case screenshot mode
            // stays off.
            if (id != -1L) {
                val cameraFragment =
                    supportFragmentManager.findFragmentById(R.id.container) as? CameraFragment
                cameraFragment?.apply {
                    val uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        id
                    )
                    setScreenShotMode(true)
                    setImageFromShot(uri)
                }
            }

        } else {
            val path = intent.getStringExtra(SCREENSHOT_PATH)
            if (!TextUtils.isEmpty(path)) {
                val cameraFragment =
                    supportFragmentManager.findFragmentById(R.id.container) as? CameraFragment
                cameraFragment?.apply {
                    // The return leaves loadScreenshot entirely if path is null.
                    val file = File(path ?: return)
                    val registerPackageName = "$packageName.fileProvider"
                    // From Android N the file is shared as a content URI from the FileProvider
                    // whose authority is the package name plus ".fileProvider". Older versions use
                    // a plain file URI.
                    val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(
                            this@CameraActivity,
                            registerPackageName,
                            file
                        )
                    } else {
                        Uri.fromFile(file)
                    }
                    setScreenShotMode(true)
                    setImageFromShot(uri)
                }
            }
        }

    }
}
