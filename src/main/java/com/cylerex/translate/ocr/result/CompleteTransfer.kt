package com.cylerex.translate.ocr.result

import android.os.Binder
import com.cylerex.translate.ocr.datasource.CompleteResult

/**
 * Carries a result to another screen in the same process as a binder, so its bitmaps are not
 * copied into the transaction.
 */
class CompleteTransfer(val completeResult: CompleteResult?) : Binder()
