/*
 * Handles results the same way as RecognitionObserver but needs no Context. A success stores the
 * CompleteResult on the host fragment and forwards its renderResult, a failure forwards the
 * exception, and then the state hears how translation ended.
 */
package com.cylerex.translate.camera

import androidx.lifecycle.Observer
import com.cylerex.translate.ocr.datasource.CompleteResult

class RecognitionObserverAlt(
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
