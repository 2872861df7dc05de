/*
 * Each page here edits the image background colour through two pickers, a full colour picker and a
 * grid of preset swatches. It also shows pro lock overlays and an ad while no upgrade is held.
 * Both pickers write into the shared imageSettings and then call imageSettingChanged on the host.
 * updateControls, run from onResume, copies the stored colour back into the full picker. Purchase
 * results reach paidUpgrade through the request code 20 handling in AbstractConfigFragment.
 */
package com.peldevio.android.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.android.ImageSettings;
import com.peldevio.android.PurchaseDialog;
import com.peldevio.android.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rarepebble.colorpicker.ColorPickerView;
import com.rarepebble.colorpicker.ObservableColor;
import com.telnelor.colorpickerview.interfaces.ColorPickerViewListener;

public class BackgroundAppearanceConfigFragment extends AbstractConfigFragment implements ObservableColor.Observer, ColorPickerViewListener {
    private ColorPickerView backgroundColorPickerView;
    Button unlockButton;
    TextView lockLabel;
    ImageView lockIcon;
    FrameLayout blockedFrame;
    AdView adView;

    // Simple preset colour picker
    private com.telnelor.colorpickerview.ColorPickerView simpleBackgroundPicker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.config_background_appearance_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // When the host says the background controls need refilling, no saved state is passed on,
        // and the colour comes from imageSettings through updateControls instead.
        if (settingChangeListener.controlsNeedUpdatingBackground()) {
            super.onViewCreated(view, null);
        } else {
            super.onViewCreated(view, savedInstanceState);
        }

        adView = view.findViewById(R.id.adView);
        // Ads are requested only while the host reports no purchase; paidUpgrade afterwards only
        // changes the ad view's visibility.
        if (!settingChangeListener.hasPaid()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        lockLabel = view.findViewById(R.id.BackgroundColourLockedText);
        unlockButton = view.findViewById(R.id.BackgroundColourUnlockButton);
        blockedFrame = view.findViewById(R.id.BackgroundColourProBlock);
        lockIcon = view.findViewById(R.id.BackgroundColourLockIcon);

        backgroundColorPickerView = view.findViewById(R.id.backgroundColourPickerView);
        // The observer is not notified when the view is restored; updateControls() sets the colour instead
        ObservableColor observableColor = backgroundColorPickerView.getObservableColor();
        observableColor.addNonRestoreObserver(this);

        // Daydream and watch clocks get no alpha control
        if (ImageSettings.ClockLocation.DAYDREAM.equals(imageSettings.getClockLocation()) || ImageSettings.ClockLocation.WEAR_WATCH.equals(imageSettings.getClockLocation())) {
            backgroundColorPickerView.showAlpha(false);
        }

        // The preset grid reports clicks through onColorPickerClick, while the full picker reports
        // through updateColor; both edit the same background setting.
        simpleBackgroundPicker = view.findViewById(R.id.simpleBackgroundColourPicker);
        simpleBackgroundPicker.setListener(this);

        final BackgroundAppearanceConfigFragment fragment = this;
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseDialog dlg = new PurchaseDialog();
                // Request code 20 routes the dialog's result back to
                // AbstractConfigFragment.onActivityResult, which maps result codes 24 and 25 to
                // paidUpgrade(true) and paidUpgrade(false).
                dlg.setTargetFragment(fragment, 20);
                dlg.show(getFragmentManager(), "purchase pro");
            }
        });
    }

    private int makeColourOfTransparency(int colour, int transparency) {
        return Color.argb(transparency, Color.red(colour), Color.green(colour), Color.blue(colour));
    }

    @Override
    public void updateColor(ObservableColor observableColor) {
        // The picked colour, alpha included where the picker shows it, is stored, and only a plain
        // re-render is requested, with no bounds or text rescan.
        imageSettings.setBackgroundColour(observableColor.getColor());
        settingChangeListener.imageSettingChanged(imageSettings);
    }

    @Override
    public void updateControls() {
        // This runs from onResume, after onViewCreated has found the picker, so the view is in
        // place when the stored colour is pushed back.
        backgroundColorPickerView.setColor(imageSettings.getBackgroundColour());
    }

    @Override
    public void paidUpgrade(boolean hasPaid) {
        if (hasPaid) {
            lockLabel.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            blockedFrame.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        } else {
            lockLabel.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            blockedFrame.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onColorPickerClick(int color) {
        // The picker reports the index into the preset colour list
        int selectedColour = getResources().getIntArray(R.array.backgroundColourOptionsList)[color];
        // For example, a click on the third swatch gives index 2 and stores the third int of
        // backgroundColourOptionsList; the grid's order must therefore match that array.
        imageSettings.setBackgroundColour(selectedColour);
        // The full picker is moved to the chosen preset so the two controls show the same colour.
        backgroundColorPickerView.setCurrentColor(imageSettings.getBackgroundColour());
        settingChangeListener.imageSettingChanged(imageSettings);
    }

    @Override
    public CharSequence getPageTitle() {
        return getResources().getString(R.string.tab_title_background_colour);
    }
}
