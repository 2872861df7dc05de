/*
 * Declares a single callback that receives a clicked color as an int.
 */
package com.telnelor.colorpickerview.interfaces;

public interface ColorPickerViewListener {
    void onColorPickerClick(int color);
}
