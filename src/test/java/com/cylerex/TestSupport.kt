package com.cylerex

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Environment
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.cylerex.translate.activity.CameraActivity
import com.cylerex.translate.camera.CameraFragment
import com.photo.translation.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import java.io.File

val app: android.app.Application get() = RuntimeEnvironment.getApplication()

/** Runs the main looper until the condition holds; fails after the timeout. */
fun waitFor(timeoutMillis: Long = 60_000, condition: () -> Boolean) {
    // A wall-clock deadline; the main looper is idled between checks so posted LiveData updates
    // run.
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // Gives background work time between checks instead of spinning.
        Thread.sleep(20)
    }
}

/** A white bitmap with each line drawn in large black letters, one under the other. */
fun textBitmap(vararg lines: String, width: Int = 800, height: Int = 400): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    canvas.drawColor(Color.WHITE)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 64f }
    // Baselines fall at 120, 300, 480 and so on, so only two lines fit the default height of 400.
    lines.forEachIndexed { i, line -> canvas.drawText(line, 40f, 120f + i * 180f, paint) }
    return bitmap
}

/** A portrait picture, in the preview's proportions, of the line "The red house". */
fun housePicture(): File = pngFile(textBitmap("The red house", width = 640, height = 940))

/**
 * The quality of 100 does not matter for PNG, which is lossless.
 */
fun pngFile(bitmap: Bitmap): File = File.createTempFile("picture", ".png").apply {
    outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
}

/** Opens the camera screen as a device with the camera permission and free storage would. */
fun openCamera(intent: Intent = Intent(app, CameraActivity::class.java), freeBlocks: Int = 100_000): CameraActivity {
    // Granted before the activity is built, so the screen loads at once instead of asking.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
    // 100,000 blocks in all, freeBlocks of them free; with 4 KB blocks the default is about 400
    // MB.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, freeBlocks, freeBlocks)
    return Robolectric.buildActivity(CameraActivity::class.java, intent).setup().get()
}

/**
 * Fails with a cast error when the container holds no CameraFragment, e.g. before the permission
 * is granted.
 */
val CameraActivity.cameraFragment
    get() = supportFragmentManager.findFragmentById(R.id.container) as CameraFragment
