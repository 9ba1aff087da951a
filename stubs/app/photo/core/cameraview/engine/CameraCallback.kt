// Stand-in for the camera engine's callback types (a device, not rebuilt): see README, "Stand-ins".
package app.photo.core.cameraview.engine

/** What the camera reports to its listeners. */
open class CameraCallback {
    open fun onPictureResult(result: PictureResult) {
    }

    open fun onRotation(rotation: Int) {
    }
}

/** A taken picture: the image file's bytes, or null when the camera gave none. */
class PictureResult(val data: ByteArray?)
