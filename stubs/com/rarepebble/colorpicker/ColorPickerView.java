/*
 * Stand-in for com.rarepebble.colorpicker's ColorPickerView, which is not served here: a swatch of the
 * colour over one slider each for alpha, red, green and blue. Each change that the user makes reaches
 * the observers of its ObservableColor; a colour set by code does not. With alpha hidden, colours
 * stay opaque.
 */
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Holds the colour as four RGB and alpha sliders, and setColor here only sets the current colour,
 * unlike the library, whose setColor also sets the original colour. A colour set by code leaves
 * the observers untold, and with alpha hidden the colour is made opaque.
 */
public class ColorPickerView extends LinearLayout implements SeekBar.OnSeekBarChangeListener {
    private static final String[] CHANNELS = {"Alpha", "Red", "Green", "Blue"};

    private final ObservableColor observableColor = new ObservableColor();
    private final View swatch;
    private final TextView alphaLabel;
    private final SeekBar[] bars = new SeekBar[CHANNELS.length];
    private boolean alphaShown = true;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        swatch = new View(context);
        addView(swatch, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (32 * getResources().getDisplayMetrics().density)));
        for (int i = 0; i < CHANNELS.length; i++) {
            TextView label = new TextView(context);
            label.setText(CHANNELS[i]);
            addView(label);
            bars[i] = new SeekBar(context);
            bars[i].setMax(255);
            bars[i].setOnSeekBarChangeListener(this);
            addView(bars[i]);
        }
        // the alpha label follows the swatch
        alphaLabel = (TextView) getChildAt(1);
        setColor(Color.BLACK);
    }

    public ObservableColor getObservableColor() {
        return observableColor;
    }

    public void showAlpha(boolean showAlpha) {
        alphaShown = showAlpha;
        int visibility = showAlpha ? VISIBLE : GONE;
        alphaLabel.setVisibility(visibility);
        bars[0].setVisibility(visibility);
        setColor(observableColor.getColor());
    }

    public void setColor(int color) {
        setCurrentColor(color);
    }

    public void setCurrentColor(int color) {
        bars[0].setProgress(Color.alpha(color));
        bars[1].setProgress(Color.red(color));
        bars[2].setProgress(Color.green(color));
        bars[3].setProgress(Color.blue(color));
        showColor(false);
    }

    private void showColor(boolean fromUser) {
        int alpha = alphaShown ? bars[0].getProgress() : 255;
        int color = Color.argb(alpha, bars[1].getProgress(), bars[2].getProgress(), bars[3].getProgress());
        swatch.setBackgroundColor(color);
        observableColor.setColor(color, fromUser);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            showColor(true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
