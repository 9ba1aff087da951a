package app.photo.core.ocr.contrast

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.cylerex.translate.ocr.datasource.CompleteResult

/**
 * The result the contrast screen shows, shared by its activity and fragment.
 */
class ResultViewModel : ViewModel() {
    /**
     * Holds no value until a result is set; observers get nothing before then.
     */
    val completeResult = MutableLiveData<CompleteResult>()
}
