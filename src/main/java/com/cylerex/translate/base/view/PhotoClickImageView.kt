/*
 * Reports touches on an image to a RecordListener: every finger lift goes to onEventUp, and single
 * taps go through a GestureDetector to onRecordClick unless they come too soon after the previous
 * tap. The view is its own touch listener and feeds each event to the detector, whose
 * TapGestureListener shares the listener and view set by setOnRecordListener. That setter must run
 * before the first touch, because reading either lateinit property while it is unset throws.
 */
package com.cylerex.translate.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView

class PhotoClickImageView(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs),
    View.OnTouchListener {
    private val tapListener = TapGestureListener()
    private val gestureDetector = GestureDetector(context, tapListener)

    init {
        setOnTouchListener(this);
    }

    private lateinit var onRecordListener: RecordListener;

    fun setOnRecordListener(onRecordListener: RecordListener) {
        this.onRecordListener = onRecordListener;
        tapListener.mOnRecordListener = onRecordListener;
        tapListener.v = this;
    }


    interface RecordListener {
        fun onEventUp(view:View)
        fun onRecordClick(view: View)
    }

    private class TapGestureListener : GestureDetector.SimpleOnGestureListener() {
        lateinit var v: View;
        lateinit var mOnRecordListener: RecordListener;
        private var lastTapTime = 0L;
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            e?.let {
                if (it.action == MotionEvent.ACTION_UP) {
                    // The first tap only records its down time and still falls through to
                    // onRecordClick.
                    if (lastTapTime == 0L) {
                        lastTapTime = it.downTime
                    } else {
                        // Ignore a tap that comes within a second of the previous one
                        if (it.downTime - lastTapTime < 1000) {
                            lastTapTime = it.downTime;
                            return@onSingleTapUp false
                        } else {
                            lastTapTime = it.downTime;
                        }
                    }
                }
            }
            mOnRecordListener.onRecordClick(v)
            return super.onSingleTapUp(e)
        }
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if(onRecordListener != null && event.action==MotionEvent.ACTION_UP){
            onRecordListener.onEventUp(v)
        }
        gestureDetector.onTouchEvent(event)
        // The touch is consumed, so the lift after a down reaches this listener too.
        return true
    }
}
