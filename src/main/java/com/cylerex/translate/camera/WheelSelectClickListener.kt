package com.cylerex.translate.camera

import android.view.View
import com.cylerex.translate.base.view.wheel.WheelView
import kotlin.jvm.internal.Ref
import app.translate.core.base.util.LanguageItem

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
        // Items are matched by code, so a matching entry is found even when it is not the same
        // object.
        val sourceIndex = sourceWheel.data.firstOrNull { it.code == sourceTag.code }?.let {
            sourceWheel.data.indexOf(it)
        }
        val targetTag = targetTagItem.element
        val targetIndex = targetWheel.data.firstOrNull { it.code == targetTag.code }?.let {
            targetWheel.data.indexOf(it)
        }
        // A code missing from a wheel's data selects position 0.
        sourceWheel.setSelectedItemPosition(sourceIndex ?: 0)
        targetWheel.setSelectedItemPosition(targetIndex ?: 0)
    }
}
