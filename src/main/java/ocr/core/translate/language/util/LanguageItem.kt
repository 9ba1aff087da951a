package ocr.core.translate.language.util

/**
 * One entry of a language wheel; equal tags and names make equal items.
 */
data class LanguageItem(val languageTag: String, val displayName: String)
