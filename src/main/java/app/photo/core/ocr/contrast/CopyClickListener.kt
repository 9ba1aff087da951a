/*
 * On click, passes the row's source and target text, joined by a space, to
 * Analytics.copyToClipboard, reports a copy event and shows a short toast. The text is read from
 * the holder's views at click time.
 */
package app.photo.core.ocr.contrast

import android.view.View
import android.widget.Toast
import com.photo.translation.R
import ocr.core.translate.language.util.Analytics

class CopyClickListener(
    private val holder: ContrastAdapter.ContrastViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        Analytics.copyToClipboard(v.context, "Contrast", "${holder.source.text} ${holder.target.text}")
        Analytics.report("PT_contrast_copy")
        Toast.makeText(v.context, R.string.copied_toast_contrast, Toast.LENGTH_SHORT).show()
    }
}
