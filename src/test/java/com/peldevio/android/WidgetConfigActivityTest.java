/*
 * Exercises the widget configuration activity under Robolectric. It covers placing a widget and
 * finishing with Done, starting without a widget id, and reopening a saved widget from its tap
 * intent. It also follows how a theme tap reaches the preview, the stored settings and the tab
 * fragments. Settings are saved in shared preferences as Gson JSON under the widget id followed by
 * "_ImageSettings", and the tests read that back and edit it directly. The last test pins the
 * read-and-clear rule of the activity's control-update flags.
 */
package com.peldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldevio.android.fragments.FontConfigFragment;
import com.peldevio.android.fragments.LayoutConfigFragment;
import com.peldevio.android.fragments.TextAppearanceConfigFragment;
import com.peldevio.android.fragments.ThemeConfigFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetConfigActivityTest {
    /**
     * Reads and writes the saved ImageSettings JSON in the form the tests expect the activity to
     * store.
     */
    private final Gson gson = new Gson();

    @Before
    public void setUp() {
        Host.bindBilling();
    }

    private static Bitmap preview(Activity activity) {
        return Host.imageOf(activity.findViewById(R.id.previewImage));
    }

    @Test
    public void placingAWidgetShowsSevenTabsAndDoneSavesIt() {
        int widgetId = Host.placeWidget();
        WidgetConfigActivity activity = Host.configureWidget(widgetId).get();

        // The tab views sit in the first child of the material_tabs view; seven are expected, the
        // first titled Theme.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.material_tabs)).getChildAt(0);
        assertEquals(7, tabStrip.getChildCount());
        assertEquals("Theme", ((TextView) tabStrip.getChildAt(0)).getText().toString());
        assertNotNull(preview(activity));

        // Done must finish with RESULT_OK and the widget id, and it must save under keys that
        // start with the id; for id 5 these would be "5LayoutID" and "5_ImageSettings".
        assertTrue(shadowOf(activity).clickMenuItem(R.id.doneButton));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(widgetId, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertEquals(R.layout.widget2_picture, Host.prefs().getInt(widgetId + "LayoutID", -1));
        ImageSettings saved = gson.fromJson(Host.prefs().getString(widgetId + "_ImageSettings", ""), ImageSettings.class);
        assertEquals(Color.WHITE, saved.getTextColour());
    }

    @Test
    public void withoutAWidgetIdItFinishes() {
        // A configure intent without EXTRA_APPWIDGET_ID must end the activity at once with
        // RESULT_CANCELED.
        WidgetConfigActivity activity = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void reconfiguringOpensTheSavedSettingsAndDoneRedrawsTheWidget() {
        int widgetId = Host.placeWidget();
        // A first Done saves the default settings, which are then changed to red text directly in
        // preferences, so the reopened activity must read what is stored rather than the defaults.
        shadowOf(Host.configureWidget(widgetId).get()).clickMenuItem(R.id.doneButton);
        ImageSettings saved = gson.fromJson(Host.prefs().getString(widgetId + "_ImageSettings", ""), ImageSettings.class);
        saved.setTextColour(Color.RED);
        Host.prefs().edit().putString(widgetId + "_ImageSettings", gson.toJson(saved)).commit();

        // What the widget's tap starts
        Intent tap = new Intent(Host.app(), WidgetConfigActivity.class)
                .setAction(AppConstants.WIDGET_RECONFIG)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
                .setData(ContentUris.withAppendedId(Uri.EMPTY, widgetId));
        WidgetConfigActivity activity = Robolectric.buildActivity(WidgetConfigActivity.class, tap).setup().get();
        Host.idle();
        // Tab index 2 holds the text appearance page, which must show the stored red.
        TextAppearanceConfigFragment textTab = Host.openTab(activity, 2, TextAppearanceConfigFragment.class);
        assertEquals(Color.RED, textTab.getImageSettings().getTextColour());

        shadowOf(activity).clickMenuItem(R.id.doneButton);
        Host.idle();
        // Done on a reconfigure is expected to send WIDGET_FORCE_UPDATE as the first broadcast and
        // to leave an image on the widget.
        assertEquals(AppConstants.WIDGET_FORCE_UPDATE, shadowOf(Host.app()).getBroadcastIntents().get(0).getAction());
        assertNotNull(Host.widgetImage(widgetId));
    }

    @Test
    public void aTapOnAThemeRestylesThePreviewAndEveryTab() {
        WidgetConfigActivity activity = Host.configureWidget(Host.placeWidget()).get();
        Bitmap before = preview(activity);
        // From the font tab, the theme and text colour tabs on either side are open
        Host.openTab(activity, 1, FontConfigFragment.class);
        TextAppearanceConfigFragment textTab = Host.page(activity, TextAppearanceConfigFragment.class);

        // Set to RECTANGLE first, so the last assertion shows that the theme tap itself changed it
        // to RECTANGLE_ROUNDED.
        activity.loadImageSettings().setBorderStyle(ImageSettings.BorderStyle.RECTANGLE);
        Host.page(activity, ThemeConfigFragment.class).getView().findViewById(R.id.theme3Wrapper).performClick();
        Host.idle();

        // Theme 3 gives cyan text; the change must reach the settings and redraw the preview, and
        // it must update the already open text tab's settings and its colour picker.
        assertEquals(Color.CYAN, activity.loadImageSettings().getTextColour());
        assertFalse(before.sameAs(preview(activity)));
        assertEquals(Color.CYAN, textTab.getImageSettings().getTextColour());
        assertEquals(Color.CYAN, ((com.rarepebble.colorpicker.ColorPickerView) textTab.getView()
                .findViewById(R.id.textColourPickerView)).getObservableColor().getColor());
        assertEquals(ImageSettings.BorderStyle.RECTANGLE_ROUNDED, activity.loadImageSettings().getBorderStyle());
    }

    @Test
    public void aLayoutTabOpenedAgainAfterAThemeShowsTheTheme() {
        WidgetConfigActivity activity = Host.configureWidget(Host.placeWidget()).get();
        // The radius bar is set to 10 before switching away from the layout tab.
        SeekBar radius = Host.openTab(activity, 5, LayoutConfigFragment.class).getView().findViewById(R.id.cornerRadiusBar);
        radius.setProgress(10);
        Host.idle();

        // The layout tab closes, keeping its state, while the theme tab is open
        Host.openTab(activity, 0, ThemeConfigFragment.class).getView().findViewById(R.id.theme2Wrapper).performClick();
        Host.idle();
        radius = Host.openTab(activity, 5, LayoutConfigFragment.class).getView().findViewById(R.id.cornerRadiusBar);
        // Theme 2 sets a radius of 20, which must replace the 10 both in the settings and in the
        // bar of the reopened layout tab.
        assertEquals(20, activity.loadImageSettings().getRoundedRadius());
        assertEquals(20, radius.getProgress());
    }

    @Test
    public void controlFlagsAreReadAndClearedButTheLayoutFlagStays() {
        WidgetConfigActivity activity = Host.configureWidget(Host.placeWidget()).get();
        // Raises every control-update flag at once.
        activity.forceControlUpdate();

        // Reading any of these four flags clears it: each is true on the first call and false on
        // the second.
        assertTrue(activity.controlsNeedUpdatingBackground());
        assertTrue(activity.controlsNeedUpdatingText());
        assertTrue(activity.controlsNeedUpdatingOutline());
        assertTrue(activity.controlsNeedUpdatingFont());
        assertFalse(activity.controlsNeedUpdatingBackground());
        assertFalse(activity.controlsNeedUpdatingText());
        assertFalse(activity.controlsNeedUpdatingOutline());
        assertFalse(activity.controlsNeedUpdatingFont());

        // The layout flag survives being read; only setControlsNeedUpdatingLayout(false) clears
        // it.
        assertTrue(activity.controlsNeedUpdatingLayout());
        assertTrue(activity.controlsNeedUpdatingLayout());
        activity.setControlsNeedUpdatingLayout(false);
        assertFalse(activity.controlsNeedUpdatingLayout());
    }
}
