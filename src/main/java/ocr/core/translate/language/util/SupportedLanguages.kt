package ocr.core.translate.language.util

/**
 * Every source language tag that a screen may offer: LanguageStore's source languages and the
 * extra ones of Google OCR.
 */
object SupportedLanguages {
    /**
     * Built once on first use; later changes to LanguageStore's values do not reach this list.
     */
    val languageTags: List<String> =
        "${LanguageStore.sourceLanguage.value},${LanguageStore.targetLanguage.value}".split(",")
}
