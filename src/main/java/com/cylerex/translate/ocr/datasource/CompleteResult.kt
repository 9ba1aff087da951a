/*
 * Bundles the source and target languages with optional OCR, translation and rendered-image
 * results so they can travel through a Parcel. writeToParcel and CREATOR must keep the same field
 * order: two strings, a presence flag and the OCR payload, the translation as a generic value,
 * then a flag and the bitmap.
 */
package com.cylerex.translate.ocr.datasource

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.Keep

import com.cylerex.translate.network.TransResponse
import com.cylerex.translate.ocr.result.VisionRecognizeResult

@Keep
data class CompleteResult(
    var sourceLanguage: String,
    var targetLanguage: String,
    //ocr识别的结果
    var ocrResult: VisionRecognizeResult? = null,
    // 翻译的结果
    var transResponse: TransResponse? = null,
    // 渲染好的翻译图
    var renderResult: Bitmap? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sourceLanguage)
        parcel.writeString(targetLanguage)
        // Writes 0 for null, or 1 followed by the result's own parcel data; createFromParcel reads
        // this flag to decide whether to call VisionRecognizeResult.CREATOR.
        ocrResult.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            }
        }
        // writeValue records the value's type itself, so null needs no separate flag, unlike the
        // other two optional fields.
        parcel.writeValue(transResponse)
        renderResult.let {
            if (it == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                it.writeToParcel(parcel, 0)
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CompleteResult> = object : Parcelable.Creator<CompleteResult> {
            override fun createFromParcel(parcel: Parcel): CompleteResult {
                // Reads fields back in write order; the !! turns a null string into a
                // NullPointerException.
                val sourceLanguage = parcel.readString()!!
                val targetLanguage = parcel.readString()!!
                val ocrResult = if (parcel.readInt() == 0) {
                    null
                } else {
                    VisionRecognizeResult.CREATOR.createFromParcel(parcel)
                }

                val transResponse =  parcel.readValue(TransResponse::class.java.classLoader) as TransResponse?
                val renderResult = if (parcel.readInt() == 0) {
                    null
                } else {
                    Bitmap.CREATOR.createFromParcel(parcel)
                }
                return CompleteResult(sourceLanguage, targetLanguage, ocrResult, transResponse, renderResult)
            }

            override fun newArray(size: Int): Array<CompleteResult?> {
                return arrayOfNulls(size)
            }
        }
    }
}
