package com.peldevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Calendar;
import java.util.Locale;

/**
 * The start: runs the app in its host, Robolectric, playing the launcher's, the system's and the Play
 * Store's part. It places a widget, configures it, delivers its clock tick, runs the daydream and opens
 * the daydream's settings, and saves what the widget, the daydream and the widget's settings screen
 * show as PNG files under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Host.bindBilling();

        // The launcher places a widget and opens its settings screen
        int widgetId = Host.placeWidget();
        ActivityController<WidgetConfigActivity> config = Host.configureWidget(widgetId);
        Bitmap settingsScreen = Host.draw(config.get().getWindow().getDecorView());
        shadowOf(config.get()).clickMenuItem(R.id.doneButton);
        Host.idle();

        // The clock tick draws the widget
        Host.clockTick();
        Bitmap widget = Host.widgetImage(widgetId);

        ImageSettings settings = new com.google.gson.Gson().fromJson(
                Host.prefs().getString(widgetId + "_ImageSettings", ""), ImageSettings.class);
        settings.setLanguageLocale(Locale.getDefault());
        String fuzzyTime = new TextClockStringBuilder(Host.app(), settings).dateToFuzzyTextTime(Calendar.getInstance());

        // The system runs the daydream, then opens its settings
        Host.Dream dream = Host.startDream();
        Bitmap daydream = Host.imageOf(dream.activity.get().findViewById(R.id.dreamImage));
        dream.stop();
        Robolectric.buildActivity(PeldevioDaydreamServiceSettingsActivity.class).setup();
        Host.idle();

        System.out.println("Widget " + widgetId + " shows: " + fuzzyTime.replace('\n', ' ').trim());
        System.out.println("Widget:          " + Host.savePng(widget, "widget.png"));
        System.out.println("Daydream:        " + Host.savePng(daydream, "daydream.png"));
        System.out.println("Widget settings: " + Host.savePng(settingsScreen, "widget-settings.png"));
    }
}
