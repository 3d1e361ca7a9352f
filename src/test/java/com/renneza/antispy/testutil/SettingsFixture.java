package com.renneza.antispy.testutil;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import app.activity.Billing;
import app.activity.Prefs;

import com.renneza.antispy.DeviceStatus;
import com.renneza.antispy.service.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the settings, passcode and logs tests. */
public final class SettingsFixture {
    private SettingsFixture() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    public static Prefs prefs() {
        return new Prefs(app());
    }

    /** Stores a lifetime purchase the way PurchaseUpdateListener stores one. */
    public static void storePurchase() {
        prefs().putObject("subscription", Billing.Subscription.Lifetime);
    }

    /** DeviceStatus is a static of the process: start it afresh on this test's storage. */
    public static void restartDeviceStatus() throws Exception {
        DeviceStatus status = new DeviceStatus();
        // attachBaseContext is protected on ContextWrapper, so it is reached by reflection. The
        // new DeviceStatus gets the application's base context, and with it this test's storage,
        // before onCreate runs.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(status, ((ContextWrapper) app()).getBaseContext());
        // Cleared before onCreate so the static holds no instance left by an earlier test.
        DeviceStatus.instance = null;
        status.onCreate();
        idle();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app(), type));
    }

    /** Home binds BackgroundService; here no service answers the binding. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // This must be declared before setup(), because setup() runs the lifecycle in which the
        // binding is made.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app(), BackgroundService.class));
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the main-looper tasks posted during setup, so the activity is settled when it is
        // returned.
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and returns the activity started from it (null if none). */
    public static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        // The intent is taken off the queue, so a later call sees only activities started after
        // this one.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String targetOf(Intent intent) {
        // A null intent, meaning nothing was started, gives null.
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
