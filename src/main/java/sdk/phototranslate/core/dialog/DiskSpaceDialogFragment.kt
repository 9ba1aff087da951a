package sdk.phototranslate.core.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.photo.translation.R

/**
 * Tells the user that storage is low; its button hands over to the activity's
 * onDiskAlertClosed.
 */
class DiskSpaceDialogFragment : DialogFragment() {

    interface DiskAlertListener {
        fun onDiskAlertClosed()
    }

    /**
     * An activity that does not implement DiskAlertListener gets no call; the button still closes
     * the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.disk_space_low)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                (activity as? DiskAlertListener)?.onDiskAlertClosed()
            }
            .create()
}
