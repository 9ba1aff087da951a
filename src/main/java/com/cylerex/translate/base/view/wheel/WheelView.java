package com.cylerex.translate.base.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import ocr.core.translate.language.util.LanguageItem;

/**
 * A wheel of languages showing their display names. The listener hears of every move, whether
 * the user turns the wheel or setSelectedItem moves it.
 */
public class WheelView extends NumberPicker {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView picker, T data, int position);
    }

    private List<LanguageItem> data = new ArrayList<>();
    private OnItemSelectedListener<LanguageItem> onItemSelectedListener;
    private boolean vibratorEnable;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Keeps the picker's inner text field from taking focus, so names cannot be typed over.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // User scrolls arrive here with the new position; setValue calls do not.
        setOnValueChangedListener((picker, oldVal, newVal) -> onSelected(newVal));
    }

    public List<LanguageItem> getData() {
        return data;
    }

    public void setData(List<LanguageItem> data) {
        // The list is kept, not copied, so later changes to it shift what getItem and the listener
        // see.
        this.data = data;
        String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = data.get(i).getDisplayName();
        }
        // The old names must go before the range shrinks, and the new ones come after it grows.
        setDisplayedValues(null);
        setMinValue(0);
        // An empty list still leaves a 0..0 range: one position with no item behind it, where
        // data.get(0) throws.
        setMaxValue(Math.max(names.length - 1, 0));
        setDisplayedValues(names.length == 0 ? null : names);
        // Set last, after the range, so the first and last names stay hard stops.
        setWrapSelectorWheel(false);
    }

    public int getSelectedItemPosition() {
        return getValue();
    }

    public void setSelectedItemPosition(int position) {
        // Sends no notice; only user scrolls and setSelectedItem reach the listener.
        setValue(position);
    }

    public LanguageItem getItem(int position) {
        return data.get(position);
    }

    /**
     * Moves the wheel to the item and notifies the listener; an item not on the wheel is ignored.
     */
    public void setSelectedItem(LanguageItem item) {
        // indexOf goes by LanguageItem equality, so an equal copy with the same tag and name
        // matches.
        int position = data.indexOf(item);
        if (position >= 0) {
            setValue(position);
            // setValue does not fire the picker's listener, so the notice is sent here, even when
            // the position is unchanged.
            onSelected(position);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<LanguageItem> listener) {
        onItemSelectedListener = listener;
    }

    public void setVibratorEnable(boolean enable) {
        vibratorEnable = enable;
    }

    private void onSelected(int position) {
        if (vibratorEnable) {
            performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
        }
        if (onItemSelectedListener != null) {
            // position comes from the picker's range, which setData keeps within the list's
            // indices.
            onItemSelectedListener.onItemSelected(this, data.get(position), position);
        }
    }
}
