/*
 * Builds fuzzy, word-based time strings from localized resource arrays and templates, and
 * estimates the widest line such a string can produce. Both constructors load the strings for a
 * locale by briefly switching the shared Resources configuration, reading every array and
 * template, and then restoring the original locale. dateToFuzzyTextTime rounds the minute to a
 * multiple of five, picks a template and a random preposition, and fills in the marker strings.
 * getOrCalcWidestString caches the widest-line result in shared preferences per locale, so it is
 * computed at most once per locale while its stored value stays non-empty.
 */
package com.peldevio.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

/**
 * This handles the generating the fuzzy-text representation of the current time based on the specified Locale and
 * language-specific translations, configured templates and system time.
 */
public class TextClockStringBuilder {
  /**
   * Read by dateToFuzzyTextTime for the all-caps option; the Locale-only constructor never sets
   * it.
   */
  private ImageSettings imageSettings;

  private Resources res;
  /**
   * Starts null, so the first updateImageSettingsAndLocale call always loads resources.
   */
  private Locale currentlyLoadedLocale;
  /**
   * Three preposition arrays indexed by fuzzy factor plus one: 0 before, 1 on, 2 after.
   */
  final private String[][] prepositionText = new String[3][];
  private String[] hoursText;
  private String[] minutesText;
  private String templateJustBeforeHour;
  private String templateBeforeHour;
  private String templateOnHour;
  private String templateAfterHour;
  private String prepChar;
  private String minuteChar;
  private String hourDownChar;
  private String hourUpChar;
  /**
   * Five-minute slot index, read from a string resource, that separates "after the hour" phrasing
   * from "before the hour" phrasing.
   */
  private int hourSplitPoint;

  public TextClockStringBuilder(Context context, ImageSettings imageSettings) {
    res = context.getResources();
    this.imageSettings = imageSettings;
    updateImageSettingsAndLocale(imageSettings);
  }

  /**
   * Loads resources for a fixed locale without ImageSettings; getOrCalcWidestString uses it only
   * to measure strings.
   */
  public TextClockStringBuilder(Context context, Locale locale) {
    res = context.getResources();
    Configuration displayConfig = new Configuration(res.getConfiguration());
    updateLocaleAndResources(locale, displayConfig);
  }

  /**
   * Reloads resources only when the resolved locale differs from the loaded one; the
   * default-language option resolves to the device configuration's locale.
   */
  public void updateImageSettingsAndLocale(ImageSettings imageSettings) {
    this.imageSettings = imageSettings;
    Configuration displayConfig = new Configuration(res.getConfiguration());
    Locale originalLocale = displayConfig.locale;
    Locale newLocale = imageSettings.isLanguageIsDefault() ? originalLocale : imageSettings.getLanguageLocale();

    if (!newLocale.equals(currentlyLoadedLocale)) {
      updateLocaleAndResources(newLocale, displayConfig);
    }
  }

  public static String getOrCalcWidestString(Context context, Locale desiredLocale) {
    SharedPreferences prefs = context.getSharedPreferences(AppConstants.MY_PREFERENCES, Context.MODE_PRIVATE);
    return getOrCalcWidestString(context, prefs, desiredLocale);
  }

  /**
   * The empty string doubles as "not cached", so a stored empty result would be recomputed on each
   * call. The key is the locale's toString plus a suffix, e.g. "en_GBWidestString".
   */
  public static String getOrCalcWidestString(Context context, SharedPreferences prefs, Locale desiredLocale) {
    String widestTimeString = prefs.getString(desiredLocale + "WidestString", "");

    if (widestTimeString.equals("")) {
      // Need to recalculate and store
      TextClockStringBuilder textClockStringBuilder = new TextClockStringBuilder(context, desiredLocale);
      widestTimeString = textClockStringBuilder.getWidestString();

      SharedPreferences.Editor prefsEditor = prefs.edit().putString(desiredLocale + "WidestString", widestTimeString);
      // apply writes asynchronously to disk, but the in-memory value is visible to later reads at
      // once.
      prefsEditor.apply();
    }

    return widestTimeString;
  }

  /**
   * The locale switch must wrap loadResources exactly: resources are read under newLocale, then
   * the caller-visible configuration is put back so the rest of the app keeps its own locale.
   */
  private void updateLocaleAndResources(Locale newLocale, Configuration displayConfig) {
    Locale originalLocale = displayConfig.locale;

    displayConfig.locale = newLocale;
    res.updateConfiguration(displayConfig, res.getDisplayMetrics());
    currentlyLoadedLocale = newLocale;
    loadResources(res);

    displayConfig.locale = originalLocale;
    res.updateConfiguration(displayConfig, res.getDisplayMetrics());
  }

  /**
   * Picks the longest string; among equal lengths it keeps the one with more W or M letters
   * (case-insensitive), and the first one on a full tie. Returns "" for an empty array.
   */
  private static String getLongestString(String[] stringArray) {
    String outStr = "";
    int maxWide = 0;

    // Any W or M's are likely to be wider than an average string
    for (String s : stringArray) {
      int wideLength;
      if (s.length() > outStr.length()) {
        outStr = s;
        wideLength = s.length() - s.replaceAll("(?i)(w|m)", "").length();
        maxWide = wideLength;
      } else if (s.length() == outStr.length()) {
        // Do something special with W's and M's
        if (maxWide < s.length() - s.replaceAll("(?i)(w|m)", "").length()) {
          outStr = s;
          wideLength = s.length() - s.replaceAll("(?i)(w|m)", "").length();
          maxWide = wideLength;
        }
      }
    }
    return outStr;
  }

