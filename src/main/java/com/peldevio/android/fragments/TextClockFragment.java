/*
 * Shows a preview of the current time as text drawn into a bitmap, redrawn whenever a settings tab
 * passes in new ImageSettings. imageUpdate builds the string and image builders on its first call,
 * and it defers drawing with updateRequired until the preview view exists, which onStart replays.
 * Between onStart and onStop a Timer fires at each minute boundary, marks the time stale and
 * redraws on the handler's thread. The three public setting methods differ only in whether they
 * first force a text rebuild or a bounds recalculation.
 */
package com.peldevio.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.peldevio.android.ImageSettings;
import com.peldevio.android.R;
import com.peldevio.android.TextClockImageBuilder;
import com.peldevio.android.TextClockStringBuilder;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TextClockFragment extends Fragment {

    ImageView previewImage;

    /**
     * Stays null until the first imageSettingChanged call; the timer task skips redraws while it
     * is null.
     */
    ImageSettings imageSettings;

    Timer timer;
    TimerTask timerTask;
    String previewText = "";
    /**
     * False makes the next imageUpdate recompute the time text from the clock.
     */
    boolean timeStillValid = false;
    boolean updateRequired = false;
    /**
     * Set when settings or locale change the text while the time is still current.
     */
    boolean textChangeRequired = false;
    private int imageWidth;
    private int imageHeight;
    private TextClockStringBuilder textClockStringBuilder;
    private TextClockImageBuilder textClockImageBuilder;

    private int imageBoundingWidth;
    private int imageBoundingHeight;

    /**
     * Created with no argument, so it uses the looper of the thread that constructs the fragment,
     * and posted redraws run there.
     */
    final Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.textclock_fragment, container, false);
        super.onCreateView(inflater,container, savedInstanceState);
        Log.d("Peldevio","TextClockFragment called onCreateView");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        previewImage = view.findViewById(R.id.previewImage);
        // Portrait uses 75% of the screen width and landscape half, with height a third of the
        // width; 1080 px portrait gives 810 by 270.
        if ( getResources().getBoolean(R.bool.isPortrait) ) {
            imageWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75);
            imageHeight = imageWidth / 3;
        } else {
            imageWidth = getResources().getDisplayMetrics().widthPixels / 2;
            imageHeight = imageWidth / 3;
        }
        // The bounding box starts as the full image; updateBounds narrows it once settings exist.
        imageBoundingWidth = imageWidth;
        imageBoundingHeight = imageHeight;
        Log.d("Peldevio","TextClockFragment called onViewCreated, previewImage is " + previewImage);

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("Peldevio","TextClockFragment called onstart, updateRequired is " + updateRequired);
        startTimer();
        // Replays a redraw requested before the view was ready.
        if ( updateRequired ) {
            imageUpdate();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("Peldevio","TextClockFragment called onStop");
        stopTimer();
    }

    /**
     * Repaint the image, recalculating the text time when it is no longer valid.
     */
    private void imageUpdate() {
         Log.d("Peldevio","TextClockFragment called imageUpdate, previewImage is" + previewImage + ", updateRequired is " + updateRequired);
        // previewImage is null before onViewCreated, so the request is remembered in
        // updateRequired instead.
        if ( previewImage != null ) {
            String widestString = TextClockStringBuilder.getOrCalcWidestString(getContext(), imageSettings.getLanguageLocale());
            Log.d("Peldevio", "TextClockFragment called imageUpdate, widestString is" + widestString + ", textClockStringBuilder is " + textClockStringBuilder + ", textClockImageBuilder is " + textClockImageBuilder);
            // Builders are made once from the settings at that time; later text settings reach the
            // string builder only through updateImageSettingsAndLocale.
            if ( textClockImageBuilder == null || textClockStringBuilder == null ) {
                textClockStringBuilder = new TextClockStringBuilder(getContext(),imageSettings);
                textClockImageBuilder = new TextClockImageBuilder(imageSettings, widestString);
                updateBounds();
            }
            Log.d("Peldevio","TextClockFragment called imageUpdate, timeStillValid is " + timeStillValid + ", previewText is " + previewText );
            // A stale time takes priority; if both flags apply, textChangeRequired stays set and
            // is handled on a later call when the time is still valid.
            if ( ! timeStillValid ) {
                Calendar cal = Calendar.getInstance();
                previewText = textClockStringBuilder.dateToFuzzyTextTime(cal);
                timeStillValid = true;
            } else if ( textChangeRequired ) {
                Calendar cal = Calendar.getInstance();
                textClockStringBuilder.updateImageSettingsAndLocale(imageSettings);
                previewText = textClockStringBuilder.dateToFuzzyTextTime(cal);
                textChangeRequired = false;
            }
            // Both the full size and the bounding size are passed, so the text is fitted inside
            // the narrower box.
            previewImage.setImageBitmap(textClockImageBuilder.buildImage(imageSettings,previewText, widestString, imageHeight, imageWidth, imageBoundingHeight, imageBoundingWidth));
            updateRequired = false;
        } else {
            updateRequired = true;
        }
    }

    public void imageSettingChanged(ImageSettings imageSettings) {
        Log.d("Peldevio", "TextClockFragment called imageSettingChanged, imageSettings is " + imageSettings);
        this.imageSettings = imageSettings;
        imageUpdate();
    }
    public void imageSettingChangedUpdateText(ImageSettings imageSettings) {
        textChangeRequired = true;
        imageSettingChanged(imageSettings);
    }
    public void imageSettingChangedUpdateBounds(ImageSettings imageSettings) {
        // Reads the currently stored imageSettings to compute the bounds before the passed object
        // is stored.
        updateBounds();
        imageSettingChanged(imageSettings);
    }

    private void updateBounds() {
        // The preview keeps the same pixel margin as the settings; settings width 600 with
        // bounding 560 leaves 40, so an 810 preview gets 770.
        imageBoundingWidth = imageWidth - (imageSettings.getWidth() - imageSettings.getBoundingWidth());
        imageBoundingHeight = imageHeight - (imageSettings.getHeight() - imageSettings.getBoundingHeight());
    }

    private void startTimer() {
        // A new Timer is made on each start because a cancelled Timer cannot schedule tasks again.
        timer = new Timer();
        initializeTimerTask();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // The first run waits until the next minute starts; at 12.250 s that is 48000 - 250 =
        // 47750 ms, then the task repeats every 60000 ms.
        int delay = ((60 - cal.get(Calendar.SECOND)) * 1000) - cal.get(Calendar.MILLISECOND);
        timer.schedule(timerTask,delay, 60000);
    }

    private void stopTimer(){
            // Null check lets onStop run safely when no timer is running.
            if (timer != null){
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
                // TimerTask runs on the timer's background thread, so the redraw is posted to the
                // handler to touch the ImageView on its thread.
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        if ( imageSettings != null ) {
                            timeStillValid = false;
                            imageUpdate();
                        }
                    }
                });
            }
        };

    }
    private int dipToPixels(int i) {
        return (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, i, getResources().getDisplayMetrics())+0.5);
    }
}
