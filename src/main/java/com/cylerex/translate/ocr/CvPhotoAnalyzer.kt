package com.cylerex.translate.ocr

import android.graphics.Bitmap

class CvPhotoAnalyzer : PhotoAnalyzer() {
    companion object {
        /**
         * Runs on first use of the companion, loading both libraries before any external call.
         */
        init {
            System.loadLibrary("imgprocessor")
            System.loadLibrary("opencv_java4")
        }

        @JvmField
        val analyzerFactory = CvAnalyzerFactory()

        @JvmStatic
        external fun nativeCreate(bitmap: Bitmap): PhotoAnalyzer

        @JvmStatic
        external fun nativeCompressBitmap(bitmap: Bitmap): Bitmap
    }

    /**
     * The image's pixels, held by libimgprocessor from nativeCreate until release.
     */
    @JvmField
    var nativeHandle = 0L

    // Inpaints the stubs' line polygons (else block corners, else rect) into a new bitmap.
    external override fun render(stubs: Array<AnalyzerStub>): Bitmap?

    external override fun release()

    class CvAnalyzerFactory : AnalyzerFactory() {

        /**
         * Delegates to native code; AnalyzerFactory declares nothing to override.
         */
        fun create(source: Bitmap): PhotoAnalyzer {
            return nativeCreate(source)
        }

    }
}
