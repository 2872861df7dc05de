/*
 * Each page of the advanced settings lets the user pick the language used to build the image text,
 * and shows pro lock overlays and an ad while no upgrade is held. onCreateView inflates the page
 * and lets AbstractConfigFragment load imageSettings and notify the host. onViewCreated then finds
 * the controls, wires the purchase buttons and attaches the spinner listener. After that,
 * updateControls (run from onResume) moves the spinner to match the stored locale. paidUpgrade
 * toggles the lock overlays whenever purchase state is polled or returned.
 */
package com.peldevio.android.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.peldevio.android.PurchaseDialog;
import com.peldevio.android.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class AdvancedConfigFragment extends AbstractConfigFragment {
    Button unlockButton;
    Button upgradeDetailsButton;
    TextView lockLabel;
    ImageView lockIcon;
    FrameLayout blockedFrame;
    AdView adView;
    Spinner languageSpinner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is what this method returns; super.onCreateView runs afterwards only
        // to load imageSettings and notify the host, and its own return value is dropped.
        View view = inflater.inflate(R.layout.config_advanced_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lockLabel = view.findViewById(R.id.AdvancedLockedText);
        unlockButton = view.findViewById(R.id.AdvancedUnlockButton);
        blockedFrame = view.findViewById(R.id.AdvancedProBlock);
        lockIcon = view.findViewById(R.id.AdvancedLockIcon);
        adView = view.findViewById(R.id.adView);
        // Ads are requested only while the host reports no purchase; paidUpgrade later hides or
        // shows this view but never loads an ad itself.
        if (!settingChangeListener.hasPaid()) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        final AdvancedConfigFragment fragment = this;
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseDialog dlg = new PurchaseDialog();
                // Request code 20 is the one AbstractConfigFragment.onActivityResult checks there.
                // Result code 24 calls paidUpgrade(true) and 25 calls paidUpgrade(false) on every
                // config fragment.
                dlg.setTargetFragment(fragment, 20);
                dlg.show(getFragmentManager(), "purchase pro");
            }
        });

        upgradeDetailsButton = view.findViewById(R.id.upgradeDetailsButton);
        upgradeDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PurchaseDialog dlg = new PurchaseDialog();
                // The details button opens the same dialog as the unlock button, with the same
                // target and request code.
                dlg.setTargetFragment(fragment, 20);
                dlg.show(getFragmentManager(), "purchase pro");
            }
        });

        languageSpinner = view.findViewById(R.id.language_spinner);
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Resources resources = getResources();
                Configuration configuration = resources.getConfiguration();
                Locale defaultLocale = configuration.locale;

                // The first entry stands for the device's default language
                Locale locale;
                if (position == 0) {
                    locale = defaultLocale;
                    imageSettings.setLanguageIsDefault(true);
                } else {
                    // A non-default pick builds the Locale from the language_options entry at the
                    // same index, so that array and the spinner's entries must line up position by
                    // position.
                    locale = new Locale(resources.getStringArray(R.array.language_options)[position]);
                    imageSettings.setLanguageIsDefault(false);
                }
                imageSettings.setLanguageLocale(locale);
                settingChangeListener.imageSettingChangedUpdateText(imageSettings);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void updateControls() {
        if (imageSettings.isLanguageIsDefault()) {
            languageSpinner.setSelection(0);
        } else {
            String[] localeOptions = getResources().getStringArray(R.array.language_options);
            // This is the reverse of the spinner listener: Locale.toString() is matched against
            // the language_options strings. If an entry equals "de", a "de" locale selects that
            // entry's index, while a locale printing as "de_DE" matches nothing and falls back to
            // position 0.
            String chosenLocale = imageSettings.getLanguageLocale().toString();
            languageSpinner.setSelection(findInArray(localeOptions, chosenLocale, 0));
        }
    }

    @Override
    public void paidUpgrade(boolean hasPaid) {
        if (hasPaid) {
            lockLabel.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            // The pro block is made INVISIBLE here rather than GONE as on the other config pages,
            // so it still takes up its layout space while hidden.
            blockedFrame.setVisibility(View.INVISIBLE);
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

    private int makeColourOfTransparency(int colour, int transparency) {
        return Color.argb(transparency, Color.red(colour), Color.green(colour), Color.blue(colour));
    }

    @Override
    public CharSequence getPageTitle() {
        return getResources().getString(R.string.tab_title_advanced);
    }
}
