package com.renneza.antispy;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cloudstandin.CloudStandIn;

import com.renneza.antispy.service.BackgroundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app under Robolectric as Android would: the Application from the
 * manifest, the launcher activity, the main looper idled. It follows the activities the app starts, optionally
 * clicks views named in -Dlaunch.click (comma-separated visible texts or id names, in order), then prints the
 * visible texts of the screen that ends up shown and saves a PNG of it to -Dlaunch.png (target/screen.png).
 * -Dlaunch.runs=2 launches the app a second time in the same process, after the clicks (a "later launch").
 * -Dlaunch.cloud=true starts the local cloud stand-in (stubs/cloudstandin) and points the app's requests at it.
 * Not a test: its name keeps it out of Surefire's default run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    /**
     * One service controller for the whole launch; follow() routes every started service intent to
     * it, so only one instance exists.
     */
    private ServiceController<BackgroundService> service;

    @Test
    public void launch() throws Exception {
        Activity shown = null;
        // Boolean.getBoolean reads a system property; unset counts as false.
        if (Boolean.getBoolean("launch.cloud")) {
            CloudStandIn cloud = new CloudStandIn(new File("stubs/cloudstandin/data"));
            cloud.start();
            PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                    .putString("cloud_base_url", cloud.baseUrl()).commit();
            System.out.println("=== cloud stand-in: " + cloud.baseUrl());
        }
        // As Android does for a local service: binding creates it once and hands its binder to the binder.
        Application app = ApplicationProvider.getApplicationContext();
        // Only created here; onStartCommand runs later, once per intent, in follow().
        service = Robolectric.buildService(BackgroundService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundService.class),
                service.get().onBind(new Intent(app, BackgroundService.class)));
        shown = follow(Robolectric.buildActivity(launcherActivity(), launcherIntent()).setup().get());
        String clicks = System.getProperty("launch.click", "");
        // An empty property splits into one empty name, which is skipped, so no click happens.
        for (String name : clicks.split(",")) {
            if (name.trim().isEmpty()) {
                continue;
            }
            // Searches by visible text or id name, only among shown views.
            View view = find(shown.getWindow().getDecorView(), name.trim());
            if (view == null) {
                throw new AssertionError("no visible view '" + name + "' on " + shown.getClass().getName());
            }
            // Climbs to the first clickable ancestor, stopping at the root if there is none.
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent(); // a label inside a button: click the button
            }
            view.performClick();
            // Drains work posted by the click before looking for started activities.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            shown = follow(shown);
        }
        int runs = Integer.getInteger("launch.runs", 1);
        // launch.runs counts all launches: 1 adds none, 2 adds one more after the clicks.
        for (int run = 1; run < runs; run++) {
            shown = follow(Robolectric.buildActivity(launcherActivity(), launcherIntent()).setup().get());
        }
        System.out.println("=== screen: " + shown.getClass().getName());
        printTexts(shown.getWindow().getDecorView());
        View root = shown.getWindow().getDecorView();
        // At least 1x1, since createBitmap rejects a zero width or height, as a view that never
        // got laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("launch.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + png.getAbsolutePath());
    }

    private static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Limited to this app's package so no other app's launcher activity resolves.
        intent.setPackage(ApplicationProvider.getApplicationContext().getPackageName());
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> launcherActivity() throws ClassNotFoundException {
        List<ResolveInfo> found = ApplicationProvider.getApplicationContext().getPackageManager().queryIntentActivities(launcherIntent(), 0);
        // Takes the first match; fails with an index error if the manifest declares no launcher
        // activity.
        return (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
    }

    /** Starts each activity the current one started, until none is pending; returns the last one shown. */
    @SuppressWarnings("unchecked")
    private Activity follow(Activity current) throws ClassNotFoundException {
        Application app = ApplicationProvider.getApplicationContext();
        while (true) {
            Intent started;
            // Started services are only recorded by Robolectric, so they are handed to the
            // controller here before the next activity is built.
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                service.withIntent(started).startCommand(0, 1);
            }
            Intent next = Shadows.shadowOf(current).getNextStartedActivity();
            // An implicit intent without a component cannot be built and ends the chain, as does
            // no intent at all.
            if (next == null || next.getComponent() == null) {
                return current;
            }
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            current = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private static View find(View view, String name) {
        // A hidden view hides its whole subtree from the search.
        if (!view.isShown()) {
            return null;
        }
        // Text must match exactly, case included.
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view.getId() != View.NO_ID) {
            try {
                if (name.equals(view.getResources().getResourceEntryName(view.getId()))) {
                    return view;
                }
            } catch (RuntimeException ignored) {
                // ids made at run time have no name
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first: the first match in child order wins.
                View found = find(((ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        // Empty texts are not printed.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