  /*
   * Generates the fuzzy string representation of the given date
   */
  public String dateToFuzzyTextTime(Calendar inDate) {
    int realMinute = inDate.get(Calendar.MINUTE);
    int hour = inDate.get(Calendar.HOUR_OF_DAY);
    // 0 when the minute is a multiple of five, 1 when one or two minutes past, -1 when one or two
    // minutes before the next multiple.
    int fuzzyFactor = getFuzzyFactor(realMinute);
    int prepositionsLength = prepositionText[fuzzyFactor + 1].length; // +1 to align [-1 to +1] with array
    int tempMinute;
    int tempHour;
    Random random = new Random();

    tempMinute = realMinute;
    tempHour = hour;
    // Rounds up: at 10:33 the factor is -1, so tempMinute becomes 38 and the minute word comes
    // from slot 38 / 5 = 7.
    if (fuzzyFactor == -1) {
      // We will show that it's 5 minutes later
      tempMinute = (realMinute + 5) % 60;
      // Need to check for the rollover to a new hour.
      if (realMinute / 5 == hourSplitPoint) {
        // We're crossing hour
        tempHour = (hour + 1) % 12;
      }
    }

    String useTemplate;
    // Minutes 0-2 use the on-hour template. Minutes 58 and 59 wrap to 0 and 1 and use the
    // just-before-hour template. With a split point of 6, minutes 35-57 use before-hour, and 3-34
    // use after-hour.
    if ((realMinute + 2) / 5 == 0) {
      useTemplate = templateOnHour;
    } else if ((realMinute + 2) % 60 < 3) {
      useTemplate = templateJustBeforeHour;
    } else if (realMinute / 5 > hourSplitPoint) {
      useTemplate = templateBeforeHour;
    } else {
      useTemplate = templateAfterHour;
    }

    // Each call draws a fresh random preposition from the array for this fuzzy factor. Replacement
    // runs marker by marker, so a marker string that appears inside substituted text would be
    // replaced again.
    String outStr = useTemplate.replace(prepChar, prepositionText[fuzzyFactor + 1][random.nextInt(prepositionsLength)]);
    outStr = outStr.replace(minuteChar, minutesText[tempMinute / 5]);
    // HOUR_OF_DAY runs 0-23, so the modulo maps onto a twelve-entry hour array; the "up" word is
    // the following hour.
    outStr = outStr.replace(hourDownChar, hoursText[tempHour % 12]);
    outStr = outStr.replace(hourUpChar, hoursText[(tempHour + 1) % 12]);

    if (imageSettings.isAllCaps()) {
      outStr = outStr.toUpperCase(currentlyLoadedLocale);
    }

    return outStr;
  }

  // return value for off_5 is -1, on is 0 and over is 1
  private int getFuzzyFactor(int inMin) {
    int fuzzyFactor = 0;

    // inMin comes from Calendar.MINUTE, so it is never negative and every remainder 0-4 has a
    // case.
    switch (inMin % 5) {
      case 0:
        fuzzyFactor = 0;
        break;
      case 1:
        fuzzyFactor = 1;
        break;
      case 2:
        fuzzyFactor = 1;
        break;
      case 3:
        fuzzyFactor = -1;
        break;
      case 4:
        fuzzyFactor = -1;
        break;
    }
    return fuzzyFactor;
  }

  private void loadResources(Resources res) {
    minutesText = res.getStringArray(R.array.minutes_array);
    hoursText = res.getStringArray(R.array.hours_array);
    // Throws NumberFormatException if the resource is not an integer string.
    hourSplitPoint = Integer.valueOf(res.getString(R.string.before_after_split_point));

    // Indexing corresponds to fuzzyFactor + 1 to give positive values
    prepositionText[0] = res.getStringArray(R.array.preposition_array_before);
    prepositionText[1] = res.getStringArray(R.array.preposition_array_on);
    prepositionText[2] = res.getStringArray(R.array.preposition_array_after);

    templateJustBeforeHour = res.getString(R.string.time_template_just_before_hour);
    templateBeforeHour = res.getString(R.string.time_template_before_hour);
    templateOnHour = res.getString(R.string.time_template_on_hour);
    templateAfterHour = res.getString(R.string.time_template_after_hour);
    prepChar = res.getString(R.string.preposition_char);
    minuteChar = res.getString(R.string.minutes_char);
    hourDownChar = res.getString(R.string.hour_round_down_char);
    hourUpChar = res.getString(R.string.hour_round_up_char);
  }

  // Used only for calculating the widest string for sizing ourselves to fit it.
  // Iterates through preposition, minute and hour arrays to find longest of each, then replaces markers in the
  // templates with these strings and tries to find the widest (usually longest) line of the longest template.
  private String getWidestString() {
    String[] tmp = new String[3];
    tmp[0] = getLongestString(prepositionText[0]);
    tmp[1] = getLongestString(prepositionText[1]);
    tmp[2] = getLongestString(prepositionText[2]);
    // Longest preposition across all three arrays, each reduced to its own longest first.
    String longestPreposition = getLongestString(tmp);
    String longestMinute = getLongestString(minutesText);
    String longestHour = getLongestString(hoursText);

    String[] templates = new String[]{templateJustBeforeHour, templateBeforeHour, templateOnHour, templateAfterHour};
    for (int i = 0; i < templates.length; i++) {

      templates[i] = templates[i].replace(prepChar, longestPreposition);
      templates[i] = templates[i].replace(minuteChar, longestMinute);
      templates[i] = templates[i].replace(hourDownChar, longestHour);
      // Both hour markers take the same longest hour word, since only width matters here.
      templates[i] = templates[i].replace(hourUpChar, longestHour);
    }

    String longestFinalTemplate = getLongestString(templates);
    //noinspection RegExpRedundantEscape,RegExpSingleCharAlternation
    tmp = longestFinalTemplate.split("\\n");
    return getLongestString(tmp);
  }
}
