/*
 * Holds one widget's rendering options: font, text size, style and colours, alignment, border,
 * padding and size. The widget provider stores it as Gson JSON under the key widgetId +
 * "_ImageSettings" and reads it back on every update and resize. Because Gson matches field names
 * by default, renaming a field loses the value already saved for it. The setters do no checking;
 * values that were never set stay as Java defaults (0, false, null).
 */
package com.peldevio.android;

import android.graphics.Paint;

import java.util.Locale;

/**
 * Settings that hold decode settings for the image - used for saving
 */
public class ImageSettings {

    private String fontPath;

    /**
     * Size of text
     */
    private int textSize;
    /**
     * Text style, bold, normal etc.
     */
    private int textStyle;

    private Paint.Align horizontalAlignment;
    /**
     * Text color
     */
    private int textColour;
    /**
     * Whether to render all caps
     */
    private boolean allCaps;

    private VerticalAlignment verticalAlignment;

    public enum VerticalAlignment {
        TOP, MIDDLE, BOTTOM,
    }

    private ClockLocation clockLocation;

    /**
     * an enum describing where the widget will be shown
     */
    public enum ClockLocation {
        WIDGET, LOCKSCREEN, DAYDREAM, WEAR_WATCH,
    }

    private BorderStyle borderStyle;

    public enum BorderStyle {
        RECTANGLE, RECTANGLE_ROUNDED, CIRCULAR, CIRCULAR_CHIN,
    }

    /**
     * Padding on each side of the image. The provider subtracts twice each value from the widget
     * size to get the bounding area; for example, height 200 with innerPaddingY 10 gives
     * boundingHeight 180.
     */
    private int innerPaddingY;
    private int innerPaddingX;

    /**
     * Background colour to use
     */
    private int backgroundColour;

    /**
     * Colour to outline with
     */
    private int outlineColour;

    /**
     * Radius that the widget type will use to render itself
     */
    private int roundedRadius;

    /**
     * Desired width of image to render in pixels
     */
    private int width;
    /**
     * Desired height of image to render in pixels
     */
    private int height;

    /**
     * how big to make the outline around the text ie thickness
     */
    private int outlineSize;

    /**
     * Area left for the text after padding. It is recomputed and saved only when the widget's size
     * options change.
     */
    private int boundingHeight;
    private int boundingWidth;

    private boolean oneLine;
    /**
     * When true, the provider overwrites languageLocale with Locale.getDefault() on every update,
     * so the widget follows the device language and the stored locale is ignored.
     */
    private boolean languageIsDefault;

    public boolean isLanguageIsDefault() {
        return languageIsDefault;
    }

    public void setLanguageIsDefault(boolean languageIsDefault) {
        this.languageIsDefault = languageIsDefault;
    }

    /**
     * Passed to TextClockStringBuilder.getOrCalcWidestString when the widget is drawn.
     */
    private Locale languageLocale;

    public Locale getLanguageLocale() {
        return languageLocale;
    }

    public void setLanguageLocale(Locale languageLocale) {
        this.languageLocale = languageLocale;
    }

    public int getOutlineColour() {
        return outlineColour;
    }

    public void setOutlineColour(int outlineColour) {
        this.outlineColour = outlineColour;
    }

    public boolean isAllCaps() {
        return allCaps;
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public int getTextColour() {
        return textColour;
    }

    public void setTextColour(int textColour) {
        this.textColour = textColour;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(int textStyle) {
        this.textStyle = textStyle;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    /**
     * Width in pixels. Before drawing, the provider replaces a value of 0 or less with 600.
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Height in pixels. Before drawing, the provider replaces a value of 0 or less with 200.
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getOutlineSize() {
        return outlineSize;
    }

    public void setOutlineSize(int outlineSize) {
        this.outlineSize = outlineSize;
    }

    public int getBackgroundColour() {
        return backgroundColour;
    }

    public void setBackgroundColour(int backgroundColour) {
        this.backgroundColour = backgroundColour;
    }

    public BorderStyle getBorderStyle() {
        return borderStyle;
    }

    public void setBorderStyle(BorderStyle borderStyle) {
        this.borderStyle = borderStyle;
    }

    public int getRoundedRadius() {
        return roundedRadius;
    }

    public void setRoundedRadius(int roundedRadius) {
        this.roundedRadius = roundedRadius;
    }

    public boolean isOneLine() {
        return oneLine;
    }

    public void setOneLine(boolean oneLine) {
        this.oneLine = oneLine;
    }

    public int getBoundingWidth() {
        return boundingWidth;
    }

    public void setBoundingWidth(int boundingWidth) {
        this.boundingWidth = boundingWidth;
    }

    public int getBoundingHeight() {
        return boundingHeight;
    }

    public void setBoundingHeight(int boundingHeight) {
        this.boundingHeight = boundingHeight;
    }

    public int getInnerPaddingX() {
        return innerPaddingX;
    }

    public void setInnerPaddingX(int innerPaddingX) {
        this.innerPaddingX = innerPaddingX;
    }

    public int getInnerPaddingY() {
        return innerPaddingY;
    }

    public void setInnerPaddingY(int innerPaddingY) {
        this.innerPaddingY = innerPaddingY;
    }

    public ClockLocation getClockLocation() {
        return clockLocation;
    }

    public void setClockLocation(ClockLocation clockLocation) {
        this.clockLocation = clockLocation;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public Paint.Align getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(Paint.Align horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }
}
