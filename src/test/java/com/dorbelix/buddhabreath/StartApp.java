package com.dorbelix.buddhabreath;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone's launcher would, under Robolectric: the MAIN/LAUNCHER activity of the
 * manifest, then, once the 2-second splash has passed, the screen that Splash asks for. Prints the
 * screen it reached and the texts it shows. Run with: mvn test -Dtest=StartApp (its name keeps it
 * out of a plain mvn test).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the launcher activity and the screen its intent asks for, and returns that screen. */
    static Activity start() throws Exception {
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        Intent launch = packages.getLaunchIntentForPackage("com.dorbelix.buddhabreath");
        Activity splash = Robolectric.buildActivity(classOf(packages, launch), launch).setup().get();
        Intent next = null;
        for (int waited = 0; next == null && waited < 10000; waited += 100) {
            Thread.sleep(100); // Splash's own thread sleeps 2 seconds for real
            next = shadowOf(splash).getNextStartedActivity();
        }
        return Robolectric.buildActivity(classOf(packages, next), next).setup().get();
    }

    /** The activity class that the manifest gives for the intent. */
    static Class<? extends Activity> classOf(PackageManager packages, Intent intent) throws Exception {
        String name = packages.resolveActivity(intent, 0).activityInfo.name;
        return Class.forName(name).asSubclass(Activity.class);
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void run() throws Exception {
        Activity screen = start();
        System.out.println("Reached " + screen.getClass().getSimpleName() + ", showing:");
        printTexts(screen.findViewById(android.R.id.content));
    }
}
