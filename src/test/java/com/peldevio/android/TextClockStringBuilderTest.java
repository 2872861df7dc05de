/*
 * Checks the fuzzy clock text from TextClockStringBuilder for English and German, in capitals, in
 * the device's language, and the cached widest line. Each answer is three lines joined by
 * newlines, and the first or last line may be empty. Worked cases pin which phrase each minute
 * falls into and when the hour rolls over.
 */
package com.peldevio.android;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TextClockStringBuilderTest {
    private static String fuzzy(ImageSettings settings, int hour, int minute) {
        // Only hour and minute are set; the date and seconds stay those of the moment the test
        // runs.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, hour);
        time.set(Calendar.MINUTE, minute);
        return new TextClockStringBuilder(Host.app(), settings).dateToFuzzyTextTime(time);
    }

    private static String fuzzy(String language, boolean allCaps, int hour, int minute) {
        ImageSettings settings = new ImageSettings();
        settings.setLanguageLocale(new Locale(language));
        settings.setAllCaps(allCaps);
        return fuzzy(settings, hour, minute);
    }

    @Test
    public void englishPicksTemplatesBySlotAndRollsTheHour() {
        // For example, 2:03 gives "almost five past two", and from 2:33 the hour rolls to three
        // ("twenty five to three"). Both 23:59 and 12:31 name twelve, so hours are named on a
        // twelve-hour clock.
        assertEquals("\ntwo\no'clock", fuzzy("en", false, 2, 0));
        assertEquals("just after\ntwo\no'clock", fuzzy("en", false, 2, 1));
        assertEquals("almost\nfive past\ntwo", fuzzy("en", false, 2, 3));
        assertEquals("almost\nhalf past\ntwo", fuzzy("en", false, 2, 28));
        assertEquals("almost\ntwenty five to\nthree", fuzzy("en", false, 2, 33));
        assertEquals("\nquarter to\nthree", fuzzy("en", false, 2, 45));
        assertEquals("almost\nthree\no'clock", fuzzy("en", false, 2, 58));
        assertEquals("almost\ntwelve\no'clock", fuzzy("en", false, 23, 59));
        assertEquals("just after\nhalf past\ntwelve", fuzzy("en", false, 12, 31));
    }

    @Test
    public void germanNamesTheNextHourFromTheFifthSlot() {
        // German names the next hour from :23 on ("fünf vor halb drei"), while :18 still names
        // two; on the hour the third line is left empty.
        assertEquals("fast\nzwanzig nach\nzwei", fuzzy("de", false, 2, 18));
        assertEquals("fast\nfünf vor halb\ndrei", fuzzy("de", false, 2, 23));
        assertEquals("\nhalb\ndrei", fuzzy("de", false, 2, 30));
        assertEquals("kurz nach\nzwanzig vor\ndrei", fuzzy("de", false, 2, 41));
        assertEquals("fast\ndrei\n", fuzzy("de", false, 2, 59));
        assertEquals("\neins\n", fuzzy("de", false, 13, 0));
    }

    @Test
    public void capitalsFollowTheLanguage() {
        assertEquals("JUST AFTER\nTWO\nO'CLOCK", fuzzy("en", true, 2, 1));
        assertEquals("FAST\nFÜNF VOR HALB\nDREI", fuzzy("de", true, 2, 23));
    }

    @Test
    public void theDefaultLanguageIsTheDevices() {
        // Sets the device locale to German; with languageIsDefault true, the English locale set
        // below is expected to be ignored.
        RuntimeEnvironment.setQualifiers("de");
        ImageSettings settings = new ImageSettings();
        settings.setLanguageIsDefault(true);
        settings.setLanguageLocale(Locale.ENGLISH);
        assertEquals("\nhalb\ndrei", fuzzy(settings, 2, 30));
    }

    @Test
    public void theWidestLineIsCachedPerLocale() {
        SharedPreferences prefs = Host.prefs();
        // The overload given preferences stores its result under the language code followed by
        // "WidestString", here "enWidestString".
        assertEquals("twenty five past", TextClockStringBuilder.getOrCalcWidestString(Host.app(), prefs, Locale.ENGLISH));
        assertEquals("twenty five past", prefs.getString("enWidestString", ""));
        assertEquals("fünf nach halb", TextClockStringBuilder.getOrCalcWidestString(Host.app(), Locale.GERMAN));

        // A stored value is returned as it stands, without being worked out again.
        prefs.edit().putString("enWidestString", "cached").commit();
        assertEquals("cached", TextClockStringBuilder.getOrCalcWidestString(Host.app(), prefs, Locale.ENGLISH));
    }
}
