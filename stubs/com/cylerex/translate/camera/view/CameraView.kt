// Stand-in for the camera view and its engine (a device, not rebuilt): see README, "Stand-ins".
// takePicture() hands over the bytes of the image file named by the system property
// stub.camera.picture (what the lens "sees"), or null data when none is set.
package com.cylerex.translate.camera.view

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.photo.core.cameraview.engine.CameraCallback
import app.photo.core.cameraview.engine.PictureResult
import app.photo.core.cameraview.engine.controls.FlashMode
import ocr.core.translate.camera.view.controls.Audio
import ocr.core.translate.camera.view.controls.Engine
import ocr.core.translate.camera.view.controls.Facing
import ocr.core.translate.camera.view.controls.Flash
import ocr.core.translate.camera.view.controls.Grid
import ocr.core.translate.camera.view.controls.Mode
import ocr.core.translate.camera.view.controls.Preview
import ocr.core.translate.camera.view.gesture.Gesture
import ocr.core.translate.camera.view.gesture.GestureAction
import ocr.core.translate.camera.view.markers.AutoFocusMarker
import java.io.File

class CameraView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val listeners = ArrayList<CameraCallback>()

    /** The flash mode last set; TORCH while the torch is on. */
    var flashMode = FlashMode.OFF
        private set

    fun setEngine(engine: Engine) {}
    fun setExperimental(experimental: Boolean) {}
    fun setPreview(preview: Preview) {}
    fun setPlaySounds(playSounds: Boolean) {}
    fun setGrid(grid: Grid) {}
    fun setFlash(flash: Flash) {}
    fun setAudio(audio: Audio) {}
    fun setFacing(facing: Facing) {}
    fun mapGesture(gesture: Gesture, action: GestureAction) {}
    fun setMode(mode: Mode) {}
    fun setAutoFocusMarker(marker: AutoFocusMarker) {}
    fun setUseDeviceOrientation(use: Boolean) {}
    fun setFrameProcessingFormat(format: Int) {}
    fun setGridTips(tips: String) {}
    fun setLifecycleOwner(owner: LifecycleOwner) {}

    fun addCameraListener(listener: CameraCallback) {
        listeners.add(listener)
    }

    fun set(mode: FlashMode) {
        flashMode = mode
    }

    fun takePicture() {
        val data = System.getProperty("stub.camera.picture")?.let { File(it).readBytes() }
        Handler(Looper.getMainLooper()).post {
            listeners.forEach { it.onPictureResult(PictureResult(data)) }
        }
    }
}
