// Stand-in for the camera view's focus marker (a device, not rebuilt): see README, "Stand-ins".
package ocr.core.translate.camera.view.markers

class AutoFocusMarker
