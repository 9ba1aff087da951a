/*
 * Passes a click on to the normal check box handling only when Analytics.isFastClick returns false
 * for this view; otherwise the click is dropped.
 */
package com.cylerex.translate.base.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import ocr.core.translate.language.util.Analytics

class AntiShakeCheckBox @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatCheckBox(context, attributes, defStyleAttr) {

    override fun performClick(): Boolean {
        // Swallow clicks that follow the previous one too quickly
        return if (Analytics.isFastClick(this)) {
            // Reporting true marks the click as handled, but because super is skipped the box
            // neither toggles nor notifies its click listener.
            true
        } else {
            super.performClick()
        }
    }
}
