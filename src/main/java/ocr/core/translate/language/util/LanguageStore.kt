package ocr.core.translate.language.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The languages the screens offer, each a comma-separated list of language tags.
 */
object LanguageStore {
    /** Source languages the OCR reads. */
    val sourceLanguage: LiveData<String> = MutableLiveData("en,es,fr,de,it,pt")

    /** Extra source languages, offered when Google OCR is enabled. */
    val targetLanguage: LiveData<String> = MutableLiveData("zh,ja,ko,ru,ar,hi")

    /** Target languages of the translation. */
    val secondaryTargetLanguage: LiveData<String> =
        MutableLiveData("en,es,fr,de,it,pt,zh,ja,ko,ru,ar,hi")
}
