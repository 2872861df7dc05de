/*
 * Builds the text colour settings tab, where a full ColorPickerView and a simple swatch picker
 * both write the chosen colour into imageSettings and notify settingChangeListener. The full
 * picker reaches this fragment through updateColor and the swatch picker through
 * onColorPickerClick. updateControls copies the stored colour into the full picker, and
 * paidUpgrade toggles the lock overlays and ad banner.
 */
package com.peldevio.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.android.PurchaseDialog;
import com.peldevio.android.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rarepebble.colorpicker.ColorPickerView;
import com.rarepebble.colorpicker.ObservableColor;
import com.telnelor.colorpickerview.interfaces.ColorPickerViewListener;

public class TextAppearanceConfigFragment extends AbstractConfigFragment implements ObservableColor.Observer, ColorPickerViewListener {

    ColorPickerView colorPickerView;
    /**
     * Swatch picker from a separate library; it reports a swatch index, not a colour.
     */
    private com.telnelor.colorpickerview.ColorPickerView simpleColourPicker;

    TextView lockLabel;
    Button unlockButton;
    AdView adView;
    FrameLayout blockedFrame;
    FrameLayout simpleBlockedFrame;

    ImageView lockIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.config_text_appearance_fragment, container, false);
        // Saved state is always passed here; only onViewCreated drops it when a text controls
        // refresh is pending.
        super.onCreateView(inflater,container,savedInstanceState);

       return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // A pending refresh passes null so restored picker state cannot override the stored text
        // colour.
        if ( settingChangeListener.controlsNeedUpdatingText() ) {

            super.onViewCreated(view, null);
        } else {
            super.onViewCreated(view, savedInstanceState);
        }
        adView = view.findViewById(R.id.adView);
        if ( !settingChangeListener.hasPaid() ) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        lockLabel = view.findViewById(R.id.TextColourLockedText);
        unlockButton = view.findViewById(R.id.TextColourUnlockButton);
        blockedFrame = view.findViewById(R.id.TextColourProBlock);
        simpleBlockedFrame = view.findViewById(R.id.TextColourProBlockSimple);
        lockIcon = view.findViewById(R.id.TextColourLockIcon);

        simpleColourPicker = view.findViewById(R.id.simpleTextColourPicker);
        simpleColourPicker.setListener(this);

        colorPickerView = view.findViewById(R.id.textColourPickerView);

        ObservableColor observableColor = colorPickerView.getObservableColor();
        // Registers this fragment so updateColor runs when the full picker's colour changes.
        observableColor.addNonRestoreObserver(this);
        final Fragment fragment = this;
        unlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PurchaseDialog dlg = new PurchaseDialog();
                dlg.setTargetFragment(fragment,20);
                dlg.show(getFragmentManager(),"purchase pro");
            }
        });

    }

    @Override
    public void updateColor(ObservableColor observableColor) {
        // Every change in the full picker is written straight into the shared settings and the
        // preview is notified.
        imageSettings.setTextColour(observableColor.getColor());
        settingChangeListener.imageSettingChanged(imageSettings);
    }

    @Override
    public void updateControls() {
        // Only the full picker is updated from the settings; the swatch picker keeps no selection
        // here.
        colorPickerView.setColor(imageSettings.getTextColour());
    }

    @Override
    public void paidUpgrade(boolean hasPaid) {
        // The paid branch also hides the simple picker's lock frame.
        if ( hasPaid )
        {
            lockLabel.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            blockedFrame.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);
            simpleBlockedFrame.setVisibility(View.GONE);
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
    public void onColorPickerClick(int i) {
        // The index selects from backgroundColourOptionsList, so the swatches must match that
        // array in order and count; an index past its end throws.
        int selectedColour = getResources().getIntArray(R.array.backgroundColourOptionsList)[i];
        imageSettings.setTextColour(selectedColour);
        // Copies the swatch colour into the full picker so both pickers show the same colour.
        colorPickerView.setCurrentColor(imageSettings.getTextColour());
        settingChangeListener.imageSettingChanged(imageSettings);
    }

    @Override
    public CharSequence getPageTitle() {
        return getResources().getString(R.string.tab_title_text_colour);
    }

    }
