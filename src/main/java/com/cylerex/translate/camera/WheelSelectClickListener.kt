package com.cylerex.translate.camera

import android.view.View
import com.cylerex.translate.base.view.wheel.WheelView
import kotlin.jvm.internal.Ref
import ocr.core.translate.language.util.LanguageItem

/**
 * Moves each wheel to the language held in its Ref when clicked.
 */
internal class WheelSelectClickListener(
    private val sourceWheel: WheelView,
    private val sourceTagItem: Ref.ObjectRef<LanguageItem>,
    private val targetWheel: WheelView,
    private val targetTagItem: Ref.ObjectRef<LanguageItem>
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val sourceTag = sourceTagItem.element
        // Items are matched by language tag, so a matching entry is found even when it is not the same
        // object.
        val sourceIndex = sourceWheel.data.firstOrNull { it.languageTag == sourceTag.languageTag }?.let {
            sourceWheel.data.indexOf(it)
        }
        val targetTag = targetTagItem.element
        val targetIndex = targetWheel.data.firstOrNull { it.languageTag == targetTag.languageTag }?.let {
            targetWheel.data.indexOf(it)
        }
        // A tag missing from a wheel's data selects position 0.
        sourceWheel.setSelectedItemPosition(sourceIndex ?: 0)
        targetWheel.setSelectedItemPosition(targetIndex ?: 0)
    }
}
