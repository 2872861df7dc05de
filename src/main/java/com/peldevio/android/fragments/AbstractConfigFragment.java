package com.peldevio.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldevio.android.AppConstants;
import com.peldevio.android.ImageSettings;

import java.util.List;

public abstract class AbstractConfigFragment extends Fragment {
    protected ImageSettings imageSettings;
    protected SettingChangeListener settingChangeListener;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            settingChangeListener = (SettingChangeListener) context;
        } catch (ClassCastException e) {
            // The hosting activity does not implement our Interface!
            throw new ClassCastException("Container activity must implement SettingChangeListener");
        }
    }

    /**
     * Pull in the image settings from the host activity, falling back to defaults, and call
     * {@code imageSettingChanged()} on the host activity so it can refresh what the user sees.
     * @param inflater Layout inflater
     * @param container View container
     * @param savedInstanceState Saved Instance state, if available
     * @return the result of the standard layout inflation behaviour.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fetch the current image settings
        ImageSettings imageSettings = settingChangeListener.loadImageSettings();
        if (imageSettings == null) {
            imageSettings = createDefaultImageSettings();
        }
        this.imageSettings = imageSettings;

        // Now get the image updated
        settingChangeListener.imageSettingChanged(imageSettings);

        // Finally, we can call back into the regular inflation
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateControls();
        // Poll the stored purchase state in case a pro upgrade occurred while this fragment was off screen.
        SharedPreferences prefs = getActivity().getSharedPreferences(
                                        "MY_PREFERENCES", Context.MODE_PRIVATE);
        paidUpgrade(prefs.getBoolean("Has_Purchased_Pro", false));
    }

    protected ImageSettings createDefaultImageSettings() {
        ImageSettings newImageSettings = new ImageSettings();
        newImageSettings.setWidth(400);
        newImageSettings.setHeight(200);
        newImageSettings.setBoundingWidth(390);
        newImageSettings.setBoundingHeight(200);
        newImageSettings.setInnerPaddingX(AppConstants.DEFAULT_X_PADDING);
        newImageSettings.setInnerPaddingY(AppConstants.DEFAULT_Y_PADDING);
        newImageSettings.setHorizontalAlignment(Paint.Align.LEFT);
        newImageSettings.setVerticalAlignment(ImageSettings.VerticalAlignment.TOP);
        newImageSettings.setFontPath("");
        newImageSettings.setAllCaps(false);
        newImageSettings.setTextColour(Color.WHITE);
        newImageSettings.setOutlineColour(Color.BLACK);
        newImageSettings.setOutlineSize(2);
        newImageSettings.setBackgroundColour(Color.BLACK);
        newImageSettings.setBorderStyle(ImageSettings.BorderStyle.RECTANGLE_ROUNDED);
        newImageSettings.setLanguageLocale(getResources().getConfiguration().locale);
        newImageSettings.setLanguageIsDefault(true);

        return newImageSettings;
    }

    public ImageSettings getImageSettings() {
        return imageSettings;
    }

    public void setImageSettings(ImageSettings imageSettings) {
        this.imageSettings = imageSettings;
    }

    public abstract CharSequence getPageTitle();
    public abstract void updateControls();
    public abstract void paidUpgrade(boolean hasPaid);

    public static int findInArray(String[] searchArray, String searchingFor, int fallback) {
        for (int i = 0; i < searchArray.length; i++) {
            if (searchArray[i].equals(searchingFor)) {
                return i;
            }
        }
        return fallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forward purchase results to the config fragments, and any other results to dialog fragments.
        List<Fragment> fragments = getFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof AbstractConfigFragment) {
                    if (requestCode == 20) {
                        if (resultCode == 24) {
                            ((AbstractConfigFragment) fragment).paidUpgrade(true);
                        } else if (resultCode == 25) {
                            ((AbstractConfigFragment) fragment).paidUpgrade(false);
                        }
                    }
                } else if (fragment instanceof DialogFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public interface SettingChangeListener {

        /**
         * Tell the listener that it's time to pull all the new settings in and re-render.
         */
        void imageSettingChanged(ImageSettings newSettings);

        /**
         * Similar to {@code imageSettingChanged()}, but it causes the image bounds to also be scanned.
         */
        void imageSettingChangedUpdateBounds(ImageSettings newSettings);

        /**
         * Similar to {@code imageSettingChanged()}, but forces regeneration of the text string.
         * Used by options which alter the text itself, such as the locale option and the text case option.
         */
        void imageSettingChangedUpdateText(ImageSettings newSettings);

        /**
         * Load the image settings.
         * @return The settings being held in the listener
         */
        ImageSettings loadImageSettings();

        /**
         * Check to see if pro features are enabled.
         * @return True if pro features are enabled, false otherwise.
         */
        boolean hasPaid();

        /**
         * Check to see if the controls need refilling on this page from the image settings instead of
         * from the fragment's saved state.
         * @return {@code true} if this page should read settings from the image and save them into the controls
         */
        boolean controlsNeedUpdatingFont();

        boolean controlsNeedUpdatingLayout();

        boolean controlsNeedUpdatingBackground();

        boolean controlsNeedUpdatingOutline();

        boolean controlsNeedUpdatingText();

        /**
         * Indicate whether or not this fragment needs to perform a layout restore.
         * @param enabled Enable or disable layout restore.
         */
        void setControlsNeedUpdatingLayout(boolean enabled);

        /**
         * Tells the Activity to set the update flags on all controls, causing all pages to update and redraw.
         */
        void forceControlUpdate();
    }
}
