package ocr.core.translate.language.state

import android.graphics.Bitmap
import androidx.core.os.LocaleListCompat
import ocr.core.translate.language.util.LanguageItem

/**
 * A screen's language selection: which languages it offers, and what it does when they change
 * or when an image is to be translated.
 */
interface LanguageSelectState {
    /** Tells the states apart for analytics. */
    val mode: Int

    /** 0 selects the primary language pair of the view model, anything else the secondary. */
    val index: Int
        get() = 0

    fun setObserving(isObserving: Boolean)

    fun resetState()

    /**
     * The languages arrive as plain strings here, not as LanguageItem as in updateLanguages.
     */
    fun startTranslate(bitmap: Bitmap, sourceLanguage: String, targetLanguage: String, rotation: Int)

    fun updateLanguages(sourceLocale: LanguageItem, targetLocale: LanguageItem)

    fun getSourceLanguages(): LocaleListCompat

    fun getTargetLanguages(): LocaleListCompat
}
