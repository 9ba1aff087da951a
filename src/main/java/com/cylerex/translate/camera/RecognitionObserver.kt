/*
 * Handles recognition results for CameraFragment's PhotoTranslateState. On success, it stores the
 * CompleteResult on the host fragment and passes on its renderResult. On failure, it passes on the
 * exception. In both cases, the state is then told whether translation succeeded.
 */
package com.cylerex.translate.camera

import android.content.Context
import androidx.lifecycle.Observer
import com.cylerex.translate.ocr.datasource.CompleteResult

class RecognitionObserver(
    private val context: Context,
    private val state: CameraFragment.PhotoTranslateState
) : Observer<Result<CompleteResult>> {

    override fun onChanged(result: Result<CompleteResult>) {
        if (result.isSuccess) {
            state.hostFragment.mCompleteResult = result.getOrNull()
            state.hostFragment.recognitionSuccess(state.hostFragment.mCompleteResult?.renderResult)
        } else {
            state.hostFragment.recognitionFailure(result.exceptionOrNull())
        }
        state.onTranslateFinished(result.isSuccess)
    }
}
