/*
 * Runs a photo translation screen. It takes a camera capture, a shared image or a picked gallery
 * image, decodes it with Glide into a preview, asks PhotoTranslateViewModel to translate the
 * bitmap, and draws the returned render result as an overlay on top. The integer currentStatus
 * drives the flow: STATE_CAMERA moves to a translating status when an image starts, then to a
 * camera or gallery SUCCESS or FAIL result, and resetState returns it to STATE_CAMERA. The inner
 * PhotoTranslateState, held in mState, starts translations, unlocks the controls afterwards, saves
 * language choices and re-translates the kept bitmap when languages change on a result. Source and
 * target languages live in view-model LiveData reached through getSourceData and getTargetData,
 * and are saved between sessions under the key_source_lang and key_target_lang preference keys.
 */
package com.cylerex.translate.camera

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.LocaleListCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.photo.translation.R
import com.cylerex.translate.base.view.PhotoClickImageView
import com.cylerex.translate.base.view.wheel.WheelView
import com.cylerex.translate.ocr.datasource.CompleteResult
import com.cylerex.translate.ocr.exception.NoContentException
import com.cylerex.translate.ocr.result.CompleteTransfer
import com.cylerex.translate.ocr.result.ContrastActivity
import ocr.core.translate.camera.view.controls.Audio
import ocr.core.translate.camera.view.controls.Engine
import ocr.core.translate.camera.view.controls.Facing
import ocr.core.translate.camera.view.controls.Flash
import ocr.core.translate.camera.view.controls.Grid
import ocr.core.translate.camera.view.controls.Mode
import ocr.core.translate.camera.view.controls.Preview
import ocr.core.translate.camera.view.gesture.Gesture
import ocr.core.translate.camera.view.gesture.GestureAction
import ocr.core.translate.camera.view.markers.AutoFocusMarker
import ocr.core.translate.language.state.LanguageSelectState
import ocr.core.translate.language.util.Analytics
import ocr.core.translate.language.util.LanguageItem
import ocr.core.translate.language.util.LanguageStore
import ocr.core.translate.language.util.SupportedLanguages
import app.photo.core.camera.CameraController
import app.photo.core.camera.CaptureListener
import app.photo.core.ocr.OcrSettings
import app.photo.core.ocr.PhotoTranslateViewModel
import ocr.ui.camera.databinding.FragmentCameraBinding
import java.util.Locale

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Keep
class CameraFragment : Fragment(R.layout.fragment_camera), View.OnClickListener,
    PhotoClickImageView.RecordListener, CaptureListener {

    internal lateinit var binding: FragmentCameraBinding
    /**
     * Holds one of the companion STATE_ codes. Back presses, the control button and
     * updateLanguages all branch on it, so every new path must leave it in one of the listed
     * values.
     */
    internal var currentStatus = STATE_CAMERA
    /**
     * Holds the latest successful translation result, or null after resetState or before any
     * success. It is handed to the contrast screen, and updateLanguages compares its
     * sourceLanguage with the new choice.
     */
    internal var mCompleteResult: CompleteResult? = null
    /**
     * The view model is scoped to this fragment through ViewModelProvider(this) and created lazily
     * on first access. That first access happens in the observers added by setObserving or in
     * readLanguage.
     */
    internal val translateViewModel: PhotoTranslateViewModel by lazy {
        ViewModelProvider(this).get(PhotoTranslateViewModel::class.java)
    }

    /**
     * Built in onViewCreated before initPreviewView, which reads it. Any access before
     * onViewCreated throws, because the property is lateinit.
     */
    internal lateinit var mCameraSource: CameraController

    // Only the active state keeps observing the language LiveData
    internal var mState: LanguageSelectState = PhotoTranslateState()
        set(value) {
            // The old state must drop its observers before the new one adds its own. Both register
            // with this same fragment as owner, and removeObservers(hostFragment) would otherwise
            // also strip the observers the new state just added.
            field.setObserving(false)
            value.setObserving(true)
            field = value
        }
    /**
     * The single state instance used from onViewCreated onward. Reassigning it to mState on every
     * view creation first removes and then re-adds its observers, so they are not registered
     * twice.
     */
    internal val photoTranslateState = PhotoTranslateState()
    /**
     * Decoded bitmap of the current image, kept so that updateLanguages can translate the same
     * picture again with new languages without reloading it.
     */
    internal var mPreviewBitmap: Bitmap? = null
    /**
     * Torch state saved before capture or gallery picking turns the torch off; resetState restores
     * the torch from it when the camera view comes back.
     */
    internal var mPreTorchState = false

    /**
     * When true, resetState finishes the activity instead of returning to the live camera. A back
     * press or re-capture from a result then closes the screen.
     */
    internal var screenShotMode = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the system bars and makes the window full screen. The picker dialog's dismiss
        // listener applies full screen again.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).fullScreen(true).init()
        // Assigned before binding exists. This works because LiveData only delivers values once
        // the owner is started, which is after onViewCreated has bound the views.
        mState = photoTranslateState

        // binding must be set before initPreviewView, initView and resetState, all of which touch
        // views through it.
        binding = FragmentCameraBinding.bind(view)
        mCameraSource = CameraController()
        initPreviewView(view)
        initView(view)
        // resetState runs before handleIntent. It sets STATE_CAMERA and loads the saved languages;
        // a shared image then moves the status to STATE_TRANSLATING_GALLERY. In the reverse order,
        // the reset would undo the started translation's status.
        mState.resetState()
        handleIntent()

        mCameraSource.listener = this@CameraFragment
        // Registered with viewLifecycleOwner, so the callback is removed when the view is
        // destroyed and is not added twice after a view is recreated.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // From any of the four result statuses, Back returns to the live camera
                    // instead of leaving. In STATE_CAMERA or while translating, it finishes the
                    // activity.
                    if (currentStatus == STATE_RESULT_FROM_GALLERY_FAIL || currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS || currentStatus == STATE_RESULT_FROM_CAMERA_FAIL || currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS) {
                        mState.resetState()
                    } else {
                        activity?.finish()
                    }
                }
            })
    }

    /**
     * Only ACTION_SEND is handled. A shared image Uri in EXTRA_STREAM goes straight into the
     * gallery translation path; any other action, or a missing stream extra, leaves the camera
     * idle.
     */
    private fun handleIntent() {
        val intent = requireActivity().intent
        when (intent?.action) {
            Intent.ACTION_SEND -> {
                (intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.let {
                    setImageFromGallery(
                        it
                    )
                }
            }
        }
    }

    /**
     * The lint suppression covers the touch listener on the progress view, which has no click
     * handling.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initView(view: View) {
        binding.btnControl.setOnClickListener(this)

        binding.ivSelectImage.setOnRecordListener(this)
        binding.ivExchange.setOnClickListener(this)
        binding.languageSelector.setOnClickListener(this)
        binding.tvSourceLanguage.setOnClickListener(this)
        binding.tvTargetLanguage.setOnClickListener(this)
        // The progress view consumes every touch, so controls underneath cannot be pressed while
        // it is visible.
        binding.progress.setOnTouchListener { _, _ -> true }
    }

    /**
     * Swapping is allowed only if each side's chosen language also appears in the other side's
     * list. For example, with source list [en, zh], target list [en], source zh and target en:
     * sourceList.indexOf(en) is 0 but targetList.indexOf(zh) is -1, so the result is false.
     */
    private fun judgeExchangeEnable(
        sourceSelected: Locale, targetSelected: Locale,
        sourceList: LocaleListCompat, targetList: LocaleListCompat
    ): Boolean {
        val indexTarget = sourceList.indexOf(targetSelected)
        val indexSource = targetList.indexOf(sourceSelected)
        return indexTarget != -1 && indexSource != -1
    }

    @SuppressLint("InflateParams")
    private fun languagePicker(context: Context, anchorView: View) {
        val dialog = Dialog(requireActivity(), R.style.custom_dialog)
        val popView = LayoutInflater.from(context).inflate(R.layout.layout_language_picker, null)
        dialog.setContentView(popView)
        val rvSource = popView.findViewById<WheelView>(R.id.np_source_picker)
        val rvTarget = popView.findViewById<WheelView>(R.id.np_target_picker)
        val submit = popView.findViewById<View>(R.id.submit_language)
        val exchange = popView.findViewById<View>(R.id.exchange_language)
        val supportSourceLanguages = mState.getSourceLanguages()
        // Builds one wheel item per supported source locale, pairing its language code with its
        // display name.
        val selectedSource = Array(supportSourceLanguages.size()) {
            LanguageItem(supportSourceLanguages[it].language, supportSourceLanguages[it].displayLanguage)
        }
        var selectSourceIndex = 0
        val selectedSourceLanguage =
            translateViewModel.getSourceData(mState).value
        // Preselects the wheel item whose tag equals the current source LiveData value. With no
        // match the index stays 0, and with several matches the last one wins, because the loop
        // does not stop.
        selectedSource.forEachIndexed { index, item ->
            if (item.languageTag == selectedSourceLanguage) {
                selectSourceIndex = index
            }
        }
        rvSource.data = selectedSource.toList()
        rvSource.selectedItemPosition = selectSourceIndex
        val supportTargetLanguages = mState.getTargetLanguages()
        val selectedTarget = Array(supportTargetLanguages.size()) {
            LanguageItem(supportTargetLanguages[it].language, supportTargetLanguages[it].displayLanguage)
        }
        var selectTargetIndex = 0
        val selectedTargetLanguage =
            translateViewModel.getTargetData(mState).value
        // When the target LiveData value is null, the target wheel starts at position 0.
        if (selectedTargetLanguage != null) {
            for (index in 0..supportTargetLanguages.size()) {
                if (supportTargetLanguages[index]?.language == selectedTargetLanguage) {
                    selectTargetIndex = index
                    break
                }
            }
        }
        rvTarget.data = selectedTarget.toList()
        rvTarget.selectedItemPosition = selectTargetIndex
        // These start as the wheels' initial items and are kept up to date by the selection
        // listeners below. Submit and the exchange check read them.
        var sourceSelected = selectedSource[rvSource.selectedItemPosition]
        var targetSelected = selectedTarget[rvTarget.selectedItemPosition]
        // On each source wheel move, recomputes whether the in-dialog exchange button may be used
        // for the new pair.
        rvSource.setOnItemSelectedListener(object : WheelView.OnItemSelectedListener<LanguageItem> {
            override fun onItemSelected(picker: WheelView, data: LanguageItem, position: Int) {
                sourceSelected = picker.getItem(position) as LanguageItem
                exchange.isEnabled = judgeExchangeEnable(
                    Locale.forLanguageTag(sourceSelected.languageTag),
                    Locale.forLanguageTag(targetSelected.languageTag),
                    supportSourceLanguages,
                    supportTargetLanguages
                )
            }
        })
        // Same as the source listener, for the target wheel.
        rvTarget.setOnItemSelectedListener(object : WheelView.OnItemSelectedListener<LanguageItem> {
            override fun onItemSelected(picker: WheelView, data: LanguageItem, position: Int) {
                targetSelected = picker.getItem(position) as LanguageItem
                exchange.isEnabled = judgeExchangeEnable(
                    Locale.forLanguageTag(sourceSelected.languageTag),
                    Locale.forLanguageTag(targetSelected.languageTag),
                    supportSourceLanguages,
                    supportTargetLanguages
                )
            }
        })
        // Sets the exchange button's initial enabled state from the preselected pair, before any
        // wheel has moved.
        exchange.isEnabled = judgeExchangeEnable(
            Locale.forLanguageTag(sourceSelected.languageTag),
            Locale.forLanguageTag(targetSelected.languageTag),
            supportSourceLanguages,
            supportTargetLanguages
        )
        exchange.setOnClickListener {
            // Each wheel is set to the other side's item as it was before the swap; the selection
            // listeners then update sourceSelected and targetSelected and recompute the exchange
            // button state, so the source item is kept before the first move changes it.
            val previousSource = sourceSelected
            rvSource.setSelectedItem(targetSelected)
            rvTarget.setSelectedItem(previousSource)
        }
        // Closes the dialog, then applies the chosen pair.
        submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }

                // The network check applies only in the four result statuses, where
                // updateLanguages goes on to translate the kept bitmap again. In STATE_CAMERA or
                // while translating, the languages are applied without checking.
                if (!(currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS || currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS || currentStatus == STATE_RESULT_FROM_CAMERA_FAIL || currentStatus == STATE_RESULT_FROM_GALLERY_FAIL) || Analytics.isNetworkAvailable(
                        context
                    )
                ) {
                    // Saves both choices, updates the LiveData that the language labels observe,
                    // and, on a result screen, starts a new translation.
                    mState.updateLanguages(sourceSelected, targetSelected)
                    // The event data is composed here but not reported
                    when (mState.mode) {
                        0 -> {
                            // The ?: return exits onClick when either language LiveData is null,
                            // which leaves only this unused local data.
                            val eventName = "PT_lan_click_success"
                            val eventValue = "${translateViewModel.getSourceData(
                                mState
                            ).value ?: return}&${
                                translateViewModel.getTargetData(
                                    mState
                                ).value ?: return
                            }"
                        }
                        1 -> {
                            val eventName = "LO_lan_click_success"
                            val eventValue = "${translateViewModel.getSourceData(
                                mState
                            ).value ?: return}&${
                                translateViewModel.getTargetData(
                                    mState
                                ).value ?: return
                            }"
                        }
                    }
                } else {
                    // Shown when a result screen is open and Analytics.isNetworkAvailable returned
                    // false; the selection is then discarded.
                    Toast.makeText(
                        requireContext(),
                        R.string.network_unavailable,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })
        // Hides the on-screen language selector while the dialog is up so the two do not overlap.
        dialog.setOnShowListener { binding.languageSelector.visibility = View.INVISIBLE }
        dialog.setOnDismissListener {
            // activity?.let skips restoring the UI when the fragment is no longer attached at
            // dismiss time.
            activity?.let {
                binding.languageSelector.visibility = View.VISIBLE
                ImmersionBar.with(this).fullScreen(true).init()
            }
        }
        rvTarget.setVibratorEnable(true)
        rvSource.setVibratorEnable(true)
        // Hides the navigation bar inside the dialog. The listener below hides it again whenever
        // the system makes it visible.
        dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        dialog.window?.decorView?.setOnSystemUiVisibilityChangeListener {
            dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
        dialog.show()
    }

    /**
     * Swaps the current languages, for example source en and target zh become source zh and target
     * en. Nothing happens if either LiveData value is null. context is not read.
     */
    private fun exchangeLanguage(context: Context) {
        val targetLanguage =
            translateViewModel.getTargetData(mState).value ?: return
        val sourceLanguage =
            translateViewModel.getSourceData(mState).value ?: return
        // These direct writes are repeated inside updateLanguages, which also saves the pair and
        // re-translates a shown result.
        translateViewModel.getSourceData(mState).value = targetLanguage
        translateViewModel.getTargetData(mState).value = sourceLanguage
        // The names cross over on purpose: sourceLocale is built from the old target tag because
        // it now describes the new source.
        val sourceLocale = Locale.forLanguageTag(targetLanguage)
        val targetLocale = Locale.forLanguageTag(sourceLanguage)
        mState.updateLanguages(
            LanguageItem(targetLanguage, sourceLocale.displayLanguage),
            LanguageItem(sourceLanguage, targetLocale.displayLanguage)
        )
    }

    /**
     * Sets up the camera view in previewContainer and hands it to the controller. view is not
     * read.
     */
    private fun initPreviewView(view: View) {

        // Inside run, this is mCameraSource, so mCamera and PictureCallback below belong to the
        // controller. Inside camera.apply, this is the camera view.
        mCameraSource.run {
            val context = requireContext()
            val camera = binding.previewContainer
            camera.apply {
                setEngine(Engine.CAMERA2)
                setExperimental(true)
                setPreview(Preview.GL_SURFACE)
                setPlaySounds(false)
                setGrid(Grid.DRAW_3X3)
                setFlash(Flash.OFF)
                setAudio(Audio.OFF)
                setFacing(Facing.BACK)
                // A tap focuses and a pinch zooms; a long tap is mapped to no action.
                this.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS)
                this.mapGesture(Gesture.LONG_TAP, GestureAction.NONE)
                this.mapGesture(Gesture.PINCH, GestureAction.ZOOM)
                setMode(Mode.PICTURE)
                setAutoFocusMarker(AutoFocusMarker())
                setUseDeviceOrientation(false)
                setFrameProcessingFormat(ImageFormat.YUV_420_888)
                setGridTips(context.getString(R.string.grid_tips))
            }
            this.mCamera = camera
            // The camera view is tied to the fragment's lifecycle, not to viewLifecycleOwner.
            camera.setLifecycleOwner(this@CameraFragment)
            mCamera.addCameraListener(this.PictureCallback())
        }
    }

    private fun takePicture(context: Context) {
        // The result arrives later through the CaptureListener callbacks onPicturetaked or
        // onPicturetakeFail. context is not read.
        mCameraSource.mCamera.takePicture()
    }

    /**
     * Loads img, a JPEG ByteArray or a Uri, as a Bitmap into ivPreview and starts translation once
     * it is decoded. rotation defaults to 0 and is passed to startTranslate.
     */
    private fun doOcrTranslate(img: Any, rotation: Int = 0) {
        Glide.with(requireContext()).asBitmap().load(img)
            .listener(object : RequestListener<Bitmap> {
                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Stored for later re-translation in updateLanguages even if translation does
                    // not start below.
                    mPreviewBitmap = resource
                    binding.ivPreview.visibility = View.VISIBLE
                    val sourceLanguage = translateViewModel.getSourceData(mState).value
                    val targetLanguage = translateViewModel.getTargetData(mState).value
                    // Translation starts only with a decoded bitmap and both languages set.
                    // Otherwise the progress view is not shown and no result callback follows.
                    if (resource != null && sourceLanguage != null && targetLanguage != null) {
                        showProgressBar()
                        mState.startTranslate(resource, sourceLanguage, targetLanguage, rotation)
                    }
                    // Returning false lets Glide still place the bitmap into ivPreview itself.
                    return false
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A decode failure goes through the normal failure path, so the translating
                    // status moves to the matching FAIL status and the controls are unlocked.
                    recognitionFailure(e)
                    // onTranslateFinished(false) unlocks the controls that enterTranslateState
                    // locked and keeps the torch button in its torch role.
                    photoTranslateState.onTranslateFinished(false)
                    return false
                }
            }).into(binding.ivPreview)
    }

    /**
     * Camera captures fill the view with CENTER_CROP, while gallery images use CENTER_INSIDE in
     * setImageFromUri. The preview and overlay must share one scale type so the overlay lines up
     * with the image.
     */
    private fun onImageSaved(data: ByteArray, rotation: Int) {
        binding.ivPreview.scaleType = ImageView.ScaleType.CENTER_CROP
        binding.overlay.scaleType = ImageView.ScaleType.CENTER_CROP
        doOcrTranslate(data)
        // Remembers the torch state so resetState can restore it, then turns the torch off while
        // the result is shown.
        mPreTorchState = binding.torchSelector.isChecked
        mCameraSource.setTorch(false)
    }

    /**
     * Shows a modal alert that can only be closed with OK, which finishes the activity. The
     * exception's text is not shown.
     */
    private fun showErrorAlert(context: Context, exc: Exception) {
        AlertDialog.Builder(context).setTitle(android.R.string.dialog_alert_title)
            .setMessage(R.string.camera_unavailable)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                activity?.finish()
            }
            .setCancelable(false)
            .create()
            .show()
    }

    private fun showTranslateError(throwable: Throwable? = null) {
        // A null throwable or message produces a toast with empty text.
        Toast.makeText(requireContext(), throwable?.message ?: "", Toast.LENGTH_SHORT).show()
    }

    /**
     * Shared path for shared, shot and gallery images. The status is set to
     * STATE_TRANSLATING_GALLERY before decoding starts, so recognitionSuccess and
     * recognitionFailure map to the gallery results.
     */
    private fun setImageFromUri(uri: Uri) {
        currentStatus = STATE_TRANSLATING_GALLERY
        binding.ivPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
        binding.overlay.scaleType = ImageView.ScaleType.CENTER_INSIDE
        enterTranslateState()
        doOcrTranslate(uri)
    }

    /**
     * Locks the language and control buttons and dims them while a translation runs.
     * onTranslateFinished and resetState undo each change made here.
     */
    internal fun enterTranslateState() {
        binding.tvSourceLanguage.isClickable = false
        binding.tvTargetLanguage.isClickable = false
        binding.btnControl.isClickable = false
        // An alpha of 102 out of 255 is 40% opacity.
        binding.languageSelector.background?.alpha = 102
        binding.languageSelector.isClickable = false
        binding.tvSourceLanguage.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.camera_tool_bg2
            )
        )
        binding.tvTargetLanguage.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.camera_tool_bg2
            )
        )
        binding.ivExchange.alpha = 0.5f
        binding.ivExchange.isClickable = false
        // Hides the torch and gallery buttons and any previous overlay so they cannot be used
        // during translation.
        binding.overlay.visibility = View.INVISIBLE
        binding.torchSelector.visibility = View.INVISIBLE
        binding.ivSelectImage.visibility = View.INVISIBLE
    }

    fun cameraInitializeFail(exception: Exception) {
        showErrorAlert(requireContext(), exception)
    }

    /**
     * Ignores captures that arrive after the fragment has detached or its activity has been
     * destroyed. This avoids touching views that are gone.
     */
    override fun onPicturetaked(data: ByteArray, rotation: Int) {
        if (!isDetached && activity != null && !activity!!.isDestroyed) {
            onImageSaved(data, rotation)
        }
    }

    override fun onPicturetakeFail(exception: Exception) {
        showErrorAlert(requireActivity(), exception)
    }

    /**
     * Mirrors torch changes reported by the controller onto the toggle: 0 checks it, 1 unchecks
     * it, and other values are ignored.
     */
    override fun onStatusChange(state: Int) {
        if (state == 0) {
            binding.torchSelector.isChecked = true
        } else if (state == 1) {
            binding.torchSelector.isChecked = false
        }
    }

    override fun onPause() {
        super.onPause()
        // Turns the torch off whenever the screen is paused.
        mCameraSource.setTorch(false)
    }

    /**
     * Loads the saved languages into the view-model LiveData, defaulting the target to the device
     * language. A saved source that is not in SupportedLanguages.languageTags falls back to
     * English; the target is not checked against a list.
     */
    internal fun readLanguage() {
        val defaultTargetLanguage = Locale.getDefault().language
        val defaultSourceLanguage =
            if (defaultTargetLanguage == Locale.ENGLISH.language) Locale.ENGLISH.language else Locale.ENGLISH.language
        context?.let { mContext ->
            val sharedPreferences =
                mContext.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE)
            // Reads the same key names that updateLanguages and onActivityResult pass to
            // Analytics.saveLanguage.
            val sourceLanguage =
                sharedPreferences.getString("key_source_lang", defaultSourceLanguage)
                    ?: defaultSourceLanguage
            val targetLanguage =
                sharedPreferences.getString("key_target_lang", Locale.getDefault().language)
                    ?: Locale.getDefault().language
            val supportedSource = if (SupportedLanguages.languageTags.contains(
                    sourceLanguage
                )
            ) sourceLanguage else Locale.ENGLISH.language
            translateViewModel.getSourceData(mState).value = supportedSource
            translateViewModel.getTargetData(mState).value = targetLanguage
        }
    }

    /**
     * Like readLanguage but reads the _label keys. Their defaults come from the view model's
     * current targetLanguage value for the source and its sourceLanguage value for the target.
     */
    internal fun readLanguageLabel() {
        context?.let { mContext ->
            val sharedPreferences =
                mContext.getSharedPreferences("prefer_camera", Context.MODE_PRIVATE)
            val sourceLanguagelabel =
                sharedPreferences.getString(
                    "key_source_lang_label",
                    translateViewModel.targetLanguage.value
                )
                    ?: translateViewModel.targetLanguage.value
            val supportedSource = if (SupportedLanguages.languageTags.contains(
                    sourceLanguagelabel
                )
            ) sourceLanguagelabel else Locale.ENGLISH.language
            val targetLanguageLabel =
                sharedPreferences.getString(
                    "key_target_lang_label",
                    translateViewModel.sourceLanguage.value
                )
                    ?: translateViewModel.sourceLanguage.value
            translateViewModel.getSourceData(mState).value = supportedSource
            translateViewModel.getTargetData(mState).value = targetLanguageLabel
        }
    }

    /**
     * Sets the given language tag as the locale of context's resources. A null or empty tag leaves
     * the configuration unchanged.
     */
    fun changeAppLanguage(context: Context, newLanguage: String?) {
        if (TextUtils.isEmpty(newLanguage)) {
            return
        }
        val resources = context.resources
        val config = resources.configuration
        val locale = Locale.forLanguageTag(newLanguage)
        config.setLocale(locale)
        resources.updateConfiguration(config, resources.displayMetrics)
    }

    /**
     * Forwards to the view model. Note the argument order there: bitmap, rotation, then source and
     * target.
     */
    internal fun translateImage(
        bitmap: Bitmap,
        sourceLanguage: String,
        targetLanguage: String,
        rotation: Int
    ): LiveData<Result<CompleteResult>>? {
        return translateViewModel.translateBitmap(
            bitmap, rotation, sourceLanguage, targetLanguage
        )
    }

    /**
     * Moves a translating status to its matching FAIL status. A status that is already a result,
     * as when a re-translation starts from a FAIL status, is left unchanged. Then it shows the
     * error and reports it.
     */
    internal fun recognitionFailure(throwable: Throwable? = null) {
        if (currentStatus == STATE_TRANSLATING_CAMERA) {
            currentStatus = STATE_RESULT_FROM_CAMERA_FAIL
        } else if (currentStatus == STATE_TRANSLATING_GALLERY) {
            currentStatus = STATE_RESULT_FROM_GALLERY_FAIL
        }
        showTranslateError(throwable)
        when (mState.mode) {
            0 -> {
                Analytics.report("PT__camera_click_fail", currentStatus, throwable)
            }
            1 -> {
                Analytics.report("LO__camera_click_fail", currentStatus, throwable)
            }
        }
        // If either language LiveData is null, the ?: return leaves the method before this report
        // is sent.
        Analytics.report(
            "Trans_translate_failure",
            hashMapOf(
                "language" to "${translateViewModel.getSourceData(mState).value ?: return}-${
                    translateViewModel.getTargetData(
                        mState
                    ).value ?: return
                }",
                "moduleType" to "modulePic",
                "errorMessage" to (throwable?.message ?: "unknown error")
            )
        )
    }

    /**
     * Moves the status to the matching SUCCESS value and reports first-time successes, then shows
     * newBitmap in the overlay. For example, 500 becomes 400 and 403 becomes 401.
     */
    internal fun recognitionSuccess(newBitmap: Bitmap?) {
        when (currentStatus) {
            // A FAIL status only reaches here on a re-translation from updateLanguages, which does
            // not change FAIL statuses first, so no success report is sent.
            STATE_RESULT_FROM_CAMERA_FAIL -> {
                currentStatus = STATE_RESULT_FROM_CAMERA_SUCCESS
            }
            STATE_RESULT_FROM_GALLERY_FAIL -> {
                currentStatus = STATE_RESULT_FROM_GALLERY_SUCCESS
            }
            STATE_TRANSLATING_CAMERA -> {
                currentStatus = STATE_RESULT_FROM_CAMERA_SUCCESS
                Analytics.report("PT__camera_click_success")
                Analytics.report(
                    "Trans_translate_success",
                    hashMapOf(
                        "language" to "${translateViewModel.getSourceData(mState).value ?: return}-${
                            translateViewModel.getTargetData(
                                mState
                            ).value ?: return
                        }", "moduleType" to "modulePic"
                    )
                )
            }
            STATE_TRANSLATING_GALLERY -> {
                currentStatus = STATE_RESULT_FROM_GALLERY_SUCCESS
                Analytics.report("PT__gallery_click_success")
                Analytics.report(
                    "Trans_translate_success",
                    hashMapOf(
                        "language" to "${translateViewModel.getSourceData(mState).value ?: return}-${
                            translateViewModel.getTargetData(
                                mState
                            ).value ?: return
                        }",
                        "moduleType" to "modulePic"
                    )
                )
            }
        }
        // Skipped if the fragment is detached, since Glide needs a context.
        context?.let {
            Glide.with(it).load(newBitmap).listener(object : RequestListener<Drawable> {

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    binding.overlay.let { overlay ->
                        overlay.visibility = View.VISIBLE
                        overlay.setImageDrawable(resource)
                    }
                    // Returning true stops Glide from setting the target itself; the drawable is
                    // applied by hand together with making the overlay visible.
                    return true
                }
            }).into(binding.overlay)
        }
    }

    internal fun showProgressBar() {
        binding.progress.visibility = View.VISIBLE
    }

    internal fun hideProgressBar() {
        binding.progress.visibility = View.GONE
    }

    /**
     * Both entry points take the gallery path and send the same report event.
     */
    fun setImageFromShot(uri: Uri) {
        setImageFromUri(uri)
        Analytics.report("PT_gallery_iden_click")
    }

    fun setImageFromGallery(uri: Uri) {
        setImageFromUri(uri)
        Analytics.report("PT_gallery_iden_click")
    }

    fun setScreenShotMode(mode: Boolean) {
        screenShotMode = mode
    }

    /**
     * Dispatches clicks for all buttons wired to this fragment. Every branch except the torch uses
     * Analytics.isFastClick to drop rapid repeat clicks.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_control -> {
                if (Analytics.isFastClick(view)) return
                // Translating statuses have no branch, so the control button does nothing while a
                // translation runs.
                when (currentStatus) {
                    STATE_CAMERA -> {
                        // A capture needs the network; without it a toast is shown and the status
                        // stays STATE_CAMERA.
                        if (!Analytics.isNetworkAvailable(view.context)) {
                            Toast.makeText(
                                requireContext(),
                                R.string.network_unavailable,
                                Toast.LENGTH_SHORT
                            ).show()
                            return
                        }
                        // The status must be set before takePicture, since the capture callback's
                        // translation result is mapped from STATE_TRANSLATING_CAMERA.
                        currentStatus = STATE_TRANSLATING_CAMERA
                        enterTranslateState()
                        takePicture(view.context)
                        when (mState.mode) {
                            0 -> {
                                Analytics.report("PT_camera_click")
                            }
                            1 -> {
                                Analytics.report("LO_camera_click")
                            }
                        }
                    }
                    STATE_RESULT_FROM_CAMERA_FAIL, STATE_RESULT_FROM_GALLERY_FAIL, STATE_RESULT_FROM_CAMERA_SUCCESS, STATE_RESULT_FROM_GALLERY_SUCCESS -> {
                        // From any result, the control button goes back to the live camera, or
                        // closes the screen in screenshot mode.
                        mState.resetState()
                        when (mState.mode) {
                            0 -> {
                                Analytics.report("PT_exit")
                                Analytics.report("PT_camera_refresh")
                            }
                            1 -> {
                                Analytics.report("LO_camera_refresh")
                            }
                        }
                    }
                }
            }
            R.id.tv_source_language, R.id.tv_target_language, R.id.language_selector -> {
                if (Analytics.isFastClick(view)) return
                languagePicker(view.context, view)
            }
            R.id.iv_exchange -> {
                if (Analytics.isFastClick(view)) return
                exchangeLanguage(view.context)
                Analytics.report("PT_lan_click_switch")
            }
            // Reached only while resetState has this fragment as the toggle's listener. After a
            // success, onTranslateFinished replaces it with the contrast action.
            R.id.torch_selector -> {
                // A view that is not Checkable counts as unchecked, so the torch is turned off.
                val isChecked = (view as? Checkable)?.isChecked
                mCameraSource.setTorch(isChecked == true)
                mPreTorchState = isChecked == true
                Analytics.report("PT_flash_click")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A picked image starts a gallery translation; a result with no data is ignored.
        if (requestCode == REQUEST_CODE_SELECT_IMAGE) {
            data?.data?.also { uri -> setImageFromGallery(uri) }
        } else if (requestCode == REQUEST_CODE_SELECT_SOURCE_LANGUAGE) {
            // Language results are only saved to preferences here. The shown labels change after
            // readLanguage runs again in resetState.
            val languageTag = data?.getStringExtra("languageTag") ?: return
            context?.let {
                Analytics.saveLanguage(
                    it, "key_source_lang", languageTag
                )
            }
        } else if (requestCode == REQUEST_CODE_SELECT_TARGET_LANGUAGE) {
            val languageTag = data?.getStringExtra("languageTag") ?: return
            context?.let {
                Analytics.saveLanguage(
                    it, "key_target_lang", languageTag
                )
            }
        }
    }

    /**
     * Opens the system image picker after the same fast-click and network checks as a capture; the
     * result returns in onActivityResult.
     */
    override fun onRecordClick(view: View) {
        if (Analytics.isFastClick(view)) return
        if (!Analytics.isNetworkAvailable(view.context)) {
            Toast.makeText(requireContext(), R.string.network_unavailable, Toast.LENGTH_SHORT)
                .show()
            return
        }
        try {
            val selectImageIntent = Intent(Intent.ACTION_PICK).apply {
                type = "image/*"
            }
            startActivityForResult(selectImageIntent, REQUEST_CODE_SELECT_IMAGE)
            Analytics.report("PT_gallery_click")
        } catch (e: ActivityNotFoundException) {
            binding.failToast.visibility = View.VISIBLE
            binding.failToastText.text = context?.getString(R.string.gallery_not_found)
            binding.failToast.postDelayed({
                binding.failToast.visibility = View.GONE
            }, 2000)
        }
        // Runs on every path past the network check, including when no picker exists, so the torch
        // is off and resetState will not turn it back on.
        mCameraSource.setTorch(false)
        mPreTorchState = false
    }

    override fun onEventUp(view: View) {

    }

    /**
     * Gives the state classes access to the host fragment through hostFragment.
     */
    abstract inner class BaseState : LanguageSelectState {

        val hostFragment = this@CameraFragment
    }

    /**
     * The photo translation state, reported as mode 0, which branches elsewhere use to choose the
     * event names.
     */
    inner class PhotoTranslateState : BaseState() {
        override val mode: Int
            get() = 0

        override fun startTranslate(
            bitmap: Bitmap,
            sourceLanguage: String,
            targetLanguage: String,
            rotation: Int
        ) {
            // The start time is captured so the observer can log how many milliseconds the
            // translation took.
            val startTime = System.currentTimeMillis()
            // The observer is tied to viewLifecycleOwner, so a result that arrives after the view
            // is destroyed is not delivered. A null LiveData means no observer and no callback.
            hostFragment.translateImage(
                bitmap,
                sourceLanguage,
                targetLanguage,
                rotation
            )?.observe(
                hostFragment.viewLifecycleOwner,
                Observer<Result<CompleteResult>> { result ->
                    Log.d("OCR", "onPictureTaken: ${System.currentTimeMillis() - startTime}")

                    if (result.isSuccess) {
                        hostFragment.mCompleteResult = result.getOrNull()
                        val renderResult = hostFragment.mCompleteResult?.renderResult
                        hostFragment.recognitionSuccess(renderResult)
                    } else {
                        hostFragment.recognitionFailure(result.exceptionOrNull())
                    }
                    // The controls are unlocked after both success and failure; success only
                    // decides whether the contrast action appears.
                    onTranslateFinished(result.isSuccess)
                }
            )
            // Reported as soon as the request is made, before any result arrives.
            Analytics.report(
                "Trans_start_translate",
                hashMapOf(
                    "language" to "$sourceLanguage-$targetLanguage",
                    "moduleType" to "modulePic"
                )
            )
        }

        /**
         * Restores the controls that enterTranslateState locked, shows the re-capture icon on the
         * control button, and sets up result viewing. On success the torch toggle becomes the
         * button that opens the contrast screen.
         */
        fun onTranslateFinished(success: Boolean) {
            hostFragment.hideProgressBar()
            binding.tvSourceLanguage.isClickable = true
            binding.tvTargetLanguage.isClickable = true
            binding.btnControl.setImageResource(R.mipmap.ic_recamera)
            binding.btnControl.isClickable = true
            binding.btnControl.visibility = View.VISIBLE
            binding.languageSelector.background?.alpha = 255
            binding.languageSelector.isClickable = true
            binding.tvSourceLanguage.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.white
                )
            )
            binding.tvTargetLanguage.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.white
                )
            )
            binding.ivExchange.alpha = 1f
            binding.ivExchange.isClickable = true
            // Holding the result hides the overlay so the original image shows through
            binding.overlay.setOnTouchListener { view, event ->
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // A touch whose tool type is unknown does not hide the overlay; lifting
                        // any pointer shows it again.
                        if (event.getToolType(0) != MotionEvent.TOOL_TYPE_UNKNOWN) {
                            hostFragment.binding.overlay.visibility = View.GONE
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        hostFragment.binding.overlay.visibility = View.VISIBLE
                    }
                }
                // Returning true consumes the whole gesture, so the overlay receives the matching
                // ACTION_UP.
                true
            }
            if (success) {
                binding.torchSelector.visibility = View.VISIBLE
                // The torch toggle is reused as the contrast button; resetState restores its torch
                // drawable and listener.
                binding.torchSelector.setButtonDrawable(R.drawable.ic_contrast)
                binding.torchSelector.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Bundle().run {
                            // The result is passed as a binder in the extras rather than
                            // serialized, wrapped in CompleteTransfer.
                            putBinder(
                                "complete_result", CompleteTransfer(
                                    hostFragment.mCompleteResult
                                )
                            )
                            hostFragment.context?.let { mContext ->
                                val intent = Intent(
                                    mContext,
                                    ContrastActivity::class.java
                                )
                                intent.putExtras(this)
                                hostFragment.startActivity(intent)
                                Analytics.report("PT_camera_contrast")
                            }
                        }
                    }
                })
            }
            // The gallery button stays hidden while a result is shown; resetState makes it visible
            // again.
            binding.ivSelectImage.visibility = View.INVISIBLE
        }

        /**
         * Adds or removes the observers that keep the two language labels showing each language's
         * display name. The owner is the fragment itself, which matters for the order used in the
         * mState setter.
         */
        override fun setObserving(isObserving: Boolean) {
            if (isObserving) {
                translateViewModel.sourceLanguage.observe(
                    hostFragment, Observer<String> { sl ->
                        binding.tvSourceLanguage.text =
                            Locale.forLanguageTag(sl).displayLanguage
                    }
                )
                translateViewModel.targetLanguage.observe(
                    hostFragment, Observer<String> { tl ->
                        binding.tvTargetLanguage.text =
                            Locale.forLanguageTag(tl).displayLanguage
                    }
                )
            } else {
                translateViewModel.sourceLanguage.removeObservers(
                    hostFragment
                )
                translateViewModel.targetLanguage.removeObservers(
                    hostFragment
                )
            }
        }

        /**
         * Returns the screen to live camera mode and clears the previous result, or finishes the
         * activity in screenshot mode. In both cases it then reloads the saved languages.
         */
        override fun resetState() {
            if (hostFragment.screenShotMode) {
                hostFragment.activity?.finish()
            } else {
                hostFragment.mCompleteResult = null
                hostFragment.currentStatus = STATE_CAMERA
                binding.btnControl.visibility = View.VISIBLE
                binding.btnControl.setImageResource(R.mipmap.ic_camera)
                binding.btnControl.isClickable = true
                binding.overlay.visibility = View.GONE
                binding.ivPreview.visibility = View.INVISIBLE
                // Takes the torch toggle back from the contrast action that onTranslateFinished
                // may have set.
                binding.torchSelector.setOnClickListener(hostFragment)
                binding.torchSelector.setButtonDrawable(R.drawable.selector_torch)
                hostFragment.hideProgressBar()
                binding.tvSourceLanguage.isClickable = true
                binding.tvTargetLanguage.isClickable = true
                binding.tvSourceLanguage.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        android.R.color.white
                    )
                )
                binding.tvTargetLanguage.setTextColor(
                    ContextCompat.getColor(
                        requireContext(),
                        android.R.color.white
                    )
                )
                binding.ivExchange.alpha = 1f
                binding.ivExchange.isClickable = true
                // Restores the torch to its state before capture; a gallery pick sets that saved
                // state to false.
                hostFragment.mCameraSource.setTorch(hostFragment.mPreTorchState)
                binding.ivPreview.setOnTouchListener(null)
                binding.overlay.setOnTouchListener(null)
            }
            // These run in both branches, including just before the screenshot-mode finish takes
            // effect.
            binding.torchSelector.visibility = View.VISIBLE
            binding.ivSelectImage.visibility = View.VISIBLE
            readLanguage()
            // After readLanguage, recomputes whether the main exchange button can swap the current
            // pair, using the same rule as the picker dialog.
            binding.ivExchange.isEnabled = judgeExchangeEnable(
                Locale.forLanguageTag(translateViewModel.getSourceData(this).value),
                Locale.forLanguageTag(translateViewModel.getTargetData(this).value),
                getSourceLanguages(),
                getTargetLanguages()
            )
        }

        /**
         * Saves the chosen pair, sets the LiveData, and updates the exchange button. On a result
         * screen with a kept bitmap, it also translates that bitmap again.
         */
        override fun updateLanguages(
            sourceLocale: LanguageItem,
            targetLocale: LanguageItem
        ) {
            val context = hostFragment.context ?: return
            Analytics.saveLanguage(
                context, "key_source_lang", sourceLocale.languageTag
            )
            Analytics.saveLanguage(
                context, "key_target_lang", targetLocale.languageTag
            )
            translateViewModel.getSourceData(hostFragment.mState).value =
                sourceLocale.languageTag
            translateViewModel.getTargetData(hostFragment.mState).value =
                targetLocale.languageTag
            binding.ivExchange.isEnabled = judgeExchangeEnable(
                Locale.forLanguageTag(translateViewModel.getSourceData(this).value),
                Locale.forLanguageTag(translateViewModel.getTargetData(this).value),
                getSourceLanguages(),
                getTargetLanguages()
            )
            // Without a decoded preview bitmap there is nothing to translate again, so the method
            // ends here.
            val previewBitmap = mPreviewBitmap ?: return
            if (hostFragment.currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS ||
                hostFragment.currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS ||
                hostFragment.currentStatus == STATE_RESULT_FROM_CAMERA_FAIL ||
                hostFragment.currentStatus == STATE_RESULT_FROM_GALLERY_FAIL
            ) {
                hostFragment.showProgressBar()
                enterTranslateState()
                // Only SUCCESS statuses move back to translating; a FAIL status stays FAIL and
                // becomes SUCCESS in recognitionSuccess if the new try works.
                if (hostFragment.currentStatus == STATE_RESULT_FROM_CAMERA_SUCCESS) {
                    hostFragment.currentStatus = STATE_TRANSLATING_CAMERA
                } else if (hostFragment.currentStatus == STATE_RESULT_FROM_GALLERY_SUCCESS) {
                    hostFragment.currentStatus = STATE_TRANSLATING_GALLERY
                }
                // A null previous result, as after a first failure, skips translation and goes
                // through the no-content failure below.
                hostFragment.mCompleteResult?.apply {
                    if (this.sourceLanguage != sourceLocale.languageTag) {
                        // The source language changed, so the new pair's tags are passed directly.
                        // Rotation is 0 because the kept bitmap is already decoded.
                        hostFragment.translateImage(
                            previewBitmap,
                            sourceLocale.languageTag, targetLocale.languageTag, 0
                        )?.observe(
                            hostFragment.viewLifecycleOwner,
                            Observer<Result<CompleteResult>> { result ->
                                if (result.isSuccess) {
                                    hostFragment.mCompleteResult = result.getOrNull()
                                    hostFragment.recognitionSuccess(hostFragment.mCompleteResult?.renderResult)
                                } else {
                                    hostFragment.recognitionFailure(result.exceptionOrNull())
                                }
                                onTranslateFinished(result.isSuccess)
                            }
                        )
                    } else {
                        // The source is unchanged, so the pair is read back from the LiveData set
                        // above. A null value ends the block with the progress view shown and the
                        // controls still locked.
                        val sourceLanguage =
                            translateViewModel.getSourceData(hostFragment.mState).value ?: return@apply
                        val targetLanguage =
                            translateViewModel.getTargetData(hostFragment.mState).value ?: return@apply
                        translateViewModel.translateBitmap(
                            previewBitmap, 0,
                            sourceLanguage,
                            targetLanguage
                        ).observe(
                            hostFragment.viewLifecycleOwner,
                            Observer<Result<CompleteResult>> { result ->
                                if (result.isSuccess) {
                                    hostFragment.mCompleteResult = result.getOrNull()
                                    hostFragment.recognitionSuccess(hostFragment.mCompleteResult?.renderResult)
                                } else {
                                    hostFragment.recognitionFailure(result.exceptionOrNull())
                                }
                                onTranslateFinished(result.isSuccess)
                            }
                        )
                    }
                } ?: run {
                    // Reports a no-content failure and unlocks the controls, since
                    // enterTranslateState has already run.
                    hostFragment.recognitionFailure(
                        NoContentException(
                            context.getString(
                                R.string.no_content_identified
                            )
                        )
                    )
                    onTranslateFinished(false)
                }
            }
        }

        /**
         * With OcrSettings.enabled, the source list holds both stored languages from
         * LanguageStore; otherwise it holds only the stored source language.
         */
        override fun getSourceLanguages() =
            if (OcrSettings.enabled)
                Analytics.localeList(
                    arrayOf(
                        LanguageStore.sourceLanguage.value,
                        LanguageStore.targetLanguage.value
                    )
                )
            else Analytics.localeList(
                arrayOf(
                    LanguageStore.sourceLanguage.value
                )
            )

        /**
         * The target list holds the one language from LanguageStore.secondaryTargetLanguage.
         */
        override fun getTargetLanguages(): LocaleListCompat {
            return Analytics.localeList(arrayOf(LanguageStore.secondaryTargetLanguage.value))
        }
    }

    companion object {
        /**
         * Values of currentStatus: 100 is the live camera, 400 to 403 are camera or gallery
         * results that succeeded or failed, and 500 and 501 mean a camera or gallery translation
         * is running.
         */
        const val STATE_CAMERA = 100
        const val STATE_SELECT_IMAGE = 300
        const val STATE_RESULT_FROM_CAMERA_SUCCESS = 400
        const val STATE_RESULT_FROM_GALLERY_SUCCESS = 401
        const val STATE_RESULT_FROM_CAMERA_FAIL = 402
        const val STATE_RESULT_FROM_GALLERY_FAIL = 403
        const val STATE_TRANSLATING_CAMERA = 500
        const val STATE_TRANSLATING_GALLERY = 501

        /**
         * Request codes matched in onActivityResult.
         */
        const val REQUEST_CODE_SELECT_IMAGE = 1000
        const val REQUEST_CODE_SELECT_SOURCE_LANGUAGE = 1100
        const val REQUEST_CODE_SELECT_TARGET_LANGUAGE = 1200

        const val EXTRA_DATA = "data"
        const val ACTION_FOR_DICTIONARY_TRANS = "com.cylerex.translate.ACTION_FOR_DICTIONARY_TRANS_DETAIL"
    }
}
