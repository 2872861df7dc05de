/*
 * Builds the layout settings tab, where two alignment spinners and a corner-radius seek bar write
 * into the inherited imageSettings and report each change through settingChangeListener, while a
 * lock overlay and ad banner are shown or hidden by paidUpgrade. When the listener's
 * controlsNeedUpdatingLayout flag is set, the lifecycle overrides pass null instead of the saved
 * Bundle, so widget state from before cannot override the settings. onViewStateRestored then
 * clears the flag and calls updateControls to copy the settings into the widgets. Widgets are
 * looked up in onViewCreated, so updateControls and paidUpgrade need it to have run first.
 */
package com.peldevio.android.fragments;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldevio.android.AppConstants;
import com.peldevio.android.ImageSettings;
import com.peldevio.android.PurchaseDialog;
import com.peldevio.android.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class LayoutConfigFragment extends AbstractConfigFragment {



    /**
     * Spinner positions index the vertical_option_values and horizontal_option_values string
     * arrays, whose entries are used as enum constant names.
     */
    Spinner vertSpinner;
    Spinner horizSpinner;

    private LinearLayout radiusOptionBlock;

    private TextView radiusLabel;
    private SeekBar radiusBar;

    AdView adView;

    TextView lockLabel;
    Button unlockButton;
    FrameLayout blockedFrame;
    ImageView lockIcon;

    /**
     * Root view, kept so updateControls and paidUpgrade can invalidate it after changing its
     * children.
     */
    View layoutView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here (false), because the fragment manager attaches the view this method
        // returns.
        final View view = inflater.inflate(R.layout.config_layout_fragment, container, false);
        layoutView = view;
        // A pending controls refresh means saved state is dropped at every lifecycle step, not
        // only at restore.
        if ( settingChangeListener.controlsNeedUpdatingLayout() ) {
            super.onCreateView(inflater,container,null);
        } else {
            super.onCreateView(inflater,container,savedInstanceState);
        }

       return view;
    }

    @Override
    public void updateControls() {
        // Each spinner is set to the array index whose string equals the current enum constant's
        // name.
        String[] vertOptions = getResources().getStringArray(R.array.vertical_option_values);
        String[] horizOptions = getResources().getStringArray(R.array.horizontal_option_values);
        vertSpinner.setSelection(findInArray(vertOptions, imageSettings.getVerticalAlignment().name(), 0));
        horizSpinner.setSelection(findInArray(horizOptions, imageSettings.getHorizontalAlignment().name(), 0));

        String text = getResources().getString(R.string.corner_radius_label);
        // The radius is stored in pixels but shown in dips; at density 2.0 a stored 30 px becomes
        // 15, used for both the label and the bar.
        int dips = pixelToDips(imageSettings.getRoundedRadius());
        radiusLabel.setText(String.format(text, dips));
        // If the value differs, SeekBar notifies the listener set in onViewCreated, which writes
        // the radius and padding back into imageSettings.
        radiusBar.setProgress(dips);
        layoutView.invalidate();
    }

    @Override
    public void paidUpgrade(boolean hasPaid) {
        // Paid hides all five lock and ad views; unpaid shows all five again.
        if ( hasPaid )
        {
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
        layoutView.invalidate();

    }

    /**
     * When the layout controls need updating, the saved state is discarded and the controls
     * are refreshed from the current image settings instead.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.i("Peldevio", "Layout onViewStateRestored");
        if ( settingChangeListener.controlsNeedUpdatingLayout() ) {
            // The flag is cleared before updateControls, so the refresh runs once per request;
            // getLayoutInflater and onViewCreated run earlier in the fragment lifecycle and still
            // see it set.
            settingChangeListener.setControlsNeedUpdatingLayout(false);
            updateControls();
            // Null keeps the framework from reapplying old widget state over the values
            // updateControls just set.
            super.onViewStateRestored(null);
        } else {
            super.onViewStateRestored(savedInstanceState);
        }
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        Log.i("Peldevio", "Layout getLayoutInflater");
        if ( settingChangeListener.controlsNeedUpdatingLayout() ) {

            return super.getLayoutInflater(null);
        } else {
            return super.getLayoutInflater(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i("Peldevio", "Layout onViewCreated");
        layoutView = view;
        if ( settingChangeListener.controlsNeedUpdatingLayout() ) {

            super.onViewCreated(view, null);
        } else {

            super.onViewCreated(view, savedInstanceState);
        }
        // An ad is requested only for unpaid users; its visibility is handled separately by
        // paidUpgrade.
        adView = view.findViewById(R.id.adView);
        if ( !settingChangeListener.hasPaid() ) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        lockLabel = view.findViewById(R.id.LayoutLockedText);
        unlockButton = view.findViewById(R.id.LayoutUnlockButton);
        blockedFrame = view.findViewById(R.id.LayoutProBlock);
        lockIcon = view.findViewById(R.id.LayoutLockIcon);

        vertSpinner = view.findViewById(R.id.vertical_alignment_spinner);
        horizSpinner = view.findViewById(R.id.horizontal_alignment_spinner);

        radiusOptionBlock = view.findViewById(R.id.radiusOptionsBlock);

        radiusBar = view.findViewById(R.id.cornerRadiusBar);
        radiusLabel = view.findViewById(R.id.cornerRadiusBarLabel);

            vertSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // valueOf throws IllegalArgumentException if an array entry is not a
                    // VerticalAlignment constant name.
                    String[] vertOptions = LayoutConfigFragment.this.getResources().getStringArray(R.array.vertical_option_values);
                    imageSettings.setVerticalAlignment(ImageSettings.VerticalAlignment.valueOf(vertOptions[position]));
                    settingChangeListener.imageSettingChanged(imageSettings);
                }


                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });


        horizSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    String[] horizOptions = LayoutConfigFragment.this.getResources().getStringArray(R.array.horizontal_option_values);
                    // Horizontal alignment reuses Paint.Align, so the array entries must be LEFT,
                    // CENTER or RIGHT.
                    imageSettings.setHorizontalAlignment(Paint.Align.valueOf(horizOptions[position]));
                    settingChangeListener.imageSettingChanged(imageSettings);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ( settingChangeListener.controlsNeedUpdatingLayout() ) {
                    // the restored saved state yields to the settings, which updateControls shows next
                    return;
                }
                // Progress is in dips; the value stored in the local named dips is the pixel
                // result of the conversion.
                int dips = dipToPixels(progress);
                imageSettings.setRoundedRadius(dips);
                // Inner padding grows with the radius, then each bounding size shrinks by twice
                // the padding; for example, width 600 with X padding 20 gives bounding width 560.
                imageSettings.setInnerPaddingX((int)(AppConstants.DEFAULT_X_PADDING + dips * AppConstants.CORNER_INSET_FACTOR));
                imageSettings.setInnerPaddingY((int)(AppConstants.DEFAULT_Y_PADDING + dips * AppConstants.CORNER_INSET_FACTOR));
                imageSettings.setBoundingHeight( imageSettings.getHeight() - (imageSettings.getInnerPaddingY() * 2 ) );
                imageSettings.setBoundingWidth( imageSettings.getWidth() - (imageSettings.getInnerPaddingX() * 2 ) );
                // The label shows the bar's dip value, not the stored pixel radius.
                radiusLabel.setText(String.format(getResources().getString(R.string.corner_radius_label), progress));
                // The bounds variant is used because the padding and bounding size changed along
                // with the radius.
                settingChangeListener.imageSettingChangedUpdateBounds(imageSettings);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Captured because inside the anonymous listener, this refers to the listener and not the
        // fragment.
        final Fragment fragment = this;
        unlockButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PurchaseDialog dlg = new PurchaseDialog();
                // The dialog gets this fragment as its target, with request code 20.
                dlg.setTargetFragment(fragment,20);
                dlg.show(getFragmentManager(),"purchase pro");
            }
        });
    }

    private int dipToPixels(int i) {
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel; 10 dip
        // at density 1.5 gives 15.
        return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics())+0.5);
    }
    private int pixelToDips(int i) {
        final float scale = getResources().getDisplayMetrics().density;
        // Inverse of dipToPixels with the same rounding; 31 px at density 2.0 gives 15.5 + 0.5,
        // which is 16.
        return (int)((i / scale) + 0.5f);
    }
    @Override
    public CharSequence getPageTitle() {
        return getResources().getString(R.string.tab_title_layout);
    }
}
