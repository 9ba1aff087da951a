// Stand-in for the camera view's settings (a device, not rebuilt): see README, "Stand-ins".
package ocr.core.translate.camera.view.controls

enum class Engine { CAMERA2 }

enum class Preview { GL_SURFACE }

enum class Grid { DRAW_3X3 }

enum class Flash { OFF }

enum class Audio { OFF }

enum class Facing { BACK }

enum class Mode { PICTURE }
