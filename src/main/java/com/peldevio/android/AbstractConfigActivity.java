/*
 * Base activity for the clock configuration screens. It adds a Done item to the action bar and
 * keeps the current ImageSettings. Each settings change from the config fragments is stored here
 * and forwarded to the preview TextClockFragment, and fragments can read the settings back with
 * loadImageSettings. One dirty flag per settings section lets fragments learn that their controls
 * must be reloaded from the stored settings; most flags are cleared when first read. Before any
 * change arrives, subclasses must supply donePressed, assign textClockFragment and load
 * imageSettings, and they set up the tab pager.
 */
package com.peldevio.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.peldevio.android.fragments.AbstractConfigFragment;
import com.peldevio.android.fragments.AdvancedConfigFragment;
import com.peldevio.android.fragments.BackgroundAppearanceConfigFragment;
import com.peldevio.android.fragments.FontConfigFragment;
import com.peldevio.android.fragments.LayoutConfigFragment;
import com.peldevio.android.fragments.TextAppearanceConfigFragment;
import com.peldevio.android.fragments.TextClockFragment;
import com.peldevio.android.fragments.TextOutlineConfigFragment;
import com.peldevio.android.fragments.ThemeConfigFragment;
import com.google.gson.Gson;

import io.karim.MaterialTabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class AbstractConfigActivity
        extends AppCompatActivity
        implements AbstractConfigFragment.SettingChangeListener
{
    private String currentTabTag;
    private HashMap<String, Fragment> tabMap;

    private FragmentTabHost tabHost;

    protected int layoutId;
    /**
     * One Gson instance for the class. Here it turns settings into JSON for logging, and
     * subclasses use it to save and load settings in preferences.
     */
    final protected Gson gson = new Gson();

    /**
     * Preview fragment that receives every settings change. A subclass must assign it before any
     * imageSettingChanged call, or the forwarding call throws NullPointerException.
     */
    TextClockFragment textClockFragment;
    BackgroundAppearanceConfigFragment backgroundAppearanceConfigFragment;
    ThemeConfigFragment themeConfigFragment;
    FontConfigFragment fontConfigFragment;
    TextAppearanceConfigFragment textAppearanceConfigFragment;
    TextOutlineConfigFragment textOutlineConfigFragment;
    LayoutConfigFragment layoutConfigFragment;
    AdvancedConfigFragment advancedConfigFragment;

    private int mAppWidgetId;
    private boolean isExistingWidget = false;

    /**
     * Current working settings. Each change callback replaces the whole object, and
     * loadImageSettings returns it unchanged, so it stays null until a subclass loads settings or
     * a fragment sends some.
     */
    ImageSettings imageSettings;

    HorizontalScrollView tabsHorizontalScrollView;

    /**
     * Dirty flags, one per settings section, all starting false. A true flag means that section's
     * controls should be reloaded from imageSettings.
     */
    protected boolean backgroundUpdateFlag = false;
    protected boolean textUpdateFlag = false;
    protected boolean outlineUpdateFlag = false;
    protected boolean fontUpdateFlag = false;
    protected boolean layoutUpdateFlag = false;

    // Activity overide methods

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the menu that holds the Done item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.widget_config, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //noinspection SimplifiableIfStatement
        boolean toReturn;

        // Done is consumed here and returns true. Every other item falls through to the
        // superclass.
        switch (item.getItemId())
        {
            case R.id.doneButton:
                donePressed();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
        }

        return toReturn;
    }

    abstract protected void donePressed();

    /**
     * The purchase screen reports to this activity with a request code that names no fragment, so
     * one config fragment hands the result on to the open dialogs.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment fragment : getSupportFragmentManager().getFragments())
        {
            if (fragment instanceof AbstractConfigFragment)
            {
                fragment.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    /**
     * Read-and-clear: returns whether a background refresh is pending and resets the flag, so only
     * the first caller after it was set sees true.
     */
    public boolean controlsNeedUpdatingBackground()
    {
        boolean temp = backgroundUpdateFlag;
        backgroundUpdateFlag = false;

        return temp;
    }

    /**
     * Read-and-clear, in the same way as the background flag.
     */
    public boolean controlsNeedUpdatingText()
    {
        boolean temp = textUpdateFlag;
        textUpdateFlag = false;

        return temp;
    }

    /**
     * Read-and-clear, in the same way as the background flag.
     */
    public boolean controlsNeedUpdatingOutline()
    {
        boolean temp = outlineUpdateFlag;
        outlineUpdateFlag = false;

        return temp;
    }

    /**
     * Unlike the other getters, this does not clear the flag. It stays true until
     * setControlsNeedUpdatingLayout(false) is called, so every reader gets the same answer.
     */
    public boolean controlsNeedUpdatingLayout()
    {
        return layoutUpdateFlag;
    }

    public void setControlsNeedUpdatingLayout(boolean shouldBeUpdated)
    {
        layoutUpdateFlag = shouldBeUpdated;
    }

    /**
     * Read-and-clear, in the same way as the background flag.
     */
    public boolean controlsNeedUpdatingFont()
    {
        boolean temp = fontUpdateFlag;
        fontUpdateFlag = false;

        return temp;
    }

    /**
     * Marks every section dirty, then asks each attached config fragment to refresh. The flags are
     * set before the loop so they are already true when updateControls runs. The null check covers
     * a fragment manager that returns no fragment list.
     */
    public void forceControlUpdate()
    {
        backgroundUpdateFlag = true;
        textUpdateFlag = true;
        outlineUpdateFlag = true;
        layoutUpdateFlag = true;
        fontUpdateFlag = true;

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null)
        {
            for (Fragment fragment : fragments)
            {
                // Only AbstractConfigFragment instances are refreshed; other fragment types are
                // skipped.
                if (fragment instanceof AbstractConfigFragment)
                {
                    ((AbstractConfigFragment) fragment).updateControls();
                }
            }
        }
    }

    // Config Activity interface overrides

    public boolean hasPaid()
    {
        // Reads the purchase flag from the app's private preference file. It is false when the key
        // was never written.
        SharedPreferences preferences = getSharedPreferences(AppConstants.MY_PREFERENCES, Activity.MODE_PRIVATE);
        return preferences.getBoolean(AppConstants.PREFERENCE_HAS_PURCHASED_PRO, false);
    }

    /**
     * Logs the full settings as JSON, keeps them as the current settings, then forwards them to
     * the preview. The two callbacks below do the same and differ only in which preview method
     * receives the settings.
     */
    public void imageSettingChanged(ImageSettings imageSettings)
    {
        Log.i(AppConstants.APP_NAME, "Recived image settings: " + gson.toJson(imageSettings));
        this.imageSettings = imageSettings;
        textClockFragment.imageSettingChanged(imageSettings);
    }

    public void imageSettingChangedUpdateText(ImageSettings imageSettings)
    {
        Log.i(AppConstants.APP_NAME, "Recived image settings: " + gson.toJson(imageSettings));
        this.imageSettings = imageSettings;
        textClockFragment.imageSettingChangedUpdateText(imageSettings);
    }

    public void imageSettingChangedUpdateBounds(ImageSettings imageSettings)
    {
        Log.i(AppConstants.APP_NAME, "Recived image settings: " + gson.toJson(imageSettings));
        this.imageSettings = imageSettings;
        textClockFragment.imageSettingChangedUpdateBounds(imageSettings);
    }

    /**
     * Returns the stored object itself, not a copy. A caller that changes it therefore changes the
     * activity's settings directly.
     */
    public ImageSettings loadImageSettings()
    {
        return this.imageSettings;
    }

    /**
     * Seven-page adapter in a fixed order. A page's title and its fragment are both looked up by
     * position, so the title list and the getItem switch must stay in the same order.
     * FragmentStatePagerAdapter may destroy off-screen fragments and later create them again
     * through getItem.
     */
    public class ConfigTabPagerAdapter
            extends FragmentStatePagerAdapter
            implements MaterialTabs.CustomTabProvider
    {

        private LinkedHashMap<String, Fragment> tabMap;
        private ArrayList<AbstractConfigFragment> configFragments;
        private ArrayList<String> fragmentTitles = new ArrayList<>();

        /**
         * Titles are read from resources when the adapter is built, so getCount is always seven.
         */
        public ConfigTabPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
            fragmentTitles.add(getResources().getString(R.string.tab_title_theme));
            fragmentTitles.add(getResources().getString(R.string.tab_title_font));
            fragmentTitles.add(getResources().getString(R.string.tab_title_text_colour));
            fragmentTitles.add(getResources().getString(R.string.tab_title_background_colour));
            fragmentTitles.add(getResources().getString(R.string.tab_title_text_outline));
            fragmentTitles.add(getResources().getString(R.string.tab_title_layout));
            fragmentTitles.add(getResources().getString(R.string.tab_title_advanced));
        }

        @Override
        public Fragment getItem(int position)
        {
            AbstractConfigFragment fragment;

            // Position 0, and any position outside 1 to 6, gives the theme page. For example,
            // position 3 gives the background page, matching the fourth title.
            switch (position)
            {
                case 1:
                    fragment = new FontConfigFragment();
                    break;
                case 2:
                    fragment = new TextAppearanceConfigFragment();
                    break;
                case 3:
                    fragment = new BackgroundAppearanceConfigFragment();
                    break;
                case 4:
                    fragment = new TextOutlineConfigFragment();
                    break;
                case 5:
                    fragment = new LayoutConfigFragment();
                    break;
                case 6:
                    fragment = new AdvancedConfigFragment();
                    break;
                default:
                    fragment = new ThemeConfigFragment();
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
         * Every tab gets a new inflation of the same multiline layout, whatever its position, with
         * no parent attached.
         */
        public View getCustomTabView(ViewGroup parent, int position)
        {
            return LayoutInflater.from(getApplication()).inflate(R.layout.multiline_tab, null, false);
        }
    }
}
