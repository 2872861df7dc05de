/*
 * Screen-saver service that draws the fuzzy text clock as a full-screen image and redraws it every
 * minute. When attached to its window, it loads the saved daydream ImageSettings from preferences,
 * or creates and saves defaults on first run. When dreaming starts, it takes the display size,
 * finds the image view, starts a timer aligned to the next minute and draws once. Timer ticks run
 * on a background thread and are posted to the handler, so imageUpdate runs on the thread that
 * created the service. The string and image builders are created lazily and reused.
 */
package com.peldevio.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.dreams.DreamService;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class PeldevioDaydreamService
        extends DreamService
{
    private ImageView dreamImageView;
    String previewText = "";
    /**
     * Cleared by each timer tick so the next imageUpdate recomputes the time text; set again once
     * it does.
     */
    boolean timeStillValid = false;
    /**
     * True while a draw is pending because the image view was not available yet.
     */
    boolean updateRequired = false;
    boolean textChangeRequired = false;
    Timer timer;
    TimerTask timerTask;
    /**
     * Built with the no-argument constructor while the service is constructed, so it posts to that
     * thread's looper. The timer task uses it to leave the timer thread.
     */
    final Handler handler = new Handler();

    private TextClockImageBuilder textClockImageBuilder;
    private TextClockStringBuilder textClockStringBuilder;

    private int imageWidth;
    private int imageHeight;
    private int imageBoundingWidth;
    private int imageBoundingHeight;

    ImageSettings imageSettings;
    private Gson gson = new Gson();

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Non-interactive, so user interaction ends the dream. Fullscreen and bright so the clock
        // is fully visible.
        setInteractive(false);
        setFullscreen(true);
        setScreenBright(true);

        setContentView(R.layout.peldevio_daydream);

        // Provisional 300 by 100 dp size; onDreamingStarted replaces it with the full display
        // size.
        imageWidth = dipToPixels(300);
        imageHeight = dipToPixels(100);

        imageBoundingWidth = imageWidth;
        imageBoundingHeight = imageHeight;

        SharedPreferences preferences = getApplication().
                getSharedPreferences(AppConstants.MY_PREFERENCES, Activity.MODE_PRIVATE);
        String imageSettingsHolder = preferences.getString("Daydream_ImageSettings", "");

        // An empty string is also the fallback when the key is missing, so this test separates
        // first run from later runs.
        if (imageSettingsHolder.length() > 0)
        {
            imageSettings = gson.fromJson(imageSettingsHolder, ImageSettings.class);
        }
        else
        {
            imageSettings = createDefaultImageSettings();
            SharedPreferences.Editor prefs = preferences.edit();
            prefs.putString("Daydream_ImageSettings", gson.toJson(imageSettings));
            prefs.apply();

            // Crash reporting is started, and the first-start analytics event logged, only on the
            // first-run branch.
            Fabric.with(this, new Crashlytics());
            Answers.getInstance().logCustom(new CustomEvent(AppConstants.EVENT_DAYDREAM_START_NEW));
        }
    }

    @Override
    public void onDreamingStarted()
    {
        super.onDreamingStarted();
        // Uses the full display size in pixels for both the image size and the bounding size.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        imageWidth = displayMetrics.widthPixels;
        imageHeight = displayMetrics.heightPixels;

        imageBoundingWidth = imageWidth;
        imageBoundingHeight = imageHeight;

        dreamImageView = findViewById(R.id.dreamImage);

        updateRequired = true;

        // The timer's first tick comes only at the next minute boundary, so the immediate
        // imageUpdate is what first puts a picture on screen.
        startTimer();
        imageUpdate();
    }

    @Override
    public void onDreamingStopped()
    {
        super.onDreamingStopped();
        stopTimer();
    }

    /**
     * Redraws the clock image, or only sets updateRequired when the view is not found yet. The
     * builders are created on the first draw. After that, settings reach the string builder only
     * through updateImageSettingsAndLocale in the text-change branch. The text is recomputed when
     * the time is stale; the textChangeRequired branch runs only when the time is still valid.
     */
    private void imageUpdate()
    {
        Log.d(AppConstants.APP_NAME, "TextClockFragment called imageUpdate, previewImage is" + dreamImageView + ", updateRequired is " + updateRequired);

        if (dreamImageView != null)
        {
            // Fetched on every draw for the current language locale. The value is passed both to
            // the image builder's constructor and to buildImage.
            String widestString = TextClockStringBuilder.getOrCalcWidestString(this, imageSettings.getLanguageLocale());

            Log.d(AppConstants.APP_NAME, "TextClockFragment called imageUpdate, widestString is" + widestString +
                    ", textClockStringBuilder is " + textClockStringBuilder + ", textClockImageBuilder is " + textClockImageBuilder);

            if (textClockImageBuilder == null || textClockStringBuilder == null)
            {
                textClockStringBuilder = new TextClockStringBuilder(this, imageSettings);
                textClockImageBuilder = new TextClockImageBuilder(imageSettings, widestString);
            }

            Log.d(AppConstants.APP_NAME, "TextClockFragment called imageUpdate, timeStillValid is " + timeStillValid + ", previewText is " + previewText);

            if (!timeStillValid)
            {
                Calendar currentTime = Calendar.getInstance();
                previewText = textClockStringBuilder.dateToFuzzyTextTime(currentTime);
                timeStillValid = true;
            }
            else if (textChangeRequired)
            {
                Calendar currentTime = Calendar.getInstance();
                textClockStringBuilder.updateImageSettingsAndLocale(imageSettings);
                previewText = textClockStringBuilder.dateToFuzzyTextTime(currentTime);
                textChangeRequired = false;
            }

            // Renders at the sizes set in onDreamingStarted; in each size pair, height is passed
            // before width.
            dreamImageView.setImageBitmap(textClockImageBuilder.buildImage(imageSettings, previewText, widestString, imageHeight, imageWidth, imageBoundingHeight, imageBoundingWidth));

            updateRequired = false;
        }
        else
        {
            updateRequired = true;
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();


    }

    private void startTimer()
    {
        timer = new Timer();
        initializeTimerTask();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Milliseconds to the next whole minute. At 12:00:45.300 this is (60 − 45) × 1000 − 300 =
        // 14700, after which the task repeats every 60000 ms. Exactly on a minute boundary it
        // gives a full 60000.
        int milisecondsToNextMinute = (60 - calendar.get(Calendar.SECOND)) * 1000 -
                calendar.get(Calendar.MILLISECOND);
        timer.schedule(timerTask, milisecondsToNextMinute, 60000);
    }

    private void stopTimer()
    {
        if (timer != null)
        {
            // A cancelled Timer cannot be rescheduled, so startTimer always builds a new one.
            // Setting the field to null makes a second stopTimer call do nothing.
            timer.cancel();
            timer = null;
        }
    }

    private void initializeTimerTask()
    {
        timerTask = new TimerTask()
        {
            public void run()
            {
                // Posting moves the redraw from the timer thread to the handler's thread. The null
                // check skips ticks that arrive before settings exist.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if (imageSettings != null)
                        {
                            timeStillValid = false;
                            imageUpdate();
                        }
                    }
                });
            }
        };
    }

    private String getTextFromPreferences()
    {
        // Reads the default preference file, not MY_PREFERENCES, and falls back to a resource
        // string.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getString(getString(R.string.pref_dream_text_key), getString(R.string.pref_dream_text_default));
    }

    private int dipToPixels(int inDip)
    {
        // Adding 0.5 before the int cast rounds positive values to the nearest whole number. For
        // example, 101 dp at density 1.5 is 151.5, plus 0.5 gives 152.
        return (int) ((TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inDip, getResources().getDisplayMetrics()) + 0.5));
    }

    protected ImageSettings createDefaultImageSettings()
    {
        // First-run defaults. The bounding width is 10 less than the image width, and the language
        // follows the device configuration locale with languageIsDefault set.
        ImageSettings newImageSettings = new ImageSettings();
        newImageSettings.setWidth(400);
        newImageSettings.setHeight(200);
        newImageSettings.setBoundingWidth(390);
        newImageSettings.setBoundingHeight(200);
        newImageSettings.setInnerPaddingX(AppConstants.DEFAULT_X_PADDING);
        newImageSettings.setInnerPaddingY(AppConstants.DEFAULT_Y_PADDING);
        newImageSettings.setHorizontalAlignment(Paint.Align.LEFT);
        newImageSettings.setVerticalAlignment(ImageSettings.VerticalAlignment.TOP);
        newImageSettings.setFontPath("");
        newImageSettings.setAllCaps(false);
        newImageSettings.setTextColour(Color.WHITE);
        newImageSettings.setOutlineColour(Color.BLACK);
        newImageSettings.setOutlineSize(2);
        newImageSettings.setBackgroundColour(Color.BLACK);
        newImageSettings.setBorderStyle(ImageSettings.BorderStyle.RECTANGLE_ROUNDED);
        newImageSettings.setLanguageLocale(getResources().getConfiguration().locale);
        newImageSettings.setClockLocation(ImageSettings.ClockLocation.DAYDREAM);
        newImageSettings.setLanguageIsDefault(true);

        return newImageSettings;
    }
}
