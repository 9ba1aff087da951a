/*
 * Turns a photo into a translated image: the bitmap is rotated, its text is recognized, the
 * recognized blocks are translated in one batch while the original text is erased from the image,
 * and the translations are drawn onto the erased image. translateBitmap builds this as one cold
 * flow in which each step emits a single value. The caller observes it as LiveData of Result, so
 * any thrown error reaches the observer as a failure. The recognizer is created in onStart, before
 * the first step reads it. The four language LiveData fields hold two source/target pairs, and a
 * state's index picks between them.
 */
package app.photo.core.ocr

import android.app.Application
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import androidx.annotation.IntRange
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import com.photo.translation.R
import com.cylerex.PhotoTranslateController
import com.cylerex.translate.network.TransResponse
import com.cylerex.translate.ocr.CvPhotoAnalyzer
import com.cylerex.translate.ocr.PhotoAnalyzer
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.exception.NoContentException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.zip
import ocr.core.translate.language.state.LanguageSelectState
import ocr.core.translate.language.util.Analytics
import app.photo.translate.client.HiTranslateClient
import za.zb.za.zi.RenderCallback
import za.zb.za.zi.TextRenderer

class PhotoTranslateViewModel(application: Application) : AndroidViewModel(application) {
    companion object {
        private const val TAG = "ocr_translate"
    }

    /**
     * All four values start as "en"; translateBitmap takes its languages as arguments and does not
     * read these fields.
     */
    val sourceLanguage: MutableLiveData<String> = MutableLiveData("en")
    val targetLanguage: MutableLiveData<String> = MutableLiveData("en")
    val sourceLanguageSecondary: MutableLiveData<String> = MutableLiveData("en")
    val targetLanguageSecondary: MutableLiveData<String> = MutableLiveData("en")

    /**
     * return the source language LiveData matching @param state:
     * the primary one when the state's index is 0, otherwise the secondary one
     */
    fun getSourceData(state: LanguageSelectState): MutableLiveData<String> =
        if (state.index == 0) {
            sourceLanguage
        } else {
            sourceLanguageSecondary
        }

    /**
     * return the target language LiveData matching @param state:
     * the primary one when the state's index is 0, otherwise the secondary one
     */
    fun getTargetData(state: LanguageSelectState): MutableLiveData<String> =
        if (state.index == 0) {
            targetLanguage
        } else {
            targetLanguageSecondary
        }

