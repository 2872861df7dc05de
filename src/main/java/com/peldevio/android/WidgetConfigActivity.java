/*
 * Configuration screen for one home-screen widget instance, built on AbstractConfigActivity, whose
 * imageSettings, gson, layoutId and update flags it fills in. onCreate sets up the tabbed pager
 * and preview fragment, marks the result as cancelled, and finds the widget id from the launch
 * intent's extras. When the activity is launched with the reconfigure action, it instead takes the
 * id from the data URI's last path segment and reloads that widget's saved ImageSettings JSON.
 * donePressed writes the settings back under the widget id, then either places a new widget and
 * returns RESULT_OK with its id, or broadcasts a refresh for an existing one.
 */
package com.peldevio.android;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;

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

public class WidgetConfigActivity extends AbstractConfigActivity implements AbstractConfigFragment.SettingChangeListener {
  private int mAppWidgetId;
  /**
   * Set only when saved settings were found for the reconfigured id; it decides which branch
   * donePressed takes.
   */
  private boolean isExistingWidget = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.config_picture_fragment);

    ViewPager viewPager = findViewById(R.id.view_pager);
    viewPager.setAdapter(new AbstractConfigActivity.ConfigTabPagerAdapter(getSupportFragmentManager()));
    viewPager.setOffscreenPageLimit(0);

    MaterialTabs materialTabs = findViewById(R.id.material_tabs);
    materialTabs.setViewPager(viewPager);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle(getResources().getString(R.string.config_widget_name_picture));
    setSupportActionBar(toolbar);

    // Initialize Crashlytics
    Fabric.with(this, new Crashlytics());
    // The widget host treats a cancelled result as "do not add the widget", so backing out before
    // Done discards a new placement.
    setResult(RESULT_CANCELED);

    Intent lastIntent = getIntent();
    Bundle extras = lastIntent.getExtras();
    mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    if (extras != null) {
      mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
        AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      finish();
    }

    String intentAction = lastIntent.getAction();
    if (AppConstants.WIDGET_RECONFIG.equals(intentAction)) {
      // Reconfigure intents carry the id in the URI path rather than in extras, e.g. a last
      // segment of "42" gives id 42; a non-numeric segment throws NumberFormatException.
      String uriLastSegment = lastIntent.getData().getLastPathSegment();

      mAppWidgetId = Integer.parseInt(uriLastSegment);
      if (mAppWidgetId > -1) {
        // We're reconfiguring an existing widget - find the existing settings
        SharedPreferences data = getApplication().getSharedPreferences(AppConstants.MY_PREFERENCES, Context.MODE_PRIVATE);
        String settingsString = data.getString(mAppWidgetId + "_ImageSettings", "");
        if (settingsString.length() > 0) {

          // Reuses the stored JSON and layout id; -1 is the fallback when no layout id was saved.
          imageSettings = gson.fromJson(settingsString, ImageSettings.class);
          isExistingWidget = true;
          layoutId = data.getInt(mAppWidgetId + "LayoutID", -1);

          // All three update flags are raised so the base activity treats background, text and
          // outline as changed for the loaded settings.
          backgroundUpdateFlag = true;
          textUpdateFlag = true;
          outlineUpdateFlag = true;
        }
      } else {
        finish();
      }
    }

    textClockFragment = (TextClockFragment) getSupportFragmentManager()
      .findFragmentById(R.id.textclock_fragment);

    // Converts 4 dp to pixels for the current screen density before using it as the gap between
    // pages.
    final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
      getResources().getDisplayMetrics());
    viewPager.setPageMargin(pageMargin);
    viewPager.setCurrentItem(0);
  }

  @Override
  protected void donePressed() {
    SharedPreferences.Editor prefsEditor = getApplication().getSharedPreferences(
      AppConstants.MY_PREFERENCES, Context.MODE_PRIVATE).edit();
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getApplication());

    // First save the new ImageSettings object across to shared preferences for this instance (or create a new set of settings for new widget)
    String settingsString = gson.toJson(imageSettings);
    prefsEditor.putString(mAppWidgetId + "_ImageSettings", settingsString);

    if (!isExistingWidget) {
      // Create a default RemoteViews, but we may subsequently do extra stuff to customise
      @SuppressWarnings("deprecation")
      RemoteViews remoteViews = new RemoteViews(getApplication().getPackageName(),
        R.layout.widget2_picture);
      Answers.getInstance().logCustom(new CustomEvent(AppConstants.EVENT_WIDGET_PLACE_NEW)
      );

      // Stores the layout resource of the widget's RemoteViews under "<id>LayoutID", which
      // onCreate reads back when reconfiguring.
      prefsEditor.putInt(mAppWidgetId + "LayoutID", remoteViews.getLayoutId());

      // Update the managed AppWidget using the remoteViews we've prepared
      appWidgetManager.updateAppWidget(mAppWidgetId, remoteViews);

      prefsEditor.apply();
      // Make sure we pass back the original appWidgetId
      Intent resultValue = new Intent();
      resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
      setResult(RESULT_OK, resultValue);
    } else {
      // apply updates the in-memory preferences immediately, so a receiver of the following
      // broadcast in this process reads the new settings.
      prefsEditor.apply();
      Answers.getInstance().logCustom(new CustomEvent(AppConstants.EVENT_WIDGET_EDIT_EXISTING));

      // Signal a cached widget refresh by intent
      Intent updateWidgetIntent = new Intent(AppConstants.WIDGET_FORCE_UPDATE);
      sendBroadcast(updateWidgetIntent);
    }

    finish();
  }

  /**
   * Six tabs whose titles are fixed in the constructor; the title order must match the
   * position-to-fragment mapping in getItem.
   */
  public class ConfigTabPagerAdapter extends FragmentStatePagerAdapter implements MaterialTabs.CustomTabProvider {
    private ArrayList<String> fragmentTitles = new ArrayList<>();

    public ConfigTabPagerAdapter(FragmentManager fragmentManager) {
      super(fragmentManager);
      // We could add more or less tabs here at will
      fragmentTitles.add(getResources().getString(R.string.tab_title_font));
      fragmentTitles.add(getResources().getString(R.string.tab_title_background_colour));
      fragmentTitles.add(getResources().getString(R.string.tab_title_text_colour));
      fragmentTitles.add(getResources().getString(R.string.tab_title_text_outline));
      fragmentTitles.add(getResources().getString(R.string.tab_title_layout));
      fragmentTitles.add(getResources().getString(R.string.tab_title_advanced));
    }

    @Override
    public Fragment getItem(int i) {
      AbstractConfigFragment fragmentToLoad;
      switch (i) {
        case 1:
          fragmentToLoad = new BackgroundAppearanceConfigFragment();
          break;
        case 2:
          fragmentToLoad = new TextAppearanceConfigFragment();
          break;
        case 3:
          fragmentToLoad = new TextOutlineConfigFragment();
          break;
        case 4:
          fragmentToLoad = new LayoutConfigFragment();
          break;
        case 5:
          fragmentToLoad = new AdvancedConfigFragment();
          break;
        default:
          fragmentToLoad = new FontConfigFragment();
      }
      return fragmentToLoad;
    }


    @Override
    public int getCount() {
      return fragmentTitles.size();
    }


    @Override
    public CharSequence getPageTitle(int position) {
      return fragmentTitles.get(position);
    }


    @Override
    public View getCustomTabView(ViewGroup parent, int position) {
      return LayoutInflater.from(getApplication()).inflate(R.layout.multiline_tab, null, false);
    }
  }
}
