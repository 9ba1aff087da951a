package com.cylerex.translate.network

import androidx.annotation.Keep
import java.io.Serializable

/**
 * The translation service's answer: one text per OCR block, in block order.
 */
@Keep
data class TransResponse(val result: TransResult?) : Serializable {

    /**
     * Keeps the field name Gson fills by name from being renamed by shrinking.
     */
    @Keep
    data class TransResult(val texts: List<String>?) : Serializable
}
