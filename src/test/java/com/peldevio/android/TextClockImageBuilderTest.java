/*
 * Renders clock text with TextClockImageBuilder under native graphics and checks the resulting
 * pixels. settings builds a 400 by 200 image with a 390 by 200 bounding box and white text with a
 * red outline on blue. draw renders it with WIDEST as the widest line, and ink finds the box of
 * pixels with a bright red channel and counts the outline's. The tests compare those boxes with
 * the bounds for size, alignment and border shape.
 */
package com.peldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextClockImageBuilderTest {
    /**
     * Passed to every builder as the widest line among the clock's texts; it is also the string
     * the English clock is expected to give as its widest.
     */
    private static final String WIDEST = "twenty five past";

    private static ImageSettings settings(Paint.Align horizontal, ImageSettings.VerticalAlignment vertical,
                                          ImageSettings.BorderStyle border) {
        ImageSettings settings = new ImageSettings();
        settings.setWidth(400);
        settings.setHeight(200);
        settings.setBoundingWidth(390);
        settings.setBoundingHeight(200);
        settings.setInnerPaddingX(5);
        settings.setFontPath("");
        settings.setTextColour(Color.WHITE);
        settings.setOutlineColour(Color.RED);
        settings.setOutlineSize(4);
        settings.setBackgroundColour(Color.BLUE);
        settings.setRoundedRadius(40);
        settings.setBorderStyle(border);
        settings.setHorizontalAlignment(horizontal);
        settings.setVerticalAlignment(vertical);
        settings.setLanguageLocale(Locale.ENGLISH);
        return settings;
    }

    private static Bitmap draw(ImageSettings settings, String text) {
        return new TextClockImageBuilder(settings, WIDEST).buildImage(text);
    }

    /** Where the text's pixels lie; red counts the outline's. */
    private static Rect ink(Bitmap image, int[] red) {
        // Starts inverted, with left and top at the far edges and right and bottom at zero, so the
        // first union moves left and top onto that pixel; an image with no ink returns Rect(width,
        // height, 0, 0) unchanged.
        Rect ink = new Rect(image.getWidth(), image.getHeight(), 0, 0);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                int pixel = image.getPixel(x, y);
                // A red channel above 128 catches both white text (255,255,255) and the red
                // outline (255,0,0) but not the blue background, and a green channel below 64 then
                // singles out the outline. red is never reset, so its count adds up across calls.
                if (Color.red(pixel) > 128) {
                    ink.union(x, y);
                    if (Color.green(pixel) < 64) {
                        red[0]++;
                    }
                }
            }
        }
        return ink;
    }

    @Test
    public void textIsSizedToFitTheBoundsAndOutlined() {
        String text = "just after\n" + WIDEST + "\ntwelve";
        int[] red = {0};
        // Wide: three lines fill the height
        Rect wide = ink(draw(settings(Paint.Align.LEFT, ImageSettings.VerticalAlignment.TOP,
                ImageSettings.BorderStyle.RECTANGLE), text), red);
        // With three lines in a 200-high box, the ink must stay inside it, span more than 130
        // pixels of height and end left of 390.
        assertTrue(wide.toString(), wide.top >= 0 && wide.bottom < 200 && wide.height() > 130 && wide.right < 390);
        assertTrue(red[0] > 100);

        // Tall: the widest line fills the width
        ImageSettings tall = settings(Paint.Align.LEFT, ImageSettings.VerticalAlignment.TOP,
                ImageSettings.BorderStyle.RECTANGLE);
        // Doubling the height makes width the limit, so the widest line must run from near the
        // left padding to near the 390 bound.
        tall.setHeight(400);
        tall.setBoundingHeight(400);
        Rect narrow = ink(draw(tall, text), red);
        // The upper limit of 398 lets the ink pass the 390 bound by a few pixels.
        assertTrue(narrow.toString(), narrow.left <= 10 && narrow.right >= 380 && narrow.right <= 398);
    }

    @Test
    public void textIsAlignedWithinTheBounds() {
        ImageSettings.BorderStyle border = ImageSettings.BorderStyle.RECTANGLE;
        int[] red = {0};
        Rect left = ink(draw(settings(Paint.Align.LEFT, ImageSettings.VerticalAlignment.TOP, border), "one"), red);
        Rect centre = ink(draw(settings(Paint.Align.CENTER, ImageSettings.VerticalAlignment.MIDDLE, border), "one"), red);
        Rect right = ink(draw(settings(Paint.Align.RIGHT, ImageSettings.VerticalAlignment.BOTTOM, border), "one"), red);

        assertTrue(left.toString(), left.left <= 10);
        assertTrue(centre.toString(), Math.abs(centre.centerX() - 200) <= 5);
        assertTrue(right.toString(), right.right >= 380 && right.right <= 390);
        // Each case pairs a horizontal alignment with a vertical one, so the tops must fall lower
        // from TOP through MIDDLE to BOTTOM.
        assertTrue(left.top < centre.top && centre.top < right.top);

        // With no bounding box the image's own size places the text
        ImageSettings unbounded = settings(Paint.Align.RIGHT, ImageSettings.VerticalAlignment.MIDDLE, border);
        // Zero bounds make the whole 400-wide image the box: right-aligned ink must now reach 390
        // or more, and centred ink must sit within 5 pixels of x = 200.
        unbounded.setBoundingWidth(0);
        unbounded.setBoundingHeight(0);
        Rect whole = ink(draw(unbounded, "one"), red);
        assertTrue(whole.toString(), whole.right >= 390 && whole.top > 0);
        // The same settings object is changed and drawn again.
        unbounded.setHorizontalAlignment(Paint.Align.CENTER);
        assertTrue(Math.abs(ink(draw(unbounded, "one"), red).centerX() - 200) <= 5);
    }

    @Test
    public void theBorderStyleShapesTheBackground() {
        // Empty text leaves only the background to compare.
        Bitmap rectangle = draw(settings(Paint.Align.LEFT, ImageSettings.VerticalAlignment.TOP,
                ImageSettings.BorderStyle.RECTANGLE), "");
        Bitmap rounded = draw(settings(Paint.Align.LEFT, ImageSettings.VerticalAlignment.TOP,
                ImageSettings.BorderStyle.RECTANGLE_ROUNDED), "");
        Bitmap circular = draw(settings(Paint.Align.LEFT, ImageSettings.VerticalAlignment.TOP,
                ImageSettings.BorderStyle.CIRCULAR), "");

        assertEquals(Color.BLUE, rectangle.getPixel(0, 0));
        // With a 40-pixel radius the corner pixel must be fully transparent while the centre stays
        // blue; the circular style is expected to leave even the centre pixel transparent.
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.BLUE, rounded.getPixel(200, 100));
        assertEquals(0, Color.alpha(circular.getPixel(200, 100)));
    }
}
