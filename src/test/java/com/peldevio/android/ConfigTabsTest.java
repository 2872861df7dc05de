/*
 * Opens the widget's settings screen under Robolectric and works each tab as a user would: tapping
 * presets, dragging sliders and picking spinner entries. It then checks the values the screen
 * reports through loadImageSettings and, for some tabs, that the preview image changed. Every test
 * starts from setUp's newly placed widget with billing bound. The font test writes files into the
 * device font folder and removes what it made, and the pro-lock test checks all seven tabs before
 * and after the purchase flag is stored.
 */
package com.peldevio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldevio.android.fragments.AdvancedConfigFragment;
import com.peldevio.android.fragments.BackgroundAppearanceConfigFragment;
import com.peldevio.android.fragments.FontConfigFragment;
import com.peldevio.android.fragments.LayoutConfigFragment;
import com.peldevio.android.fragments.TextAppearanceConfigFragment;
import com.peldevio.android.fragments.TextOutlineConfigFragment;
import com.peldevio.android.fragments.ThemeConfigFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfigTabsTest {
    private WidgetConfigActivity activity;

    @Before
    public void setUp() {
        Host.bindBilling();
        // Billing is bound before the screen is built, so any bind the screen makes while opening
        // is answered; configureWidget also idles, so the screen has settled when a test starts.
        activity = Host.configureWidget(Host.placeWidget()).get();
    }

    /**
     * The preview's current bitmap; tests take one before a change and compare it with sameAs
     * after, so a changed setting must redraw the preview.
     */
    private Bitmap preview() {
        return Host.imageOf(activity.findViewById(R.id.previewImage));
    }

    /** As the user: drags a slider. */
    private static void drag(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone reports the change as not from the user, so the listener is also
        // called with fromUser true, as a real drag would; idle then runs whatever the change
        // posts or starts in the background.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
        Host.idle();
    }

    /** A channel slider of the full colour picker: 0 alpha, 1 red, 2 green, 3 blue. */
    private static SeekBar channel(View fullPicker, int channel) {
        // The channel sliders sit at every second child from index 2: alpha is child 2, red 4,
        // green 6, blue 8.
        return (SeekBar) ((ViewGroup) fullPicker).getChildAt(2 + 2 * channel);
    }

    private static void pickPreset(View presetPicker, int index) {
        ((ViewGroup) presetPicker).getChildAt(index).performClick();
        // The tests compare preset index n with element n of the matching colour array.
        Host.idle();
    }

    private int[] colours(int array) {
        return activity.getResources().getIntArray(array);
    }

    @Test
    public void fontTabListsTheDeviceFontsByNameAndATapSetsTheClockFont() throws Exception {
        // As the system: the device's font folder, with a clock font and a file that is no font
        File fonts = new File("/data/fonts");
        // Records whether /data and /data/fonts already existed, so the finally block removes only
        // folders this test created.
        boolean madeData = !fonts.getParentFile().exists();
        boolean madeFonts = fonts.mkdirs();
        File[] files = {new File(fonts, "Serif-Bold.ttf"), new File(fonts, "Sans.ttf"),
                new File(fonts, "AndroidClock.ttf"), new File(fonts, "fonts.xml")};
        // Stays null if a step fails before the screen opens, so the finally block tears down only
        // a screen that was built.
        ActivityController<WidgetConfigActivity> screen = null;
        try {
            Files.copy(new File(FontFiles.DEJAVU + "DejaVuSerif-Bold.ttf").toPath(), files[0].toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.copy(new File(FontFiles.DEJAVU + "DejaVuSans.ttf").toPath(), files[1].toPath(), StandardCopyOption.REPLACE_EXISTING);
            // A valid one-table font with a Windows-platform full name, written under the clock
            // font's file name.
            Files.write(files[2].toPath(), FontFiles.nameOnlyFont(3, 4, "AndroidClock Regular"));
            Files.write(files[3].toPath(), "<familyset/>".getBytes());

            screen = Host.configureWidget(Host.placeWidget());
            activity = screen.get();
            FontConfigFragment fontTab = Host.openTab(activity, 1, FontConfigFragment.class);
            RecyclerView list = fontTab.getView().findViewById(R.id.fontSelectorList);
            // Only the two DejaVu fonts are listed; the AndroidClock file, though it has a
            // readable full name, and fonts.xml are left out.
            assertEquals(2, list.getAdapter().getItemCount());
            // Rows show the full names read from inside the files, not the file names, and DejaVu
            // Sans comes first even though Serif-Bold.ttf was written first.
            assertEquals("DejaVu Sans", ((TextView) list.getChildAt(0)).getText().toString());
            assertEquals("DejaVu Serif Bold", ((TextView) list.getChildAt(1)).getText().toString());

            Bitmap before = preview();
            list.getChildAt(1).performClick();
            // A tap stores the font's absolute path, not its name.
            assertEquals(files[0].getAbsolutePath(), activity.loadImageSettings().getFontPath());
            assertFalse(before.sameAs(preview()));

            fontTab.getView().findViewById(R.id.caps_box).performClick();
            assertTrue(activity.loadImageSettings().isAllCaps());
        } finally {
            // As the user: leaves the screen, whose clock timers would otherwise draw with the font after it goes
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            for (File file : files) {
                file.delete();
            }
            if (madeFonts) {
                fonts.delete();
            }
            if (madeData) {
                fonts.getParentFile().delete();
            }
        }
    }

    @Test
    public void textColourTabTakesPresetsByIndexAndTheFullPicker() {
        View tab = Host.openTab(activity, 2, TextAppearanceConfigFragment.class).getView();
        View fullPicker = tab.findViewById(R.id.textColourPickerView);

        // Preset 3 sets the text colour and also moves the full picker to the same colour.
        pickPreset(tab.findViewById(R.id.simpleTextColourPicker), 3);
        int preset = colours(R.array.backgroundColourOptionsList)[3];
        assertEquals(preset, activity.loadImageSettings().getTextColour());
        assertEquals(preset, ((com.rarepebble.colorpicker.ColorPickerView) fullPicker).getObservableColor().getColor());

        Bitmap before = preview();
        drag(channel(fullPicker, 3), 255);
        // Blue at 255 fills the colour's low byte and keeps alpha, red and green from the preset,
        // which gives preset | 0xFF.
        assertEquals(preset | 0xFF, activity.loadImageSettings().getTextColour());
        assertFalse(before.sameAs(preview()));
    }

    @Test
    public void backgroundTabTakesPresetsAndFullColoursWithAlphaOnlyForWidgets() throws Exception {
        View tab = Host.openTab(activity, 3, BackgroundAppearanceConfigFragment.class).getView();
        pickPreset(tab.findViewById(R.id.simpleBackgroundColourPicker), 7);
        assertEquals(colours(R.array.backgroundColourOptionsList)[7], activity.loadImageSettings().getBackgroundColour());

        View fullPicker = tab.findViewById(R.id.backgroundColourPickerView);
        drag(channel(fullPicker, 0), 0x40);
        // Channel 0 is alpha, and the test reads it back from the top byte of the stored colour.
        assertEquals(0x40, Color.alpha(activity.loadImageSettings().getBackgroundColour()));

        // The daydream's background has no alpha
        Host.prefs().edit().putString("Daydream_ImageSettings", new com.google.gson.Gson().toJson(
                Robolectric.setupService(PeldevioDaydreamService.class).createDefaultImageSettings())).commit();
        // The daydream's defaults are stored before its settings screen is built, as the daydream
        // tests also do; this screen keeps its own settings, read through daydream rather than
        // activity.
        PeldevioDaydreamServiceSettingsActivity daydream =
                Robolectric.buildActivity(PeldevioDaydreamServiceSettingsActivity.class).setup().get();
        Host.idle();
        // On the daydream screen the background tab is at position 1, while on the widget screen
        // it is at 3.
        View dreamPicker = Host.openTab(daydream, 1, BackgroundAppearanceConfigFragment.class).getView()
                .findViewById(R.id.backgroundColourPickerView);
        // The daydream picker hides its alpha slider.
        assertEquals(View.GONE, channel(dreamPicker, 0).getVisibility());
        drag(channel(dreamPicker, 1), 0x80);
        // Red at 0x80 gives 0xFF800000: alpha fully opaque, red 0x80, and green and blue at 0 as
        // the default background left them.
        assertEquals(0xFF800000, daydream.loadImageSettings().getBackgroundColour());
    }

    @Test
    public void outlineTabTakesPresetsColoursAndThickness() {
        View tab = Host.openTab(activity, 4, TextOutlineConfigFragment.class).getView();
        pickPreset(tab.findViewById(R.id.simpleOutlineColourPicker), 2);
        assertEquals(colours(R.array.outlineColourOptionsList)[2], activity.loadImageSettings().getOutlineColour());

        drag(channel(tab.findViewById(R.id.outlineColourPickerView), 2), 0xFF);
        assertEquals(0xFF, Color.green(activity.loadImageSettings().getOutlineColour()));

        drag(tab.findViewById(R.id.outlineThicknessBar), 7);
        assertEquals(7, activity.loadImageSettings().getOutlineSize());
        assertEquals("Outline thickness: 7", ((TextView) tab.findViewById(R.id.outlineThicknessBarLabel)).getText().toString());
    }

    @Test
    public void layoutTabSetsAlignmentAndACornerRadiusThatMovesPaddingAndBounds() {
        View tab = Host.openTab(activity, 5, LayoutConfigFragment.class).getView();
        ((Spinner) tab.findViewById(R.id.vertical_alignment_spinner)).setSelection(2);
        ((Spinner) tab.findViewById(R.id.horizontal_alignment_spinner)).setSelection(1);
        // idle lets the spinners' selection callbacks run before the settings are read.
        Host.idle();
        // settings is checked again after the drag without reloading, so those asserts hold only
        // if the tab changes this same object.
        ImageSettings settings = activity.loadImageSettings();
        assertEquals(ImageSettings.VerticalAlignment.BOTTOM, settings.getVerticalAlignment());
        assertEquals(Paint.Align.CENTER, settings.getHorizontalAlignment());

        drag(tab.findViewById(R.id.cornerRadiusBar), 10);
        assertEquals(10, settings.getRoundedRadius());
        // Radius 10 sets the inner padding to 7 across and 2 down, and each bound loses the
        // padding on both sides: width - 2 × 7 = width - 14 and height - 2 × 2 = height - 4.
        assertEquals(7, settings.getInnerPaddingX());
        assertEquals(2, settings.getInnerPaddingY());
        assertEquals(settings.getWidth() - 14, settings.getBoundingWidth());
        assertEquals(settings.getHeight() - 4, settings.getBoundingHeight());
        assertEquals("Corner radius: 10 dp", ((TextView) tab.findViewById(R.id.cornerRadiusBarLabel)).getText().toString());
    }

    @Test
    public void advancedTabPicksTheClockLanguageAndOpensThePurchaseDialog() {
        AdvancedConfigFragment advancedTab = Host.openTab(activity, 6, AdvancedConfigFragment.class);
        Spinner language = advancedTab.getView().findViewById(R.id.language_spinner);
        language.setSelection(2);
        Host.idle();
        // Entry 2 of the language spinner is German and clears the default flag; entry 0 sets the
        // flag back.
        assertEquals(new Locale("de"), activity.loadImageSettings().getLanguageLocale());
        assertFalse(activity.loadImageSettings().isLanguageIsDefault());

        language.setSelection(0);
        Host.idle();
        assertTrue(activity.loadImageSettings().isLanguageIsDefault());

        advancedTab.getView().findViewById(R.id.upgradeDetailsButton).performClick();
        Host.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("purchase pro") instanceof PurchaseDialog);
    }

    /**
     * Index-aligned with TABS and with the tab positions; each name prefixes the ids of that tab's
     * lock views, such as ThemeLockIcon or AdvancedProBlock.
     */
    private static final String[] TAB_NAMES = {"Theme", "Font", "TextColour", "BackgroundColour", "TextOutline", "Layout", "Advanced"};
    private static final Class<?>[] TABS = {ThemeConfigFragment.class, FontConfigFragment.class,
            TextAppearanceConfigFragment.class, BackgroundAppearanceConfigFragment.class,
            TextOutlineConfigFragment.class, LayoutConfigFragment.class, AdvancedConfigFragment.class};

    /**
     * Opens each tab in turn and requires the four lock views and the ad area to be visible
     * exactly when locked; while locked, the ad area must hold a single TextView reading "Ad".
     */
    private void assertProLock(boolean locked) {
        for (int i = 0; i < TABS.length; i++) {
            View tab = Host.openTab(activity, i, TABS[i].asSubclass(Fragment.class)).getView();
            for (String part : new String[]{"LockedText", "LockIcon", "UnlockButton", "ProBlock"}) {
                int id = activity.getResources().getIdentifier(TAB_NAMES[i] + part, "id", activity.getPackageName());
                assertEquals(TAB_NAMES[i] + part, locked, tab.findViewById(id).getVisibility() == View.VISIBLE);
            }
            ViewGroup ad = tab.findViewById(R.id.adView);
            assertEquals(locked, ad.getVisibility() == View.VISIBLE);
            assertEquals(locked, ad.getChildCount() == 1 && "Ad".equals(((TextView) ad.getChildAt(0)).getText().toString()));
        }
    }

    @Test
    public void proLockAndAdsShowWhileUnpaidAndGoOncePaid() {
        assertProLock(true);

        // The flag is stored with commit and a new screen is then opened, so the check runs on a
        // screen built after the purchase.
        Host.prefs().edit().putBoolean(AppConstants.PREFERENCE_HAS_PURCHASED_PRO, true).commit();
        activity = Host.configureWidget(Host.placeWidget()).get();
        assertProLock(false);
    }
}
