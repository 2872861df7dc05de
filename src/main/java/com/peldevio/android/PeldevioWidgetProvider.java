package com.peldevio.android;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.RemoteViews;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.Calendar;
import java.util.Locale;

/**
 * The main widget provider for creating widgets
 */
public class PeldevioWidgetProvider extends AppWidgetProvider {

    /**
     * the layout of the widget currently being updated
     */
    private int myViewID = -1;

    private SharedPreferences prefs;

    private Resources res;

    private final Gson gson = new Gson();

    /**
     * This is the handler for updating onto a timer
     *
     * @param context          the context to use
     * @param appWidgetManager the widget manager
     * @param appWidgetIds     the ids of the widgets
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Use the Alarm Manager to schedule an immediate clock tick
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, 0, createClockTickIntent(context));
    }

    /**
     * Create the intent for our custom broadcast
     *
     * @param context the context to use
     * @return the pending intent for the clock tick
     */
    private PendingIntent createClockTickIntent(Context context) {
        Intent intent = new Intent(AppConstants.WIDGET_UPDATE);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }


    /**
     * Called in response to the first widget instance being created.
     *
     * @param context the context to use
     */
    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        // Schedule the first clock tick
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, 0, createClockTickIntent(context.getApplicationContext()));
    }

    /**
     * Load our resouces
     *
     * @param context the context to use
     */
    private void loadResources(Context context) {
        res = context.getResources();
    }

    /**
     * Called in response to the last widget instance being destroyed.
     *
     * @param context the context to use
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);

        // Cancel the pending clock tick
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(createClockTickIntent(context));
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        SharedPreferences.Editor prefsEditor = context.getSharedPreferences(AppConstants.MY_PREFERENCES, Context.MODE_PRIVATE).edit();

        for (int tempWidgetId : appWidgetIds) {
            prefsEditor.remove(tempWidgetId + "LayoutID");
            prefsEditor.remove(tempWidgetId + "_ImageSettings");
            Answers.getInstance().logCustom(new CustomEvent(AppConstants.EVENT_WIDGET_REMOVE));
        }
        prefsEditor.apply();
    }

    /**
     * This is our handler for how to update the widget
     *
     * @param context the context to use
     * @param intent  the intent to handle
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // Use the Alarm Manager to schedule the next minute update
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();

        int millisecondsToNextMinute = (60 - calendar.get(Calendar.SECOND)) * 1000 - calendar.get(Calendar.MILLISECOND);
        long updateTime = calendar.getTimeInMillis() + millisecondsToNextMinute;
        alarmManager.set(AlarmManager.RTC, updateTime, createClockTickIntent(context));
        super.onReceive(context, intent);
        Fabric.with(context, new Crashlytics());

        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        if (null == extras || extras.isEmpty()) {
            extras = new Bundle();
        }

        if (action.equals(AppConstants.WIDGET_UPDATE) ||
                action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE) ||
                action.equals(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED) ||
                action.equals(AppConstants.WIDGET_FORCE_UPDATE)) {

            //get all instances of this widget type
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName thisAppWidget = new ComponentName(context.getPackageName(),
                    PeldevioWidgetProvider.this.getClass().getName());
            int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            if (null == appWidgetIds || appWidgetIds.length < 1) {
                appWidgetIds = manager.getAppWidgetIds(thisAppWidget);
            }

            //get ye olde settings.
            prefs = context.getSharedPreferences(AppConstants.MY_PREFERENCES, Context.MODE_PRIVATE);
            for (int tempWidget : appWidgetIds) {
                myViewID = prefs.getInt(tempWidget + "LayoutID", -1);
                if (-1 != myViewID) {
                    String tempJson = prefs.getString(tempWidget + "_ImageSettings", "");
                    ImageSettings imageSettings = gson.fromJson(tempJson, ImageSettings.class);
                    if (imageSettings.getHeight() <= 0) {
                        imageSettings.setHeight(200);
                    }

                    if (imageSettings.getWidth() <= 0) {
                        imageSettings.setWidth(600);
                    }

                    if (imageSettings.isLanguageIsDefault()) {
                        imageSettings.setLanguageLocale(Locale.getDefault());
                    }

                    // grab the clock string
                    TextClockStringBuilder textClockStringBuilder = new TextClockStringBuilder(context, imageSettings);
                    String myTimeString = textClockStringBuilder.dateToFuzzyTextTime(calendar);

                    String widestString = TextClockStringBuilder.getOrCalcWidestString(context, prefs, imageSettings.getLanguageLocale());

                    TextClockImageBuilder textClockImageBuilder = new TextClockImageBuilder(imageSettings, widestString);

                    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget2_picture);
                    views.setImageViewBitmap(R.id.imageView, textClockImageBuilder.buildImage(myTimeString));

                    int host = 0; // default to launcher for < API 17 (ie just launch the config).
                    // only do this test if the API is 17 or higher
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        host = manager.getAppWidgetOptions(tempWidget).getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, 0);
                    }

                    if (0 == host /*launcher host*/ || AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN == host) {
                        // clicking the widget opens its configuration
                        Intent clickIntent = new Intent(context, WidgetConfigActivity.class);
                        clickIntent.setAction(AppConstants.WIDGET_RECONFIG);
                        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, tempWidget);
                        // unique data so each widget gets its own pending intent
                        clickIntent.setData(ContentUris.withAppendedId(Uri.EMPTY, tempWidget));
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, clickIntent, 0);
                        views.setOnClickPendingIntent(R.id.imageView, pendingIntent);
                    }
                    manager.updateAppWidget(tempWidget, views);
                }
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
                (action.equals(AppWidgetManager.ACTION_APPWIDGET_RESTORED)
                        || action.equals(AppWidgetManager.ACTION_APPWIDGET_HOST_RESTORED))) {

            // restored widgets get new ids, so the stored settings move from the old ids to the new ones
            int[] oldWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_OLD_IDS);
            int[] newWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

            prefs = context.getSharedPreferences(AppConstants.MY_PREFERENCES, Context.MODE_PRIVATE);

            if (null != oldWidgetIds && 0 < oldWidgetIds.length &&
                    null != newWidgetIds && 0 < newWidgetIds.length &&
                    oldWidgetIds.length == newWidgetIds.length) {

                SharedPreferences.Editor prefsEditor = prefs.edit();
                for (int i = 0; i < oldWidgetIds.length; i++) {
                    //move the entries to the new ids
                    //get the prefs
                    String tempJson = prefs.getString(oldWidgetIds[i] + "_ImageSettings", "");
                    int tempLayout = prefs.getInt(oldWidgetIds[i] + "LayoutID", -1);

                    //store them under the new value
                    prefsEditor.putString(newWidgetIds[i] + "_ImageSettings", tempJson);
                    prefsEditor.putInt(newWidgetIds[i] + "LayoutID", tempLayout);

                    //remove the old values
                    prefsEditor.remove(oldWidgetIds[i] + "_ImageSettings");
                    prefsEditor.remove(oldWidgetIds[i] + "LayoutID");
                }
                prefsEditor.apply();
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        //update the image size for the new widget size
        Context applicationContext = context.getApplicationContext();
        loadResources(context);

        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        int width, height;
        if (res.getBoolean(R.bool.isPortrait)) {
            //in portrait orientation use the max height and min width
            height = maxHeight;
            width = minWidth;
        } else {
            //in landscape orientation use the min height and max width
            height = minHeight;
            width = maxWidth;
        }

        int height_p = dipToPixels(height);
        int width_p = dipToPixels(width);

        DisplayMetrics metrics = res.getDisplayMetrics();

        //sanity check - keep the dp values if the pixel size doesn't fit the screen
        if (height_p <= metrics.heightPixels && width_p <= metrics.widthPixels) {
            height = height_p;
            width = width_p;
        }

        SharedPreferences prefs = applicationContext.getSharedPreferences(AppConstants.MY_PREFERENCES, Context.MODE_PRIVATE);

        String tempJson = prefs.getString(appWidgetId + "_ImageSettings", "");
        ImageSettings imageSettings = gson.fromJson(tempJson, ImageSettings.class);
        if (null == imageSettings) {
            // not configured yet: its settings are made when its configuration is done
            return;
        }

        int heightToShrinkTo = height - imageSettings.getInnerPaddingY() * 2;
        int widthToShrinkTo = width - imageSettings.getInnerPaddingX() * 2;

        imageSettings.setHeight(height);
        imageSettings.setWidth(width);
        imageSettings.setBoundingHeight(heightToShrinkTo);
        imageSettings.setBoundingWidth(widthToShrinkTo);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(appWidgetId + "_ImageSettings", gson.toJson(imageSettings));
        prefsEditor.apply();
    }

    /**
     * This method converts dp unit to equivalent device specific value in pixels.
     *
     * @param dp A value in dp (Device independent pixels). Unit to convert to pixels.
     * @return int equivalent to dp according to device
     */
    private int dipToPixels(int dp) {

        float retval = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
        // Add 0.5 for rounding.
        return (int) (retval + 0.5);
    }
}
