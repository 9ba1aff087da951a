/*
 * Shows OCR source blocks beside their translations. Each row pairs the block and the translated
 * text at the same index. Both list references are taken once when the adapter is built. Each
 * binding attaches a fresh CopyClickListener to the row's copy button.
 */
package app.photo.core.ocr.contrast

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.photo.translation.R
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.result.Block

class ContrastAdapter(
        completeResult: CompleteResult,
) : RecyclerView.Adapter<ContrastAdapter.ContrastViewHolder>() {

    /**
     * This is null when ocrResult or its blocks are missing, and a null list makes the item count
     * 0.
     */
    private val blocks: List<Block>? = completeResult.ocrResult?.blocks
    private val texts: List<String>? = completeResult.transResponse?.result?.texts

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContrastViewHolder {
        return ContrastViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.contrast_item,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ContrastViewHolder, position: Int) {
        val source = blocks?.get(position)?.text
        val target = texts?.get(position)
        // Views are recycled, so when either side is empty the holder is cleared rather than
        // keeping text from an earlier binding.
        if (!source.isNullOrEmpty() && !target.isNullOrEmpty()) {
            holder.source.text = source
            holder.target.text = target
        } else {
            holder.source.text = ""
            holder.target.text = ""
        }
        // A new listener replaces the one set by the holder's previous binding.
        holder.copyButton.setOnClickListener(CopyClickListener(holder))
    }

    override fun getItemCount(): Int {
        // Using the shorter list keeps both get calls in range. Five blocks and three texts give
        // three rows.
        return minOf(blocks?.size ?: 0, texts?.size ?: 0)
    }

    class ContrastViewHolder(
            itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {

        val source: TextView = itemView.findViewById(R.id.source)
        val target: TextView = itemView.findViewById(R.id.target)
        /**
         * The layout must contain the source, target and ic_copy ids. Each is looked up once per
         * holder.
         */
        val copyButton: View = itemView.findViewById(R.id.ic_copy)
    }

}
