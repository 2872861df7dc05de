/*
 * Shows three preset looks as live clock previews and applies one to the user's settings when its
 * preview is tapped. onCreateView builds the three preset ImageSettings, and onViewCreated finds
 * the views and wires the click listeners. imageUpdate renders each preset through its own string
 * and image builder at a fixed preview size. A Timer started in onStart and cancelled in onStop
 * fires on each minute boundary and posts to a Handler, which marks the preview text stale and
 * redraws so the fuzzy time stays current. The flags timeStillValid, updateRequired and
 * textChangeRequired decide when text is regenerated and when a redraw must be retried.
 */
package com.peldevio.android.fragments;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.android.AppConstants;
import com.peldevio.android.ImageSettings;
import com.peldevio.android.PurchaseDialog;
import com.peldevio.android.R;
import com.peldevio.android.TextClockImageBuilder;
import com.peldevio.android.TextClockStringBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class ThemeConfigFragment extends AbstractConfigFragment
{
    FrameLayout blockedFrame;
    Button unlockButton;
    TextView lockLabel;
    ImageView lockIcon;
    AdView adView;

    /**
     * Each theme number has its own preview ImageView, preset ImageSettings and string/image
     * builder pair.
     */
    ImageView themePreview1;
    ImageView themePreview2;
    ImageView themePreview3;

    ImageSettings themeSettings1;
    ImageSettings themeSettings2;
    ImageSettings themeSettings3;

    /**
     * The builders are created lazily by imageUpdate the first time the previews exist, then
     * reused for every later redraw.
     */
    private TextClockStringBuilder textClockStringBuilder1;
    private TextClockImageBuilder textClockImageBuilder1;
    private TextClockStringBuilder textClockStringBuilder2;
    private TextClockImageBuilder textClockImageBuilder2;
    private TextClockStringBuilder textClockStringBuilder3;
    private TextClockImageBuilder textClockImageBuilder3;

    /**
     * Preview sizes in pixels, filled in onViewCreated from dp values.
     */
    private int imageHeight;
    private int imageWidth;
    private int imageBoundingHeight;
    private int imageBoundingWidth;

    //Used to manage triggering of the time updates
    Timer timer;
    TimerTask timerTask;
    /**
     * Created without a looper argument, so it is bound to the thread that constructs the
     * fragment; timer ticks are posted through it so that redraws run there rather than on the
     * Timer's own thread.
     */
    final Handler handler = new Handler();

    private LinearLayout themeWrapper1;
    private LinearLayout themeWrapper2;
    private LinearLayout themeWrapper3;

    /**
     * Cached preview strings, reused on each redraw until the time is marked stale.
     */
    String previewText1 = "";
    String previewText2 = "";
    String previewText3 = "";

    /**
     * While false, imageUpdate regenerates all three strings from the current time; each minute
     * tick resets it to false.
     */
    boolean timeStillValid = false;
    /**
     * Set when a redraw could not happen because the preview views were not found yet, so that
     * onStart knows to try again.
     */
    boolean updateRequired = true;
    /**
     * When true while the time is still valid, imageUpdate feeds each preset back to its string
     * builder before regenerating the text.
     */
    boolean textChangeRequired = false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.config_theme_fragment, container, false);

        //Initialise our three theme settings objects.
        //We do this before calling the superclass's onCreateView.
        themeSettings1 = createDefaultImageSettings();
        // All three presets start from the defaults, and theme 1 keeps them unchanged.
        themeSettings2 = createDefaultImageSettings();
        themeSettings3 = createDefaultImageSettings();

        // Theme 2 is a rounded rectangle with radius 20 and a black outline of size 2, with the
        // text centred in both directions.
        themeSettings2.setTextColour(Color.parseColor("#ff3947ff"));
        themeSettings2.setBackgroundColour(Color.parseColor("#82aa68fd"));
        themeSettings2.setBorderStyle(ImageSettings.BorderStyle.RECTANGLE_ROUNDED);
        themeSettings2.setRoundedRadius(20);
        themeSettings2.setOutlineColour(Color.BLACK);
        themeSettings2.setOutlineSize(2);
        themeSettings2.setVerticalAlignment(ImageSettings.VerticalAlignment.MIDDLE);
        themeSettings2.setHorizontalAlignment(Paint.Align.CENTER);

        // Theme 3 keeps the default radius and outline size and right-aligns the text.
        themeSettings3.setTextColour(Color.CYAN);
        themeSettings3.setBackgroundColour(Color.GRAY);
        themeSettings3.setBorderStyle(ImageSettings.BorderStyle.RECTANGLE_ROUNDED);
        themeSettings3.setOutlineColour(Color.DKGRAY);
        themeSettings3.setHorizontalAlignment(Paint.Align.RIGHT);

        // The superclass runs only after all three presets exist.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        //Add the AdView
        adView = view.findViewById(R.id.adView);
        if(!settingChangeListener.hasPaid())
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        //The size of the image we'd like to use for our previews, passed directly to our image builder functions
        imageWidth = dipToPixels(195);
        // At density 2.0, the previews come out at 390 by 130 pixels.
        imageHeight = dipToPixels(65);

        //Bounding size same as the image size
        imageBoundingWidth = imageWidth;
        // The text's bounding box covers the whole image, with no inner margin.
        imageBoundingHeight = imageHeight;

        //Prepare reference to the controls whose visibility we must update on purchase
        lockLabel = view.findViewById(R.id.ThemeLockedText);
        unlockButton = view.findViewById(R.id.ThemeUnlockButton);
        blockedFrame = view.findViewById(R.id.ThemeProBlock);
        lockIcon = view.findViewById(R.id.ThemeLockIcon);

        themePreview1 = view.findViewById(R.id.themePreview1);
        themePreview2 = view.findViewById(R.id.themePreview2);
        themePreview3 = view.findViewById(R.id.themePreview3);

        themeWrapper1 = view.findViewById(R.id.theme1Wrapper);
        themeWrapper2 = view.findViewById(R.id.theme2Wrapper);
        themeWrapper3 = view.findViewById(R.id.theme3Wrapper);

        themeWrapper1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               // Copies the preset's look into the user's settings, then asks the listener to
               // rebuild the text image and to force a control update.
               cloneSettings(imageSettings, themeSettings1);
               settingChangeListener.imageSettingChangedUpdateText(imageSettings);
               settingChangeListener.forceControlUpdate();
            }
        });

        themeWrapper2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cloneSettings(imageSettings, themeSettings2);
                settingChangeListener.imageSettingChangedUpdateText(imageSettings);
                settingChangeListener.forceControlUpdate();
            }
        });

        themeWrapper3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                cloneSettings(imageSettings, themeSettings3);
                settingChangeListener.imageSettingChangedUpdateText(imageSettings);
                settingChangeListener.forceControlUpdate();
            }
        });

        final ThemeConfigFragment fragment = this;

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

    //There aren't really any controls to update here
    @Override
    public void updateControls()
    {

    }

    //We've upgraded to Pro - remove the ads and locked views, leaving only regular controls
    @Override
    public void paidUpgrade(final boolean hasPaid)
    {
        // Only these five views toggle on this page.
        if(hasPaid)
        {
            lockLabel.setVisibility(View.GONE);
            unlockButton.setVisibility(View.GONE);
            blockedFrame.setVisibility(View.GONE);
            lockIcon.setVisibility(View.GONE);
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
    public CharSequence getPageTitle()
    {
        return getResources().getString(R.string.tab_title_theme);
    }

    private void imageUpdate()
    {
        Log.d("Peldevio", "ThemeConfigFragment called imageUpdate, themePreview1,2,3 are" + themePreview1 + ", " + themePreview2 + ", " + themePreview3 + ", updateRequired is " + updateRequired);

        // The views are null before onViewCreated; in that case the call only sets updateRequired,
        // so a later onStart or onResume repeats it.
        if(themePreview1 != null && themePreview2 != null && themePreview3 != null)
        {
            //We only need to yield our widest string once, the same for all image builders
            String widestString = TextClockStringBuilder.getOrCalcWidestString(getContext(), imageSettings.getLanguageLocale());

            //Build objects to handle our clock image creation
            if(textClockImageBuilder1 == null || textClockStringBuilder1 == null)
            {
                // The widest string comes from the user's locale, not from the presets, and is
                // fetched on every call, while each image builder keeps the one it was given at
                // creation.
                textClockStringBuilder1 = new TextClockStringBuilder(getContext(), themeSettings1);
                textClockImageBuilder1 = new TextClockImageBuilder(themeSettings1, widestString);
            }

            if(textClockImageBuilder2 == null || textClockStringBuilder2 == null)
            {
                textClockStringBuilder2 = new TextClockStringBuilder(getContext(), themeSettings2);
                textClockImageBuilder2 = new TextClockImageBuilder(themeSettings2, widestString);
            }

            if(textClockImageBuilder3 == null || textClockStringBuilder3 == null)
            {
                textClockStringBuilder3 = new TextClockStringBuilder(getContext(), themeSettings3);
                textClockImageBuilder3 = new TextClockImageBuilder(themeSettings3, widestString);
            }

            //Build the clock text string. We call it only if it's required
            if(!timeStillValid)
            {
                // A single Calendar feeds all three builders, so the previews show the same
                // instant.
                final Calendar calendar = Calendar.getInstance();
                previewText1 = textClockStringBuilder1.dateToFuzzyTextTime(calendar);
                previewText2 = textClockStringBuilder2.dateToFuzzyTextTime(calendar);
                previewText3 = textClockStringBuilder3.dateToFuzzyTextTime(calendar);
                timeStillValid = true;
            }
            else if(textChangeRequired)
            {
                // Each builder is re-synced with its preset before its text is regenerated, and
                // the flag is cleared so that this happens only once per request.
                final Calendar calendar = Calendar.getInstance();
                textClockStringBuilder1.updateImageSettingsAndLocale(themeSettings1);
                previewText1 = textClockStringBuilder1.dateToFuzzyTextTime(calendar);
                textClockStringBuilder2.updateImageSettingsAndLocale(themeSettings2);
                previewText2 = textClockStringBuilder2.dateToFuzzyTextTime(calendar);
                textClockStringBuilder3.updateImageSettingsAndLocale(themeSettings3);
                previewText3 = textClockStringBuilder3.dateToFuzzyTextTime(calendar);

                textChangeRequired = false;
            }


            //Assign images to the necessary ImageViews
            themePreview1.setImageBitmap(textClockImageBuilder1.buildImage(themeSettings1, previewText1, widestString, imageHeight, imageWidth, imageBoundingHeight, imageBoundingWidth));
            // The bitmaps are rebuilt on every call, even when the cached text is reused.
            themePreview2.setImageBitmap(textClockImageBuilder2.buildImage(themeSettings2, previewText2, widestString, imageHeight, imageWidth, imageBoundingHeight, imageBoundingWidth));
            themePreview3.setImageBitmap(textClockImageBuilder3.buildImage(themeSettings3, previewText3, widestString, imageHeight, imageWidth, imageBoundingHeight, imageBoundingWidth));

            // Cleared only after all three previews have received new bitmaps.
            updateRequired = false;
        }
        else
        {
            updateRequired = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d("Peldevio", "ThemeConfigFragment called onstart, updateRequired is " + updateRequired);
        // The timer starts before the first draw, and onStop cancels it, so ticks arrive only
        // while the fragment is started.
        startTimer();
        if(updateRequired)
        {
            imageUpdate();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Forced to true so that resuming always redraws; onStart followed by onResume can
        // therefore render twice.
        updateRequired = true;
        imageUpdate();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.d("Peldevio", "ThemeConfigFragment called onStop");
        // Cancelling stops future ticks, but a tick already posted to the handler can still run.
        stopTimer();
    }

    /*
    *   Manages the timing - fire off a 'minute has changed' event at minute boundaries while the fragment is started
     */
    private void startTimer()
    {
        //Set the schedule function
        timer = new Timer();

        //Initialize the TimerTask's job
        initializeTimerTask();

        //Get the current seconds and adjust the timer schedule so it fires off at the minute
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: at 45 s and 300 ms past the minute, the wait is (60-45)*1000-300 = 14700 ms; at
        // exactly 0 s and 0 ms, it waits a full 60000 ms.
        final int waitTime = (60-calendar.get(Calendar.SECOND)) * 1000 - calendar.get(Calendar.MILLISECOND);

        //First wait for the current minute to finish, then run every minute
        timer.schedule(timerTask, waitTime, 60000);
    }

    private void stopTimer()
    {
        //Stop the timer, if it's not already null
        if (timer != null)
        {
            // A cancelled Timer cannot schedule again, which is why startTimer creates a new one
            // each time.
            timer.cancel();
            timer = null;
        }
    }

    private void initializeTimerTask()
    {
        // A TimerTask can be scheduled only once, so each startTimer call needs a new task.
        timerTask = new TimerTask()
        {
            public void run()
            {
                //Use a handler to run the preview update on the UI thread
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Skips ticks that arrive before the inherited imageSettings is set,
                        // because imageUpdate reads its locale.
                        if(imageSettings != null)
                        {
                            //Our image time is no longer valid
                            timeStillValid = false;
                            // Clearing timeStillValid first makes this redraw regenerate all three
                            // strings from the new minute.
                            imageUpdate();
                        }
                    }
                });
            }
        };
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 65 dp at density 1.5 is 97.5,
     * which becomes 98.
     */
    private int dipToPixels(int inDip)
    {
        // Convert the dps to pixels, based on the display metrics
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inDip,
                getResources().getDisplayMetrics()) + 0.5);
    }

    //Selectively clones settings values we'll be editing in the theme previews
    private void cloneSettings(ImageSettings toSettings, ImageSettings fromSettings)
    {
        // Only look-related fields are copied; any other field of toSettings, such as its size,
        // stays as it was.
        toSettings.setTextColour(fromSettings.getTextColour());
        toSettings.setBackgroundColour(fromSettings.getBackgroundColour());
        toSettings.setOutlineColour(fromSettings.getOutlineColour());
        toSettings.setOutlineSize(fromSettings.getOutlineSize());
        toSettings.setAllCaps(fromSettings.isAllCaps());
        toSettings.setHorizontalAlignment(fromSettings.getHorizontalAlignment());
        toSettings.setVerticalAlignment(fromSettings.getVerticalAlignment());
        toSettings.setRoundedRadius(fromSettings.getRoundedRadius());
        // Padding grows with the corner radius: radius 20 adds 20 × CORNER_INSET_FACTOR to each
        // default padding, truncated to an int.
        toSettings.setInnerPaddingX((int)(AppConstants.DEFAULT_X_PADDING + toSettings.getRoundedRadius() * AppConstants.CORNER_INSET_FACTOR));
        toSettings.setInnerPaddingY((int)(AppConstants.DEFAULT_Y_PADDING + toSettings.getRoundedRadius() * AppConstants.CORNER_INSET_FACTOR));
        // Bounding box is the image size minus padding on both sides, e.g. height 200 with padding
        // 30 gives 140; the values are read from imageSettings, which every caller passes as
        // toSettings, so the padding just set is used.
        toSettings.setBoundingHeight(imageSettings.getHeight() - (imageSettings.getInnerPaddingY() * 2));
        toSettings.setBoundingWidth(imageSettings.getWidth() - (imageSettings.getInnerPaddingX() * 2));
        toSettings.setFontPath(fromSettings.getFontPath());
        toSettings.setBorderStyle(fromSettings.getBorderStyle());
    }
}
