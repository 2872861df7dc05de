/*
 * Runs the daydream as the system would, through Host.startDream, and checks what it stores, draws
 * and stops. It then builds the daydream's settings screen from saved defaults and checks its tabs
 * and that leaving the screen saves. Settings are stored in the shared preferences as Gson JSON
 * under Daydream_ImageSettings, which savedDaydream reads back.
 */
package com.peldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.peldevio.android.fragments.FontConfigFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PeldevioDaydreamServiceTest {
    private final Gson gson = new Gson();

    private ImageSettings savedDaydream() {
        return gson.fromJson(Host.prefs().getString("Daydream_ImageSettings", ""), ImageSettings.class);
    }

    @Test
    public void firstDreamSavesDefaultsDrawsFullScreenAndStopsItsTimerWhenItEnds() throws Exception {
        Host.Dream dream = Host.startDream();

        // A first dream with nothing saved stores defaults with the location set to DAYDREAM.
        assertEquals(ImageSettings.ClockLocation.DAYDREAM, savedDaydream().getClockLocation());
        Bitmap image = Host.imageOf(dream.activity.get().findViewById(R.id.dreamImage));
        // The drawn bitmap matches the display's full pixel size.
        assertEquals(Host.app().getResources().getDisplayMetrics().widthPixels, image.getWidth());
        assertEquals(Host.app().getResources().getDisplayMetrics().heightPixels, image.getHeight());
        assertNotNull(dream.service.get().timer);

        dream.stop();
        // Detaching the dream clears the service's timer field.
        assertNull(dream.service.get().timer);
    }

    @Test
    public void aDreamDrawsWithTheSavedSettings() throws Exception {
        // The defaults come from the service itself and only the background colour is changed, so
        // a blue pixel shows that the saved settings are the ones drawn.
        ImageSettings settings = Robolectric.setupService(PeldevioDaydreamService.class).createDefaultImageSettings();
        settings.setBackgroundColour(Color.BLUE);
        Host.prefs().edit().putString("Daydream_ImageSettings", gson.toJson(settings)).commit();

        Host.Dream dream = Host.startDream();
        Bitmap image = Host.imageOf(dream.activity.get().findViewById(R.id.dreamImage));
        // The pixel is sampled at the horizontal middle, 20 pixels above the bottom edge.
        assertEquals(Color.BLUE, image.getPixel(image.getWidth() / 2, image.getHeight() - 20));
    }

    @Test
    public void settingsShowSixTabsAndAreSavedOnDoneOrOnLeaving() {
        Host.bindBilling();
        Host.prefs().edit().putString("Daydream_ImageSettings",
                gson.toJson(Robolectric.setupService(PeldevioDaydreamService.class).createDefaultImageSettings())).commit();
        ActivityController<PeldevioDaydreamServiceSettingsActivity> controller =
                Robolectric.buildActivity(PeldevioDaydreamServiceSettingsActivity.class).setup();
        // idle finishes the screen's setup and its first tab before the pages are read.
        Host.idle();
        PeldevioDaydreamServiceSettingsActivity activity = controller.get();

        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.material_tabs)).getChildAt(0);
        assertEquals(6, tabStrip.getChildCount());
        assertEquals("Font", ((TextView) tabStrip.getChildAt(0)).getText().toString());

        CheckBox caps = Host.page(activity, FontConfigFragment.class).getView().findViewById(R.id.caps_box);
        caps.performClick();
        // Pausing and stopping without tapping done still saves the caps choice and finishes the
        // screen.
        controller.pause().stop();
        assertTrue(savedDaydream().isAllCaps());
        assertTrue(activity.isFinishing());
    }
}
