/*
 * Lets the user set the outline drawn around the clock text. A thickness seek bar, a full colour
 * picker and a palette of preset colours each write into the inherited imageSettings and then call
 * settingChangeListener.imageSettingChanged so the image is rebuilt. updateControls works the
 * other way, pushing the stored outline colour and size back into those controls. paidUpgrade
 * hides or shows the lock overlays and the ad according to purchase state. All views are looked up
 * in onViewCreated, so updateControls and paidUpgrade need it to have run first.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.peldevio.android.PurchaseDialog;
import com.peldevio.android.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.rarepebble.colorpicker.ColorPickerView;
import com.rarepebble.colorpicker.ObservableColor;
import com.telnelor.colorpickerview.interfaces.ColorPickerViewListener;

public class TextOutlineConfigFragment extends AbstractConfigFragment implements ObservableColor.Observer, ColorPickerViewListener
{
    ColorPickerView colorPickerView;
    SeekBar outlineBar;
    FrameLayout blockedFrame;
    Button unlockButton;
    TextView lockLabel;
    ImageView lockIcon;
    FrameLayout simpleBlockedFrame;
    TextView    outlineLabel;
    private com.telnelor.colorpickerview.ColorPickerView simpleColourPicker;
    AdView adView;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The inflated view is what gets returned; super.onCreateView is still called, but its
        // result is discarded.
        View view = inflater.inflate(R.layout.config_text_border_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // When the listener reports that the outline controls need refreshing, the superclass is
        // handed a null state, exactly as if nothing had been saved.
        if(settingChangeListener.controlsNeedUpdatingOutline())
        {
            super.onViewCreated(view, null);
        }
        else
        {
            super.onViewCreated(view, savedInstanceState);
        }

        // Add the AdView
        adView = view.findViewById(R.id.adView);
        // Ads are requested only for users who have not paid; for paid users the AdView never
        // receives a request.
        if(!settingChangeListener.hasPaid())
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        //Prepare reference to the controls whose visibility we must update on purchase
        lockLabel = view.findViewById(R.id.TextOutlineLockedText);
        unlockButton = view.findViewById(R.id.TextOutlineUnlockButton);
        blockedFrame = view.findViewById(R.id.TextOutlineProBlock);
        simpleBlockedFrame = view.findViewById(R.id.TextOutlineProBlockSimple);
        lockIcon = view.findViewById(R.id.TextOutlineLockIcon);

        //Simple colour picker offering a fixed set of colours
        simpleColourPicker = view.findViewById(R.id.simpleOutlineColourPicker);
        // Taps on the preset palette arrive in onColorPickerClick.
        simpleColourPicker.setListener(this);

        //Set listeners
        outlineBar = view.findViewById(R.id.outlineThicknessBar);
        outlineLabel = view.findViewById(R.id.outlineThicknessBarLabel);
        // The label starts at 0 and shows the real size only once updateControls runs or the bar
        // moves.
        outlineLabel.setText(String.format(getResources().getString(R.string.outline_thickness_label_value), 0));
        colorPickerView = view.findViewById(R.id.outlineColourPickerView);
        ObservableColor observableColor = colorPickerView.getObservableColor();
        // Registered as a non-restore observer, so colour changes made in the full picker reach
        // updateColor.
        observableColor.addNonRestoreObserver(this);
        outlineBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
            {
                // Progress is stored directly as the outline size, so bar position 5 gives size 5,
                // and the label and image follow at once.
                imageSettings.setOutlineSize(progress);
                outlineLabel.setText(String.format(getResources().getString(R.string.outline_thickness_label_value), progress));
                settingChangeListener.imageSettingChanged(imageSettings);
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar)
            {
            }
        });

        final TextOutlineConfigFragment fragment = this;

        unlockButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PurchaseDialog dlg = new PurchaseDialog();
                // Request code 20 tags the purchase dialog's result as belonging to this fragment.
                dlg.setTargetFragment(fragment, 20);
                dlg.show(getFragmentManager(), "purchase pro");
            }
        });
    }

    //Full colour picker callback
    @Override
    public void updateColor(ObservableColor observableColor)
    {
        imageSettings.setOutlineColour(observableColor.getColor());
        settingChangeListener.imageSettingChanged(imageSettings);
    }

    @Override
    public void updateControls()
    {
        // When the stored size differs from the bar, setProgress fires onProgressChanged, which
        // writes the same size back and sends another imageSettingChanged.
        colorPickerView.setColor(imageSettings.getOutlineColour());
        outlineLabel.setText(String.format(getResources().getString(R.string.outline_thickness_label_value), imageSettings.getOutlineSize()));
        outlineBar.setProgress(imageSettings.getOutlineSize());
    }

    //We've upgraded to Pro - remove the ads and locked views, leaving only regular controls
    @Override
    public void paidUpgrade(final boolean hasPaid)
    {
        // The overlays and the ad are set to GONE rather than hidden, so they also give up their
        // layout space.
        if(hasPaid)
        {
            lockLabel.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            blockedFrame.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);
            simpleBlockedFrame.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }
        else
        {
            lockLabel.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.VISIBLE);
            blockedFrame.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(View.VISIBLE);
            adView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onColorPickerClick(int color)
    {
        //Update our image settings to reflect the new colour
        int selectedColour = getResources().getIntArray(R.array.outlineColourOptionsList)[color];
        // The palette reports a position, which is used as an index into outlineColourOptionsList;
        // the stored colour is the array entry at that index, not the index itself.
        imageSettings.setOutlineColour(selectedColour);

        //Update picker controls to reflect the new colour
        colorPickerView.setCurrentColor(imageSettings.getOutlineColour());

        //Request clock image update
        settingChangeListener.imageSettingChanged(imageSettings);
    }

    @Override
    public CharSequence getPageTitle()
    {
        return getResources().getString(R.string.tab_title_text_outline);
    }
}
