/*
 * Renders one or more lines of clock text into an ARGB_4444 bitmap, sizing the font so the widest
 * expected string fits the image or an inner bounding box. Each entry point first loads settings
 * and dimensions. setup then builds the fill, outline and background paints and computes the text
 * size, and only after that does buildImage(String) draw the background and each line. Paints,
 * text size and dimensions are instance state shared across calls, so the last settings passed in
 * also apply to later buildImage(String) calls. Two static helpers estimate the perceived
 * brightness of an RGB colour.
 */
package com.peldevio.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.Log;

import com.google.gson.Gson;

public class TextClockImageBuilder {

    /**
     * Line pitch as a multiple of textSize: line n's baseline sits n * 1.1 * textSize below the
     * first line's baseline.
     */
    private final float verticalSpacing = 1.1f;
    private final float vertSpacingRatio = 0.1f;
    private Paint fill, outline, tempLine;
    private ImageSettings imageSettings;
    private String widestString;
    private Paint background;
    private float textSize;
    private int height;
    private int width;
    private int boundingHeight;
    private int boundingWidth;
    private final int numOfLines = 3;
    private Gson gson;


    public TextClockImageBuilder(ImageSettings settings, String widestString) {
        this.gson = new Gson();
        this.imageSettings = settings;
        this.widestString = widestString;
        // Dimensions must be loaded before setup, because the font size is computed from width,
        // height and the bounding box.
        getDimentionsFromImageSettings();
        setup();


    }

    private void setup() {

        // fill is built first because the outline and debug box paints copy it. The outline is
        // temporarily set to size 5000 while measuring, so the final size is applied to both
        // paints afterwards.
        fill = setupFill();
        outline = setupOutline();
        textSize = getMaxFontSize();
        tempLine = setupTempBox();
        fill.setTextSize(textSize);
        outline.setTextSize(textSize);
        background = setupBackground();
    }

    public Bitmap buildImage(ImageSettings settings, String displayText, String widestString, int height, int width, int boundingHeight, int boundingWidth) {
        this.imageSettings = settings;
        this.widestString = widestString;
        this.height = height;
        this.width = width;
        this.boundingHeight = boundingHeight;
        this.boundingWidth = boundingWidth;
        setup();
        return buildImage(displayText);
    }

    public Bitmap buildImage(ImageSettings settings, String displayText, String widestString) {
        this.imageSettings = settings;
        this.widestString = widestString;
        getDimentionsFromImageSettings();
        setup();
        return buildImage(displayText);

    }

    public Bitmap buildImage(String displayText) {

        // Splits on newlines; empty lines are not drawn but still advance spacing, so each one
        // leaves a blank line.
        String[] lines = displayText.split("\\n");

        Bitmap myBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas myCanvas = new Canvas(myBitmap);
        float originX = 0f;
        float originY = 0f;

        // with no bounding box, the text is placed in the whole image, as it is sized
        boolean bounded = boundingHeight != 0 && boundingWidth != 0;
        // Inner padding offsets the origin only when a bounding box exists and both paddings are
        // zero or more; negative values skip it.
        if (bounded && imageSettings.getInnerPaddingX() > -1 && imageSettings.getInnerPaddingY() > -1) {
            originX = imageSettings.getInnerPaddingX();
            originY = imageSettings.getInnerPaddingY();
        }

        int alignWidth = bounded ? boundingWidth : width;
        int alignHeight = bounded ? boundingHeight : height;

        // The paint's text alignment matches this setting (see setupFill), so originX is the
        // anchor point. CENTER adds half the width, so padding 10 and width 300 give 160. RIGHT
        // measures the padding in from the right edge, giving 290. LEFT keeps the padding.
        if (imageSettings.getHorizontalAlignment() != null) {
            switch (imageSettings.getHorizontalAlignment()) {
                case CENTER:
                    originX = originX + (alignWidth / 2);
                    break;
                case RIGHT:
                    originX = alignWidth - originX;
                    break;
            }
        }
        Paint.FontMetrics fontMetrics = this.outline.getFontMetrics();

        if (imageSettings.getVerticalAlignment() != null) {
            switch (imageSettings.getVerticalAlignment()) {
                case MIDDLE:
                    // Worked example: alignHeight 200, no padding, a line height (bottom - top) of
                    // 40 and textSize 32 give 100 - (50 + 3.2) = 46.8 as the top of the first
                    // line.
                    originY = (alignHeight / 2f) + originY - (((fontMetrics.bottom - fontMetrics.top) * 1.25f) + ((textSize * (verticalSpacing - 1f))));
                    break;
                case BOTTOM:
                    // With the same numbers, BOTTOM gives 200 - (100 + 6.4) = 93.6.
                    originY = originY + alignHeight - (((fontMetrics.bottom - fontMetrics.top) * 2.5f) + ((textSize * (verticalSpacing - 1f)) * 2.0f));
                    break;
            }

        }
        Log.d("Peldevio", "Drawing image with origin x:" + originX + ", and origin y:" + originY);
        RectF rect = new RectF(0f, 0f, width, height);

        // The background covers the whole bitmap, not the bounding box. With any other border
        // style nothing is drawn behind the text, and the new bitmap stays transparent.
        if (imageSettings.getBorderStyle().equals(ImageSettings.BorderStyle.RECTANGLE)) {
            myCanvas.drawRect(rect, background);
        }
        if (imageSettings.getBorderStyle().equals(ImageSettings.BorderStyle.RECTANGLE_ROUNDED)) {
            myCanvas.drawRoundRect(rect, imageSettings.getRoundedRadius(), imageSettings.getRoundedRadius(), background);
        }

        float spacing = 0;


        for (String line : lines) {
            if (line.length()>0) {
                // Subtracting the negative top metric moves the baseline down so glyph tops start
                // at originY; each following line adds another 1.1 * textSize.
                float startingPointY = originY - (fontMetrics.top) + (textSize * spacing);

                Log.d("Peldevio", "Drawing text line at x:" + originX + ", and y: " + startingPointY + ", text size is: " + textSize + ", fontMetrics are :" + gson.toJson(fontMetrics));
                // The stroke is drawn before the fill so the fill covers the inner half of the
                // outline.
                myCanvas.drawText(line, originX, startingPointY, outline);
                myCanvas.drawText(line, originX, startingPointY, fill);
            }
            spacing = spacing + verticalSpacing;
        }

        return myBitmap;
    }


