/*
 * Robolectric test that launches the app through its launcher intent and prints which plugins its
 * engine holds while running and after destroy. open resolves the launch activity from the package
 * manager and drives it to resumed, and MainActivityTest reuses it.
 */
package com.zalsario.guoguo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: opens the app the way its launcher does, in Robolectric (its host here). Run by
 * {@code mvn -q test -Dtest=Launcher}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Resolves the launch intent of com.zalsario.guoguo and starts that activity.
     */
    static ActivityController<? extends Activity> open() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // Android returns null here when the manifest declares no launcher activity for the
        // package, and the next line then throws.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> activity =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // create runs onCreate, which builds the engine, so the returned controller's activity
        // already has one.
        return Robolectric.buildActivity(activity, intent).create().start().resume();
    }

    @Test
    public void start() throws ClassNotFoundException {
        ActivityController<? extends Activity> controller = open();
        // The cast throws if the launch activity is not a FlutterActivity.
        FlutterActivity activity = (FlutterActivity) controller.get();
        System.out.println("started " + activity.getComponentName().flattenToShortString());
        print("attached", activity);
        // destroy reaches onDestroy, which destroys the engine; the activity still returns that
        // engine, so the second print can read its now empty list.
        controller.pause().stop().destroy();
        print("after destroy, attached", activity);
    }

    private static void print(String label, FlutterActivity activity) {
        StringBuilder names = new StringBuilder();
        for (FlutterPlugin plugin : activity.getFlutterEngine().getPlugins().getAttached()) {
            names.append(' ').append(plugin.getClass().getSimpleName());
        }
        // An empty list prints "attached: none"; otherwise every simple name follows a space, as
        // in "attached: A B".
        System.out.println(label + ":" + (names.length() == 0 ? " none" : names));
    }
}
