/*
 * Checks that the Settings screen's seek bars, sound radios and presets set the static fields
 * Breath reads, and checks its links, its action bar menu and its app indexing log. Each test
 * starts from Defaults and a resumed Settings activity. Starting an activity through an action
 * string that the manifest does not declare fails. Views are clicked by the text they show, and
 * started intents are read back from the shadow and resolved through the package manager where
 * needed. assertShows checks each seek bar's progress against its number label.
 */
package com.dorbelix.buddhabreath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * BARS and LABELS pair by index: inhale, hold in, exhale, hold out, then session minutes.
     */
    private static final int[] BARS = {R.id.seekBar1, R.id.seekBar2, R.id.seekBar3, R.id.seekBar4, R.id.seekBar5};
    private static final int[] LABELS = {R.id.textView20, R.id.textView21, R.id.textView22, R.id.textView23, R.id.textView24};

    private Settings settings;

    @Before
    public void setUp() {
        Defaults.restore();
        // a start through an action string that no activity declares fails, as on a phone
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        settings = Robolectric.buildActivity(Settings.class).setup().get();
    }

    /** Clicks the view that shows this text, as a user would. */
    private static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText also returns views whose text only contains the search string,
        // ignoring case, so the loop keeps the exact match.
        screen.findViewById(android.R.id.content).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(text)) {
                view.performClick();
                return;
            }
        }
        // When no view shows that text, the test fails rather than clicking a different view.
        throw new AssertionError("no view shows " + text);
    }

    private static String nextAction(Activity screen) {
        // Each call takes the next intent the screen started, so successive calls see successive
        // starts.
        return shadowOf(screen).getNextStartedActivity().getAction();
    }

    /** The four phases, the minutes, and the radio checked, as the screen shows them. */
    private void assertShows(int... values) {
        for (int i = 0; i < 5; i++) {
            assertEquals(values[i], ((SeekBar) settings.findViewById(BARS[i])).getProgress());
            assertEquals("" + values[i], ((TextView) settings.findViewById(LABELS[i])).getText().toString());
        }
        // values[5] is the id of the radio that must be checked.
        assertEquals(values[5], ((RadioGroup) settings.findViewById(R.id.radiogroup_soundoptions)).getCheckedRadioButtonId());
    }

    @Test
    public void opensWithTheCurrentValues() {
        Settings.inhaleTime = 7;
        Settings.holdOutTime = 4;
        Settings.sessionLengthMs = 600000;
        Settings.soundChoice = 2;
        // Settings reads the static fields when built, so the activity is rebuilt after they
        // change.
        settings = Robolectric.buildActivity(Settings.class).setup().get();
        // 600000 ms shows as 10 minutes and soundChoice 2 checks No sound; the untouched phases
        // keep their defaults of 3 and 5.
        assertShows(7, 3, 5, 4, 10, R.id.radio_nosound);
    }

    @Test
    public void seekBarsSetThePhasesAndTheLengthThatBreathShows() {
        ((SeekBar) settings.findViewById(R.id.seekBar1)).setProgress(8);
        ((SeekBar) settings.findViewById(R.id.seekBar4)).setProgress(2);
        ((SeekBar) settings.findViewById(R.id.seekBar5)).setProgress(20);
        // Moving a bar updates its label and its field at once. 20 minutes is 1200000 ms, stored
        // as both the session and the saved length.
        assertShows(8, 3, 5, 2, 20, R.id.radio_bells);
        assertEquals(1200000, Settings.sessionLengthMs);
        assertEquals(1200000, Settings.savedLengthMs);

        click(settings, "Breath");
        // Breath is built from the intent the Breath button started, so it reads the new values.
        Breath breath = Robolectric.buildActivity(Breath.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        assertEquals("8", ((TextView) breath.findViewById(R.id.displayNumBreathIn)).getText().toString());
        assertEquals("2", ((TextView) breath.findViewById(R.id.displayNumBreathOutHold)).getText().toString());
        assertEquals("20:00", ((TextView) breath.findViewById(R.id.CountDownTimerText)).getText().toString());
    }

    @Test
    public void soundRadiosSetTheCuesOrMute() {
        settings.findViewById(R.id.radio_voice).performClick();
        assertEquals(2, Settings.soundCue1);
        // Voice cues run from 2 to 5 and set soundChoice to 1.
        assertEquals(5, Settings.soundCue4);
        assertEquals(1, Settings.soundChoice);
        settings.findViewById(R.id.radio_nosound).performClick();
        assertTrue(Settings.muted);
        // No sound only mutes; the voice cues stay.
        assertEquals(2, Settings.soundCue1);
        settings.findViewById(R.id.radio_bells).performClick();
        assertEquals(10, Settings.soundCue1);
        assertEquals(13, Settings.soundCue4);
        assertEquals(false, Settings.muted);
        assertEquals(0, Settings.soundChoice);
    }

    @Test
    public void presetsSetPhasesLengthAndBells() {
        Object[][] presets = {{"Advanced", new int[] {9, 6, 9, 6, 15}}, {"Moderate", new int[] {7, 5, 7, 5, 10}},
                {"Beginner", new int[] {5, 3, 5, 3, 5}}};
        for (Object[] preset : presets) {
            // Muting first shows that each preset switches back to bells and unmutes.
            settings.findViewById(R.id.radio_nosound).performClick();
            click(settings, (String) preset[0]);
            int[] values = (int[]) preset[1];
            assertEquals(preset[0] + " settings applied", ShadowToast.getTextOfLatestToast());
            assertShows(values[0], values[1], values[2], values[3], values[4], R.id.radio_bells);
            int[] phases = {Settings.inhaleTime, Settings.holdInTime, Settings.exhaleTime, Settings.holdOutTime};
            assertEquals(values[0] + "," + values[1] + "," + values[2] + "," + values[3],
                    phases[0] + "," + phases[1] + "," + phases[2] + "," + phases[3]);
            // Minutes become ms, e.g. 15 × 60000 = 900000 for Advanced.
            assertEquals(values[4] * 60000L, Settings.sessionLengthMs);
            assertEquals(values[4] * 60000L, Settings.savedLengthMs);
            assertEquals(10, Settings.soundCue1);
            assertEquals(false, Settings.muted);
        }
    }

    @Test
    public void settingsAndAboutLinkTheScreens() {
        click(settings, "About");
        assertEquals("com.example.ojs.ABOUT", nextAction(settings));
        click(settings, "Breath");
        assertEquals("com.example.ojs.BREATH", nextAction(settings));

        // About is built on its own; its links lead to Breath and Settings.
        About about = Robolectric.buildActivity(About.class).setup().get();
        click(about, "Breath");
        assertEquals("com.example.ojs.BREATH", nextAction(about));
        click(about, "Settings");
        assertEquals("com.example.ojs.SETTINGS", nextAction(about));
    }

    @Test
    public void appIndexingStartsTheViewAfterConnectingAndEndsItBeforeDisconnecting() {
        ShadowLog.clear();
        ActivityController<Settings> screen = Robolectric.buildActivity(Settings.class).setup();
        // setup() and then stop() walk the activity from create through stop, and the AppIndex log
        // must show connect, start, end and disconnect in that order.
        screen.stop();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppIndex")) {
            calls.add(item.msg);
        }
        String action = "http://schema.org/ViewAction Settings Page <http://[ENTER-YOUR-URL-HERE]> "
                + "http://schema.org/CompletedActionStatus";
        assertEquals(List.of("connect", "start " + action, "end " + action, "disconnect"), calls);
    }

    @Test
    public void actionBarMenuOpensEachScreenAndRateFallsBackToTheWeb() {
        Activity[] screens = {Robolectric.buildActivity(Breath.class).setup().get(), settings,
                Robolectric.buildActivity(History.class).setup().get(), Robolectric.buildActivity(About.class).setup().get()};
        int[] items = {R.id.goto_breathstart, R.id.goto_settings, R.id.goto_journal, R.id.goto_about};
        Class<?>[] targets = {Breath.class, Settings.class, History.class, About.class};
        // Rate tries the market link first and uses the web link when no activity handles market.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorbelix.buddhabreath"));
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=com.dorbelix.buddhabreath"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // At first only the web intent resolves, so Rate on each screen opens the web page.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(web, browser);

        for (Activity screen : screens) {
            for (int i = 0; i < items.length; i++) {
                shadowOf(screen).clickMenuItem(items[i]);
                Intent next = shadowOf(screen).getNextStartedActivity();
                // Each menu item resolves to the same screen, whichever screen it is clicked on.
                assertEquals(targets[i].getName(), screen.getPackageManager().resolveActivity(next, 0).activityInfo.name);
            }
            shadowOf(screen).clickMenuItem(R.id.goto_rate);
            assertEquals(web.getData(), shadowOf(screen).getNextStartedActivity().getData());
        }
        // Once the market intent resolves too, Rate opens it instead.
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(market, browser);
        for (Activity screen : screens) {
            shadowOf(screen).clickMenuItem(R.id.goto_rate);
            assertEquals(market.getData(), shadowOf(screen).getNextStartedActivity().getData());
        }
    }
}
