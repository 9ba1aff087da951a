/*
 * Looks up the camera screen's views once by id and holds them as typed fields, so the fragment
 * and helpers such as HideFailToastRunnable reach them without further lookups. bind expects the
 * inflated root of fragment_camera.xml, and its lookups run in the same order as the constructor's
 * parameters. The constructor is private, so bind is the only way to get an instance.
 */
package ocr.ui.camera.databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cylerex.translate.base.view.AntiShakeCheckBox
import com.cylerex.translate.base.view.PhotoClickImageView
import com.cylerex.translate.camera.view.CameraView
import com.photo.translation.R

/**
 * The views of fragment_camera.xml that the camera fragment uses, as view binding would give them.
 */
class FragmentCameraBinding private constructor(
    val btnControl: ImageView,
    val failToast: View,
    val failToastText: TextView,
    val ivExchange: ImageView,
    val ivPreview: ImageView,
    val ivSelectImage: PhotoClickImageView,
    val languageSelector: View,
    val overlay: ImageView,
    val previewContainer: CameraView,
    val progress: View,
    val torchSelector: AntiShakeCheckBox,
    val tvSourceLanguage: TextView,
    val tvTargetLanguage: TextView
) {
    companion object {
        /**
         * JvmStatic lets Java callers write FragmentCameraBinding.bind(view) without going through
         * Companion.
         */
        @JvmStatic
        fun bind(view: View) = FragmentCameraBinding(
            view.findViewById(R.id.btn_control),
            view.findViewById(R.id.fail_toast),
            view.findViewById(R.id.fail_toast_text),
            view.findViewById(R.id.iv_exchange),
            view.findViewById(R.id.iv_preview),
            view.findViewById(R.id.iv_select_image),
            view.findViewById(R.id.language_selector),
            view.findViewById(R.id.overlay),
            view.findViewById(R.id.preview_container),
            view.findViewById(R.id.progress),
            view.findViewById(R.id.torch_selector),
            view.findViewById(R.id.tv_source_language),
            view.findViewById(R.id.tv_target_language)
        )
    }
}
