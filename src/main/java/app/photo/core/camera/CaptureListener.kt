/*
 * These are the callbacks CameraController uses to report captured bytes, capture failures and
 * torch status.
 */
package app.photo.core.camera

interface CaptureListener {
    fun onPicturetaked(bytes: ByteArray, rotation: Int)

    fun onPicturetakeFail(e: Exception)

    fun onStatusChange(status: Int)
}
