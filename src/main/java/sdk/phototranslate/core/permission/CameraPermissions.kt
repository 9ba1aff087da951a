package sdk.phototranslate.core.permission

import android.Manifest

/**
 * The permissions the camera screen needs before it loads.
 */
object CameraPermissions {
    /**
     * The camera screen test expects exactly this array to be requested.
     */
    val permissions = arrayOf(Manifest.permission.CAMERA)
}
