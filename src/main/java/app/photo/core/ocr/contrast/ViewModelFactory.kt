/*
 * Builds a ResultViewModel whatever class is asked for, so callers must request only that class.
 */
package app.photo.core.ocr.contrast

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = ResultViewModel() as T
}
