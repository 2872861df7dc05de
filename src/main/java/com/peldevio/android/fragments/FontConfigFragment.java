/*
 * Each page here lets the user choose the image font from a scrolling list and toggle all-caps
 * text, and it shows pro lock overlays and an ad while no upgrade is held. onCreateView inflates
 * the page and triggers the shared settings load. onViewCreated then reads the host's font flag,
 * wires the list, checkbox and purchase button, and records the flag. Next, onViewStateRestored
 * uses that flag to decide whether the checkbox is filled from imageSettings or from saved state.
 * Every edit writes into imageSettings and then notifies the host.
 */
package com.peldevio.android.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldevio.android.FontPickerAdapter;
import com.peldevio.android.ItemClickSupport;
import com.peldevio.android.PurchaseDialog;
import com.peldevio.android.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class FontConfigFragment extends AbstractConfigFragment {
    RecyclerView fontList;
    CheckBox capsBox;
    Button unlockButton;
    TextView lockLabel;
    ImageView lockIcon;
    FrameLayout blockedFrame;
    AdView adView;
    /**
     * Set in both onCreateView and onViewCreated so updateControls and paidUpgrade can invalidate
     * the whole page.
     */
    View layoutView;
    /**
     * Written in onViewCreated from controlsNeedUpdatingFont and read in onViewStateRestored,
     * which the fragment lifecycle runs afterwards, so the flag is set before it is read.
     */
    boolean controlsNeedUpdating;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.config_font_fragment, container, false);
        layoutView = view;
        // This choice uses the host's layout flag, not the font flag that onViewCreated and
        // onViewStateRestored consult.
        if (settingChangeListener.controlsNeedUpdatingLayout()) {
            super.onCreateView(inflater, container, null);
        } else {
            super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void updateControls() {
        capsBox.setChecked(imageSettings.isAllCaps());
        layoutView.invalidate();
    }

    @Override
    public void paidUpgrade(boolean hasPaid) {
        layoutView.invalidate();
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
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.i("Peldevio", "Layout onViewStateRestored");
        // With the flag set, the framework restore gets null so saved checkbox state cannot
        // overwrite the value just taken from imageSettings. Because capsBox's listener is already
        // attached, a change in checked state also writes allCaps back and requests a text update.
        if (controlsNeedUpdating) {
            // Update the controls using the settings in the image rather than the saved state
            updateControls();
            super.onViewStateRestored(null);
        } else {
            super.onViewStateRestored(savedInstanceState);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        layoutView = view;
        controlsNeedUpdating = settingChangeListener.controlsNeedUpdatingFont();
        if (controlsNeedUpdating) {
            super.onViewCreated(view, null);
        } else {
            super.onViewCreated(view, savedInstanceState);
        }

        adView = view.findViewById(R.id.adView);
        // Ads are requested only while the host reports no purchase; paidUpgrade later only
        // changes the ad view's visibility.
        if (!settingChangeListener.hasPaid()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        fontList = view.findViewById(R.id.fontSelectorList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fontList.setLayoutManager(layoutManager);

        FontPickerAdapter fontPickerAdapter = new FontPickerAdapter(getContext());
        fontList.setAdapter(fontPickerAdapter);

        ItemClickSupport.addTo(fontList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Each item view carries its FontHolder as the tag
                FontPickerAdapter.FontHolder font = (FontPickerAdapter.FontHolder) v.getTag();
                // Only the font path is stored, and the plain imageSettingChanged re-render is
                // requested, without a text or bounds rescan.
                imageSettings.setFontPath(font.getFontPath());
                settingChangeListener.imageSettingChanged(imageSettings);
            }
        });

        lockLabel = view.findViewById(R.id.FontLockedText);
        unlockButton = view.findViewById(R.id.FontUnlockButton);
        blockedFrame = view.findViewById(R.id.FontProBlock);
        lockIcon = view.findViewById(R.id.FontLockIcon);
        capsBox = view.findViewById(R.id.caps_box);
        capsBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing case changes the characters themselves, so the text-regenerating
                // notification is used here instead of the plain one.
                imageSettings.setAllCaps(isChecked);
                settingChangeListener.imageSettingChangedUpdateText(imageSettings);
            }
        });
        final FontConfigFragment fragment = this;
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseDialog dlg = new PurchaseDialog();
                // Request code 20 sends the dialog's result to
                // AbstractConfigFragment.onActivityResult, where result codes 24 and 25 become
                // paidUpgrade(true) and paidUpgrade(false).
                dlg.setTargetFragment(fragment, 20);
                dlg.show(getFragmentManager(), "purchase pro");
            }
        });
    }

    @Override
    public CharSequence getPageTitle() {
        return getResources().getString(R.string.tab_title_font);
    }

}
