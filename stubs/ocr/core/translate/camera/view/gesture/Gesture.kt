// Stand-in for the camera view's gestures (a device, not rebuilt): see README, "Stand-ins".
package ocr.core.translate.camera.view.gesture

enum class Gesture { TAP, LONG_TAP, PINCH }

enum class GestureAction { AUTO_FOCUS, NONE, ZOOM }
