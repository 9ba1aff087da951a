package app.photo.core.ocr.contrast

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.cylerex.translate.ocr.result.CompleteTransfer
import com.photo.translation.R

/**
 * The contrast result in editable form: the source texts above, their translations below, one
 * line per block in block order.
 */
class ContrastEditFragment : Fragment(R.layout.fragment_contrast_edit) {

    /**
     * Without a CompleteTransfer under "complete_result", or with a null result inside it, both
     * fields stay as the layout left them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val result =
            (arguments?.getBinder("complete_result") as? CompleteTransfer)?.completeResult ?: return
        view.findViewById<EditText>(R.id.source_texts)
            .setText(result.ocrResult?.blocks?.joinToString("\n") { it.text })
        // Line i here pairs with line i above only while the service returns one text per block.
        view.findViewById<EditText>(R.id.target_texts)
            .setText(result.transResponse?.result?.texts?.joinToString("\n"))
    }
}
