/*
 * Launches the app through its manifest's launcher activity and the splash's follow-up intent,
 * then checks that it lands on Breath with the default phases 5, 3, 5, 3 and a 05:00 countdown.
 */
package com.dorbelix.buddhabreath;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void splashLeadsToBreathShowingTheDefaultSession() throws Exception {
        // Waits up to 10 seconds while the splash's own thread sleeps, then builds the screen it
        // asked for.
        Activity screen = StartApp.start();

        assertEquals(Breath.class, screen.getClass());
        assertEquals("com.example.ojs.BREATH", screen.getIntent().getAction());
        int[] counts = {R.id.displayNumBreathIn, R.id.displayNumBreathInHold, R.id.displayNumBreathOut,
                R.id.displayNumBreathOutHold};
        String[] expected = {"5", "3", "5", "3"};
        for (int i = 0; i < counts.length; i++) {
            assertEquals(expected[i], ((TextView) screen.findViewById(counts[i])).getText().toString());
        }
        assertEquals("05:00", ((TextView) screen.findViewById(R.id.CountDownTimerText)).getText().toString());
    }
}
