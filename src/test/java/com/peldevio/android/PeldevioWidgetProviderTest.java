/*
 * Drives the widget provider as the launcher, alarm manager and widget host would: clock ticks,
 * update, enable and disable broadcasts, resizes, deletion and restore. Each widget's settings are
 * stored in the shared preferences as Gson JSON under "<id>_ImageSettings", with its layout under
 * "<id>LayoutID". saveWidget writes both keys as if the widget had been configured, and saved
 * reads the settings back. Some tests call the provider's methods directly rather than through a
 * broadcast.
 */
package com.peldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeldevioWidgetProviderTest {
    private final Gson gson = new Gson();
    private final PeldevioWidgetProvider provider = new PeldevioWidgetProvider();

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * A rectangle-bordered widget using the default language, an empty font path and the given
     * size and inner padding; no other fields are set.
     */
    private void saveWidget(int widgetId, int width, int height, int paddingX, int paddingY) {
        ImageSettings settings = new ImageSettings();
        settings.setWidth(width);
        settings.setHeight(height);
        settings.setInnerPaddingX(paddingX);
        settings.setInnerPaddingY(paddingY);
        settings.setFontPath("");
        settings.setBorderStyle(ImageSettings.BorderStyle.RECTANGLE);
        settings.setLanguageIsDefault(true);
        Host.prefs().edit()
                .putString(widgetId + "_ImageSettings", gson.toJson(settings))
                .putInt(widgetId + "LayoutID", R.layout.widget2_picture)
                .commit();
    }

    private ImageSettings saved(int widgetId) {
        return gson.fromJson(Host.prefs().getString(widgetId + "_ImageSettings", ""), ImageSettings.class);
    }

    @Test
    public void clockTickDrawsEachConfiguredWidgetAndSchedulesTheNextMinute() throws Exception {
        int widgetId = Host.placeWidget();
        // A second widget is placed but never saved, and after the tick it shows no image.
        int unconfigured = Host.placeWidget();
        saveWidget(widgetId, 0, 0, 5, 0);

        Host.clockTick();

        Bitmap image = Host.widgetImage(widgetId);
        // Width and height were saved as 0, yet the drawn image is 600 by 200 pixels.
        assertEquals(600, image.getWidth());
        assertEquals(200, image.getHeight());
        assertEquals(null, Host.widgetImage(unconfigured));
        long next = alarms().peekNextScheduledAlarm().triggerAtTime;
        // The next tick is set to a whole minute no more than one minute ahead; at 125,000 ms past
        // the epoch that is 180,000.
        assertEquals(0, next % 60000);
        assertTrue(next > System.currentTimeMillis() && next <= System.currentTimeMillis() + 60000);

        // A tap reconfigures the widget
        shadowOf(AppWidgetManager.getInstance(Host.app())).getViewFor(widgetId).findViewById(R.id.imageView).performClick();
        // Tapping the image starts the config screen with the WIDGET_RECONFIG action and the
        // widget id as the last path segment of the intent's data.
        Intent started = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals(AppConstants.WIDGET_RECONFIG, started.getAction());
        assertEquals(String.valueOf(widgetId), started.getData().getLastPathSegment());
        assertEquals(WidgetConfigActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void updateAndEnableTickNowAndDisableCancels() {
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1}));
        // getNextScheduledAlarm removes the alarm it returns, so the update's immediate alarm, at
        // time 0, is gone before enable schedules its own, which peek only looks at; disable then
        // leaves no alarms.
        assertEquals(0, alarms().getNextScheduledAlarm().triggerAtTime);
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(0, alarms().peekNextScheduledAlarm().triggerAtTime);

        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    /** As the widget host: a broadcast to the provider. */
    private static void broadcast(Intent intent) {
        Host.app().sendBroadcast(intent.setClass(Host.app(), PeldevioWidgetProvider.class));
        Host.idle();
    }

    private static Bundle size(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, minWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, maxWidth);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, minHeight);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, maxHeight);
        return options;
    }

    @Test
    public void resizeStoresTheSizeThatTheOrientationPicks() {
        AppWidgetManager manager = AppWidgetManager.getInstance(Host.app());
        // Padding is 10 across and 4 down; each bounding size is the size less the padding on both
        // sides.
        saveWidget(7, 400, 200, 10, 4);

        // Portrait: the widest is the narrowest cell, the tallest the highest
        provider.onAppWidgetOptionsChanged(Host.app(), manager, 7, size(200, 300, 80, 120));
        ImageSettings portrait = saved(7);
        // Portrait takes the min width and the max height: 200 - 2 × 10 = 180 and 120 - 2 × 4 =
        // 112.
        assertEquals(200, portrait.getWidth());
        assertEquals(120, portrait.getHeight());
        assertEquals(180, portrait.getBoundingWidth());
        assertEquals(112, portrait.getBoundingHeight());

        RuntimeEnvironment.setQualifiers("+land");
        provider.onAppWidgetOptionsChanged(Host.app(), manager, 7, size(200, 300, 80, 120));
        ImageSettings landscape = saved(7);
        // Landscape takes the max width and the min height: 300 - 20 = 280 and 80 - 8 = 72.
        assertEquals(300, landscape.getWidth());
        assertEquals(80, landscape.getHeight());
        assertEquals(280, landscape.getBoundingWidth());
        assertEquals(72, landscape.getBoundingHeight());

        // A widget not configured yet has no settings to size
        provider.onAppWidgetOptionsChanged(Host.app(), manager, 8, size(200, 300, 80, 120));
        // Widget 8 was never saved, and a resize does not create settings for it.
        assertFalse(Host.prefs().contains("8_ImageSettings"));
    }

    @Test
    public void resizeKeepsDipsWhereThePixelsWouldOutgrowTheScreen() {
        RuntimeEnvironment.setQualifiers("xxhdpi");
        saveWidget(7, 400, 200, 0, 0);
        provider.onAppWidgetOptionsChanged(Host.app(), AppWidgetManager.getInstance(Host.app()), 7,
                size(2000, 2000, 100, 100));
        // At xxhdpi one dp is three pixels, so 2000 dp would be 6000 pixels, more than the screen;
        // both sides therefore stay in dp, 2000 and 100.
        assertEquals(2000, saved(7).getWidth());
        assertEquals(100, saved(7).getHeight());

        provider.onAppWidgetOptionsChanged(Host.app(), AppWidgetManager.getInstance(Host.app()), 7,
                size(100, 100, 50, 50));
        // 100 by 50 dp gives 300 by 150 pixels, which fit, so the pixel sizes are stored.
        assertEquals(300, saved(7).getWidth());
        assertEquals(150, saved(7).getHeight());
    }

    @Test
    public void deletingAWidgetDropsItsSettings() {
        saveWidget(3, 400, 200, 5, 0);
        saveWidget(4, 400, 200, 5, 0);
        // Deleting widget 3 removes both of its keys and leaves widget 4's settings.
        provider.onDeleted(Host.app(), new int[]{3});
        assertFalse(Host.prefs().contains("3_ImageSettings"));
        assertFalse(Host.prefs().contains("3LayoutID"));
        assertTrue(Host.prefs().contains("4_ImageSettings"));
    }

    /**
     * Calls onReceive directly with the old and new ids, paired by index.
     */
    private void restore(int[] oldIds, int[] newIds) {
        provider.onReceive(Host.app(), new Intent(AppWidgetManager.ACTION_APPWIDGET_RESTORED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS, oldIds)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, newIds));
    }

    @Test
    public void restoringMovesSettingsToTheNewIdsOnlyWhereTheyPairUp() {
        saveWidget(1, 111, 200, 5, 0);
        saveWidget(2, 222, 200, 5, 0);

        // With one new id for two old ones nothing moves: widget 1 keeps its settings and no
        // settings appear under 5.
        restore(new int[]{1, 2}, new int[]{5});
        assertTrue(Host.prefs().contains("1_ImageSettings"));
        assertFalse(Host.prefs().contains("5_ImageSettings"));

        restore(new int[]{1, 2}, new int[]{5, 6});
        // Equal lengths pair 1 with 5 and 2 with 6, moving both keys of each widget and removing
        // the old ones.
        assertEquals(111, saved(5).getWidth());
        assertEquals(222, saved(6).getWidth());
        assertEquals(R.layout.widget2_picture, Host.prefs().getInt("6LayoutID", -1));
        assertFalse(Host.prefs().contains("1_ImageSettings"));
        assertFalse(Host.prefs().contains("2LayoutID"));
        assertNotNull(Host.prefs().getString("5_ImageSettings", null));
    }
}
