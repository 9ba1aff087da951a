/*
 * Parcelable OCR block holding the recognized text, its bounds, corner points and point lists for
 * each line.
 */
package com.cylerex.translate.ocr.result

import android.graphics.Point
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Parcelize
@Keep
data class Block(
    val text: String,
    val rect: SerializableRect,
    var blockCorners: List<Point>,
    var lines: List<Line>
) : Parcelable
