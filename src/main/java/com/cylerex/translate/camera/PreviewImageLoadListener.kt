/*
 * Glide callbacks for loading the preview bitmap in CameraFragment. A failure shows the fail toast
 * and resets the fragment's state, while success shows the preview and starts translating the
 * bitmap with the given mode. Both callbacks return false, so Glide still hands the result or
 * error to its target as usual.
 */
package com.cylerex.translate.camera

import android.graphics.Bitmap
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.photo.translation.R

class PreviewImageLoadListener(
    internal val fragment: CameraFragment,
    private val mode: Int
) : RequestListener<Bitmap> {

    override fun onLoadFailed(
        e: GlideException?, model: Any?, target: Target<Bitmap>?,
        isFirstResource: Boolean
    ): Boolean {
        fragment.binding.failToast.visibility = View.VISIBLE
        fragment.binding.failToastText.text = fragment.getString(R.string.load_image_fail)
        // The HideFailToastRunnable is posted to run 2000 ms after the toast is shown.
        fragment.binding.failToast.postDelayed(HideFailToastRunnable(this), 2000)
        fragment.mState.resetState()
        return false
    }

    override fun onResourceReady(
        resource: Bitmap, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        // The bitmap is stored on the fragment before translation starts.
        fragment.mPreviewBitmap = resource

        fragment.binding.ivPreview.visibility = View.VISIBLE
        // Each language falls back to "en" when the view model holds no value yet.
        val source =
            fragment.translateViewModel.getSourceData(fragment.mState).value ?: "en"
        val target =
            fragment.translateViewModel.getTargetData(fragment.mState).value ?: "en"
        fragment.showProgressBar()
        fragment.mState.startTranslate(resource, source, target, mode)
        return false
    }
}
