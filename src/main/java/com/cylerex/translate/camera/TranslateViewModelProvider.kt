/*
 * Returns the PhotoTranslateViewModel held by a ViewModelProvider scoped to the fragment and built
 * with the application's AndroidViewModelFactory. It throws if the fragment has no activity.
 */
package com.cylerex.translate.camera

import androidx.lifecycle.ViewModelProvider
import app.photo.core.ocr.PhotoTranslateViewModel

class TranslateViewModelProvider(val fragment: CameraFragment) :
    Function0<PhotoTranslateViewModel> {
    override fun invoke(): PhotoTranslateViewModel {
        return ViewModelProvider(
            fragment,
            ViewModelProvider.AndroidViewModelFactory.getInstance(fragment.activity?.application!!)
        )[PhotoTranslateViewModel::class.java]
    }

}
