/*
 * A process-wide singleton holding one mutable flag, enabled, which defaults to true.
 */
package app.photo.core.ocr

object OcrSettings {

    var enabled: Boolean = true
}
