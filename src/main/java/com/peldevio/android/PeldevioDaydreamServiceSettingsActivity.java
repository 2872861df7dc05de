/*
 * Settings screen for the daydream clock, built on AbstractConfigActivity with a six-page tab
 * pager and the shared preview fragment. onCreate loads the saved daydream settings from the same
 * preference key the service reads, marks the background, text and outline controls for refresh,
 * and finds the preview. donePressed writes the current settings back under that key, returns
 * RESULT_OK and finishes. onStop calls it too, so edits are saved whenever the screen stops.
 */
package com.peldevio.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peldevio.android.fragments.AbstractConfigFragment;
import com.peldevio.android.fragments.AdvancedConfigFragment;
import com.peldevio.android.fragments.BackgroundAppearanceConfigFragment;
import com.peldevio.android.fragments.FontConfigFragment;
import com.peldevio.android.fragments.LayoutConfigFragment;
import com.peldevio.android.fragments.TextAppearanceConfigFragment;
import com.peldevio.android.fragments.TextClockFragment;
import com.peldevio.android.fragments.TextOutlineConfigFragment;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import io.fabric.sdk.android.Fabric;
import io.karim.MaterialTabs;

import java.util.ArrayList;
import java.util.LinkedHashMap;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class PeldevioDaydreamServiceSettingsActivity
        extends AbstractConfigActivity
        implements AbstractConfigFragment.SettingChangeListener
{
    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        setContentView(R.layout.config_picture_fragment);

        ViewPager viewPager = findViewById(R.id.view_pager);

        // This name resolves to the nested adapter declared below, which hides the one inherited
        // from AbstractConfigActivity. The pager therefore has six pages and no theme tab.
        viewPager.setAdapter(new ConfigTabPagerAdapter(getSupportFragmentManager()));

        MaterialTabs tabs = findViewById(R.id.material_tabs);
        tabs.setViewPager(viewPager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.config_daydream_name_picture));
        setSupportActionBar(toolbar);

        // Crash reporting is started on every create, unlike the service, which starts it only on
        // first run.
        Fabric.with(this, new Crashlytics());

        SharedPreferences preferences = getApplication().
                getSharedPreferences(AppConstants.MY_PREFERENCES, Activity.MODE_PRIVATE);

        String imageSettingsHolder = preferences.getString("Daydream_ImageSettings", "");

        // When nothing is saved yet, imageSettings stays null and no flags are set.
        if (imageSettingsHolder.length() > 0)
        {
            imageSettings = gson.fromJson(imageSettingsHolder, ImageSettings.class);

            // Only these three sections are marked; the font and layout flags keep their current
            // values.
            backgroundUpdateFlag = true;
            textUpdateFlag = true;
            outlineUpdateFlag = true;
        }

        // Must be assigned before any fragment reports a change, because the inherited callbacks
        // forward to it.
        textClockFragment = (TextClockFragment) getSupportFragmentManager().findFragmentById(R.id.textclock_fragment);

        // Four dp between pages. The cast truncates the value instead of rounding it.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // Opens on the first page, which is the font tab in this adapter.
        viewPager.setCurrentItem(0);
    }

    @Override
    protected void donePressed()
    {
        SharedPreferences preferences = getApplication().
                getSharedPreferences(AppConstants.MY_PREFERENCES, Activity.MODE_PRIVATE);
        SharedPreferences.Editor prefs = preferences.edit();
        // Saved under the key the service reads in onAttachedToWindow, so the next dream uses
        // these settings.
        prefs.putString("Daydream_ImageSettings", gson.toJson(imageSettings));
        prefs.apply();

        Intent resultValue = new Intent();
        // The result intent carries no extras.
        setResult(PeldevioDaydreamServiceSettingsActivity.RESULT_OK, resultValue);

        Answers.getInstance().logCustom(new CustomEvent(AppConstants.EVENT_DAYDREAM_EDIT));

        finish();
    }

    @Override
    protected void onStop()
    {
        // Calling donePressed here saves and finishes even when the user leaves without pressing
        // Done. After a Done press, the stop that follows finish runs it again.
        super.onStop();
        donePressed();
    }


    /**
     * FragmentPagerAdapter keeps the page fragments it creates in the fragment manager, rather
     * than destroying them as the parent's state adapter may. Title order and getItem cases must
     * match by position.
     */
    public class ConfigTabPagerAdapter
            extends FragmentPagerAdapter
            implements MaterialTabs.CustomTabProvider
    {

        private LinkedHashMap<String, Fragment> tabMap;
        private ArrayList<AbstractConfigFragment> configFragments;
        private ArrayList<String> fragmentTitles = new ArrayList<>();

        public ConfigTabPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
            fragmentTitles.add(getResources().getString(R.string.tab_title_font));
            fragmentTitles.add(getResources().getString(R.string.tab_title_background_colour));
            fragmentTitles.add(getResources().getString(R.string.tab_title_text_colour));
            fragmentTitles.add(getResources().getString(R.string.tab_title_text_outline));
            fragmentTitles.add(getResources().getString(R.string.tab_title_layout));
            fragmentTitles.add(getResources().getString(R.string.tab_title_advanced));
        }

        @Override
        public Fragment getItem(int position)
        {
            AbstractConfigFragment fragment;

            // Position 0 and any unmatched position give the font page. Here position 1 is
            // background, while the parent's adapter puts text colour before background.
            switch (position)
            {
                case 1:
                    fragment = new BackgroundAppearanceConfigFragment();
                    break;
                case 2:
                    fragment = new TextAppearanceConfigFragment();
                    break;
                case 3:
                    fragment = new TextOutlineConfigFragment();
                    break;
                case 4:
                    fragment = new LayoutConfigFragment();
                    break;
                case 5:
                    fragment = new AdvancedConfigFragment();
                    break;
                default:
                    fragment = new FontConfigFragment();
                    break;
            }

            return fragment;
        }

        @Override
        public int getCount()
        {
            return fragmentTitles.size();
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return fragmentTitles.get(position);
        }

        /**
         * Every tab uses a new copy of the same multiline layout, whatever its position.
         */
        public View getCustomTabView(ViewGroup parent, int position)
        {
            return LayoutInflater.from(getApplication()).inflate(R.layout.multiline_tab, null, false);
        }
    }
}
