package com.peldevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.IRemoteCallback;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.service.dreams.DreamActivity;
import android.service.dreams.DreamService;
import android.service.dreams.IDreamManager;
import android.service.dreams.IDreamService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.vending.billing.InAppBillingServiceStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Plays the host's part under Robolectric, as the start and the tests need it: the launcher that
 * places widgets and delivers their clock ticks, the system that runs the daydream, and the Play Store
 * whose billing service the app binds.
 */
final class Host {
    private static final PausedExecutorService backgroundTasks = new PausedExecutorService();

    private Host() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the app's background tasks and the main looper until both are quiet. */
    static void idle() {
        holdBackgroundTasks();
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (backgroundTasks.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Keeps the app's background tasks until idle() runs them. */
    private static void holdBackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks);
    }

    /** As the Play Store: binds this billing service where the app asks for Google Play's. */
    static void bindBilling(IBinder billingService) {
        holdBackgroundTasks();
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"),
                billingService);
    }

    static void bindBilling() {
        bindBilling(new InAppBillingServiceStandIn());
    }

    /** As the launcher: binds a new widget id to the provider, which gets its first update. */
    static int placeWidget() {
        return shadowOf(AppWidgetManager.getInstance(app()))
                .createWidget(PeldevioWidgetProvider.class, R.layout.widget2_picture);
    }

    /** As the launcher: opens the widget's settings screen as a newly placed widget's configure step. */
    static ActivityController<WidgetConfigActivity> configureWidget(int widgetId) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app(), WidgetConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        holdBackgroundTasks();
        ActivityController<WidgetConfigActivity> controller =
                Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** As the user: taps a settings tab and returns its page. */
    static <T extends Fragment> T openTab(AbstractConfigActivity activity, int position, Class<T> type) {
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.material_tabs)).getChildAt(0);
        tabStrip.getChildAt(position).performClick();
        idle();
        return page(activity, type);
    }

    /** An open page of the settings screen. */
    static <T extends Fragment> T page(AbstractConfigActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " open");
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(AppConstants.MY_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** As the alarm manager: delivers the widget's scheduled clock tick. */
    static void clockTick() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        alarms.getNextScheduledAlarm().operation.send();
        idle();
    }

    static Bitmap widgetImage(int widgetId) {
        View widget = shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
        return imageOf(widget.findViewById(R.id.imageView));
    }

    static Bitmap imageOf(ImageView view) {
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Draws a whole screen as it shows. */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static File savePng(Bitmap bitmap, String name) throws IOException {
        File file = new File("target", name).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** As the system: a dream running in its dream activity. */
    static final class Dream {
        final ServiceController<PeldevioDaydreamService> service;
        final IDreamService binder;
        final ActivityController<DreamActivity> activity;

        private Dream(ServiceController<PeldevioDaydreamService> service, IDreamService binder,
                      ActivityController<DreamActivity> activity) {
            this.service = service;
            this.binder = binder;
            this.activity = activity;
        }

        void stop() throws Exception {
            binder.detach();
            idle();
        }
    }

    static Dream startDream() throws Exception {
        final Intent[] dreamActivityIntent = new Intent[1];
        ShadowServiceManager.addBinderService("dreams", IDreamManager.class, new IDreamManager.Default() {
            @Override
            public void startDreamActivity(Intent intent) {
                dreamActivityIntent[0] = intent;
            }
        });
        Intent bindIntent = new Intent(DreamService.SERVICE_INTERFACE).setClass(app(), PeldevioDaydreamService.class);
        ServiceController<PeldevioDaydreamService> service =
                Robolectric.buildService(PeldevioDaydreamService.class, bindIntent).create();
        IDreamService binder = IDreamService.Stub.asInterface(service.get().onBind(bindIntent));
        binder.attach(new Binder(), false, false, new IRemoteCallback.Stub() {
            @Override
            public void sendResult(android.os.Bundle data) {
            }
        });
        idle();
        ActivityController<DreamActivity> activity =
                Robolectric.buildActivity(DreamActivity.class, dreamActivityIntent[0]).setup();
        idle();
        return new Dream(service, binder, activity);
    }
}
