// Stand-in for the camera engine's flash modes (a device, not rebuilt): see README, "Stand-ins".
package app.photo.core.cameraview.engine.controls

enum class FlashMode { OFF, TORCH }
