/*
 * Shows the shared result as a list in a RecyclerView that is the fragment's whole layout. It
 * rebuilds the ContrastAdapter each time the activity-scoped ResultViewModel publishes a new
 * completeResult.
 */
package app.photo.core.ocr.contrast

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.photo.translation.R

/**
 * Lists each block's source text beside its translation, from the activity's ResultViewModel.
 */
class ContrastFragment : Fragment(R.layout.fragment_contrast) {

    /**
     * Scoped to the activity, so the activity and this fragment get the same instance from the
     * activity's store.
     */
    private val viewModel: ResultViewModel by activityViewModels { ViewModelFactory() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view as RecyclerView
        list.layoutManager = LinearLayoutManager(requireContext())
        viewModel.completeResult.observe(viewLifecycleOwner) {
            // A new adapter for each value replaces the whole list rather than updating its rows.
            list.adapter = ContrastAdapter(it)
        }
    }
}
