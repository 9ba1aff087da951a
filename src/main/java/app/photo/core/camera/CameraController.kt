/*
 * Connects a CameraView to a CaptureListener. setTorch switches the flash between torch and off
 * and reports the new state. The inner PictureCallback stores the last rotation it receives and
 * passes it to the listener with the picture bytes. mCamera must be assigned before setTorch or
 * any camera use.
 */
package app.photo.core.camera

import com.cylerex.translate.camera.view.CameraView
import com.cylerex.translate.ocr.exception.NoContentException
import app.photo.core.cameraview.engine.CameraCallback
import app.photo.core.cameraview.engine.PictureResult
import app.photo.core.cameraview.engine.controls.FlashMode

class CameraController {
    lateinit var mCamera: CameraView
    var listener: CaptureListener? = null

    private var rotation = 0

    fun setTorch(torchOn: Boolean) {
        val torch = if (torchOn) FlashMode.TORCH else FlashMode.OFF
        mCamera.set(torch)
        // The status sent is 0 when the torch was just turned on and 1 when it was turned off.
        listener?.onStatusChange(if (!torchOn) 1 else 0)
    }

    inner class PictureCallback : CameraCallback() {
        override fun onPictureResult(result: PictureResult) {
            val data = result.data
            if (data != null) {
                // rotation is the value from the most recent onRotation call, or 0 if none has
                // arrived.
                listener?.onPicturetaked(data, rotation)
            } else {
                listener?.onPicturetakeFail(NoContentException())
            }
        }

        override fun onRotation(rotation: Int) {
            this@CameraController.rotation = rotation
        }
    }
}