    /**
     * The renderer provides the render(bg, trans) call used inside renderer.run below.
     */
    val renderer: RenderCallback = TextRenderer(getApplication())
    /**
     * Assigned in onStart each time a translateBitmap flow starts, so every run gets a new
     * VisionOcrRecognizer; reading it before any flow has started throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mRecognizer: TextRecognizer

    /**
     * Nothing runs until the returned LiveData gets an active observer, because asLiveData only
     * collects the flow while it is observed.
     */
    fun translateBitmap(
        bitmap: Bitmap,
        @IntRange(from = 0, to = 360) rotation: Int,
        sourceLanguage: String,
        targetLanguage: String
    ): LiveData<Result<CompleteResult>> {
        //1. get OCR result from bitmap
        var result = CompleteResult(sourceLanguage, targetLanguage)
        // OCR, erasing and analyzer sizing all use this rotated bitmap, so block coordinates match
        // it; the final image is rotated back by -rotation, for example 90 at the start and -90 at
        // the end.
        val mBitmap = Analytics.rotate(rotation, bitmap)
        return flow {
            val start = System.currentTimeMillis()
            val ocr = mRecognizer.recognize(mBitmap, sourceLanguage)
            Log.d(TAG, "ocr: ${(System.currentTimeMillis() - start)}")
            // Throws when no block has text, including when there are zero blocks, because none
            // over an empty list is true; catch turns this into a failure carrying the no-content
            // message.
            if (ocr.blocks.none { !TextUtils.isEmpty(it.text) }) {
                throw NoContentException(
                    getApplication<Application>()
                        .getString(R.string.no_content_identified)
                )
            }
            result.ocrResult = ocr
            emit(result)
        }.flatMapConcat { completeResult ->
            renderer.run {
                //2. translate text from OCR result
                flow {
                    // Texts keep block order, so translation i belongs to block i; this flow is
                    // zipped with the erase flow below, which pairs its one CompleteResult with
                    // the one erased bitmap before drawing.
                    val texts = ArrayList<String>()
                    completeResult.ocrResult!!.blocks.forEach {
                        texts.add(it.text)
                    }
                    val startTranslate = System.currentTimeMillis()
                    val trans: TransResponse =
                        HiTranslateClient.getInstance(getApplication())
                            .translateBatch(
                                texts,
                                sourceLanguage,
                                targetLanguage
                            )
                    Log.d(TAG, "translate: ${(System.currentTimeMillis() - startTranslate)}")
                    // This check runs after translateBatch has returned, and it fails the run with
                    // the network-unavailable message.
                    if (!Analytics.isNetworkAvailable(getApplication<Application>())) {
                        throw NoContentException(
                            getApplication<Application>()
                                .getString(R.string.network_unavailable)
                        )
                    }
                    completeResult.transResponse = trans
                    emit(completeResult)
                }.zip(flow {
                    /*** Erase original text  */
                    val photoAnalyzer: PhotoAnalyzer =
                        if (PhotoTranslateController.mAnalyzerCompat) {
                            // The mask analyzer is used when the controller flag is set; otherwise
                            // the factory builds an analyzer from the rotated bitmap.
                            MaskAnalyzer()
                        } else {
                            CvPhotoAnalyzer.analyzerFactory.create(mBitmap)
                        }
                    // The size comes from the same rotated bitmap that OCR read, so block rects
                    // and corners lie in its coordinate space.
                    photoAnalyzer.height = mBitmap.height
                    photoAnalyzer.width = mBitmap.width
                    val complete = completeResult.ocrResult!!
                    val paStart = System.currentTimeMillis()
                    // One AnalyzerStub per OCR block, in the same order as the translated texts.
                    val blocks =
                        Array(complete.blocks.size) {
                            val block = complete.blocks[it]
                            val rect = block.rect.toRect()

                            val blockCorners = block.blockCorners
                            // One point array per OCR line, so a block with three lines yields
                            // three arrays.
                            val points = ArrayList<Array<android.graphics.Point>>()
                            block.lines.forEach { line ->
                                points.add(line.linePoint.toTypedArray())
                            }
                            PhotoAnalyzer.AnalyzerStub(
                                null,
                                rect, blockCorners, points
                            )
                        }
                    // A null result from render fails the !! check with a NullPointerException,
                    // which catch emits as a failure like any other error.
                    val erased: Bitmap = photoAnalyzer.render(blocks)!!
                    Log.d(TAG, "photoAnalyzer: ${(System.currentTimeMillis() - paStart)}")
                    // Released right after render, so this analyzer instance must not be used
                    // again.
                    photoAnalyzer.release()

                    emit(erased)
                }) { trans, bg ->
                    //3. draw the translated text onto the erased bitmap
                    if (null == trans.transResponse?.result?.texts) {
                        throw NoContentException(
                            getApplication<Application>()
                                .getString(R.string.translate_fail)
                        )
                    }
                    if (trans.transResponse?.result?.texts?.isEmpty() == true) {
                        throw NoContentException(
                            getApplication<Application>().getString(R.string.no_trans_for_ocr)
                        )
                    }
                    val start = System.currentTimeMillis()
                    render(bg, trans)
                    Log.d(TAG, "mRender: ${(System.currentTimeMillis() - start)}")
                    trans.renderResult = Analytics.rotate(-rotation, bg)
                    Result.success(trans)
                }
            }
        }.onStart { mRecognizer = VisionOcrRecognizer() }
            .catch {
            // catch sits before flowOn, so errors from recognition, translation, erasing and
            // drawing all end as one Result.failure; flowOn(Dispatchers.IO) runs every step,
            // including onStart, on the IO dispatcher.
            Log.d(TAG, "text translate error", it)
            emit(Result.failure(it))
        }.flowOn(Dispatchers.IO).asLiveData()
    }

}
