/*
 * Parcelable list of points outlining one recognized OCR line.
 */
package com.cylerex.translate.ocr.result

import android.graphics.Point
import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Parcelize
@Keep
data class Line(
    var linePoint: List<Point>
) : Parcelable
