/*
 * Stand-in for com.telnelor.colorpickerview's ColorPickerView, which is not served here: a row of
 * swatches, one for each colour of the array that android:entries names. A tap reports that colour's
 * index to the listener.
 */
package com.telnelor.colorpickerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.telnelor.colorpickerview.interfaces.ColorPickerViewListener;

/**
 * Reads the colours from the array that android:entries names and makes one swatch of equal width
 * for each. A tap before any listener is set does nothing.
 */
public class ColorPickerView extends LinearLayout {
    private ColorPickerViewListener listener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ColorPickerView);
        int[] colours = getResources().getIntArray(
                attributes.getResourceId(R.styleable.ColorPickerView_android_entries, 0));
        attributes.recycle();

        int size = (int) (40 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < colours.length; i++) {
            View swatch = new View(context);
            swatch.setBackgroundColor(colours[i]);
            final int index = i;
            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onColorPickerClick(index);
                    }
                }
            });
            LayoutParams params = new LayoutParams(0, size, 1);
            params.setMargins(2, 2, 2, 2);
            addView(swatch, params);
        }
    }

    public void setListener(ColorPickerViewListener listener) {
        this.listener = listener;
    }
}