    private float getMaxFontSize() {
        String testString = widestString;

        if (imageSettings.isAllCaps()) {
            testString = widestString.toUpperCase(imageSettings.getLanguageLocale());
        }

        return calcFontSize(testString);

    }

    private float calcFontSize(String testString) {

        Rect readBounds = new Rect();
        // Measures at a large size so integer text bounds stay precise, then scales linearly. For
        // example, width 400 over a measured width of 20000 gives scaleX 0.02, and height 300 over
        // a line height of 5800, divided by 3.2, gives about 0.0162. The smaller factor times 5000
        // yields about 80.8.
        final float testSize = 5000;
        outline.setTextSize(testSize);
        outline.getTextBounds(testString, 0, testString.length(), readBounds);
        Log.d("Peldevio", "Outline is : text size " + outline.getTextSize() + ", stroke width " + outline.getStrokeWidth());
        float scaleX;
        float scaleY;
        Paint.FontMetrics fontMetrics = outline.getFontMetrics();

        if (boundingHeight != 0 && boundingWidth != 0) {
            scaleX = boundingWidth / ((float) readBounds.width());
            scaleY = ((boundingHeight) / (fontMetrics.bottom - fontMetrics.top)) / 3.2f;
        } else {
            scaleX = (width / ((float) readBounds.width()));
            scaleY = ((height) / (fontMetrics.bottom - fontMetrics.top)) / 3.2f;
        }

        float scale;
        if (scaleX > scaleY) {
            scale = testSize * scaleY;
        } else {
            scale = testSize * scaleX;
        }
        return scale;

    }





    private Paint setupFill() {
        Paint fill = new Paint();
        fill.setAntiAlias(true);
        fill.setSubpixelText(true);
        fill.setStyle(Paint.Style.FILL);
        fill.setColor(imageSettings.getTextColour());
        fill.setTypeface(getTypeface());

        // Text alignment follows the horizontal alignment setting, which buildImage relies on when
        // it places originX.
        if (imageSettings.getHorizontalAlignment() != null) {
            fill.setTextAlign(imageSettings.getHorizontalAlignment());
        } else {
            fill.setTextAlign(Paint.Align.LEFT);
        }


        return fill;
    }

    private Paint setupOutline() {
        Paint outline = new Paint();
        outline.set(fill);

        // A negative outline size falls back to a 2-pixel stroke.
        if (imageSettings.getOutlineSize() > -1) {
            outline.setStrokeWidth(imageSettings.getOutlineSize());
        } else {
            outline.setStrokeWidth(2f);
        }

        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(imageSettings.getOutlineColour());
        return outline;
    }

    private Paint setupTempBox() {
        Paint outline = new Paint();
        outline.set(fill);
        outline.setStrokeWidth(1f);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.CYAN);
        return outline;
    }

    private Paint setupBackground() {
        Paint background = new Paint();
        background.setAntiAlias(true);
        background.setColor(imageSettings.getBackgroundColour());
        background.setStyle(Paint.Style.FILL);

        return background;
    }


    /**
     * Example: white (255,255,255) gives 255 and is bright, while pure blue (0,0,255) gives about
     * 66 and is not.
     */
    public static boolean isRGBBright(int r, int g, int b) {

        int brightness = rgbToPerceivedBrightness(r, g, b);
        return brightness > 120;
    }

    /**
     * Weighted root of the squared channels; the cast truncates toward zero, and black gives 0.
     */
    public static int rgbToPerceivedBrightness(int r, int g, int b) {
        return (int) Math.sqrt(
                r * r * .241 +
                        g * g * .691 +
                        b * b * .068);
    }

    public Typeface getTypeface() {
        Typeface typeface;
        String fontPath = imageSettings.getFontPath();
        // An empty font path selects the default typeface; otherwise the font is loaded from that
        // file path.
        if (fontPath.length() > 0) {
            typeface = Typeface.createFromFile(fontPath);
        } else {
            typeface = Typeface.DEFAULT;
        }
        return typeface;
    }

    /**
     * A bounding width or height of 0 turns off the bounding box in both font sizing and layout.
     */
    public void getDimentionsFromImageSettings() {
        height = imageSettings.getHeight();
        width = imageSettings.getWidth();
        boundingHeight = imageSettings.getBoundingHeight();
        boundingWidth = imageSettings.getBoundingWidth();
    }


}
