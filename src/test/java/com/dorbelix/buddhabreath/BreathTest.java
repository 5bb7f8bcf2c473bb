/*
 * Drives the Breath screen under Robolectric, with its AsyncTask breathing loop on a single thread
 * that the test owns and its sleeps read and passed through SteppedClock. Each test starts from
 * Defaults, which means phases of 5, 3, 5 and 3 seconds and a 05:00 session. A test clicks views
 * and idles the main looper so posted updates land, then checks texts, colours, backgrounds,
 * sounds, toasts and started intents. assertPhase is where a test meets the loop: it takes the
 * loop's next sleep before reading the screen, so tests take the phases in order, one at a time.
 * The after-method stops the loop so no thread outlives a test.
 */
package com.dorbelix.buddhabreath;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SteppedClock.class)
public class BreathTest {
    /**
     * Both arrays are in phase order: 0 breath in, 1 hold after in, 2 breath out, 3 hold after
     * out. assertPhase pairs LABELS[i] with COUNTS[i].
     */
    private static final int[] LABELS = {R.id.displayTextBreathIn, R.id.displayTextBreathInHold,
            R.id.displayTextBreathOut, R.id.displayTextBreathOutHold};
    private static final int[] COUNTS = {R.id.displayNumBreathIn, R.id.displayNumBreathInHold,
            R.id.displayNumBreathOut, R.id.displayNumBreathOutHold};

    /**
     * A single thread runs the activity's AsyncTasks one after another, so an empty job submitted
     * later finishes only after the loop before it has ended.
     */
    private final ExecutorService loop = Executors.newSingleThreadExecutor();
    private Breath breath;

    @Before
    public void setUp() {
        // Settings and Breath keep static state across activities and tests, so it is reset before
        // the activity is built.
        Defaults.restore();
        SteppedClock.clearSleeps();
        // one thread, as AsyncTask's own serial executor, that the test can wait for
        ShadowPausedAsyncTask.overrideExecutor(loop);
        // setup() drives the activity to resumed, so its views exist before any click.
        breath = Robolectric.buildActivity(Breath.class).setup().get();
    }

    @After
    public void stopLoop() throws InterruptedException {
        // The stop flag is set first, and then SteppedClock.wakeAll is called so a loop held in a
        // sleep can reach the flag. The assert fails if the executor has not ended within 10
        // seconds.
        Breath.stopRequested.set(true);
        SteppedClock.wakeAll();
        loop.shutdown();
        assertTrue(loop.awaitTermination(10, TimeUnit.SECONDS));
    }

    private void click(int id) {
        breath.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, so the caller reads the screen
        // after it.
        shadowOf(getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) breath.findViewById(id)).getText().toString();
    }

    private void assertCounts(String... counts) {
        // Reads exactly four counts in COUNTS order, so callers pass four strings.
        for (int i = 0; i < 4; i++) {
            assertEquals(counts[i], text(COUNTS[i]));
        }
    }

    private int background(int id) {
        // The cast needs a ColorDrawable background, which the labels and counts have here.
        return ((ColorDrawable) breath.findViewById(id).getBackground()).getColor();
    }

    private int drawable(int id) {
        // Gives the resource id the background was created from, which is used to check icon and
        // wallpaper swaps.
        return shadowOf(breath.findViewById(id).getBackground()).getCreatedFromResId();
    }

    /** Waits for the loop's next phase, and checks its highlight, its cue and its length. */
    private void assertPhase(int phase, int cue, long seconds) throws InterruptedException {
        // The expected sleep is the phase length in ms, e.g. 5 s of breathing in gives 5000.
        assertEquals(seconds * 1000, SteppedClock.nextSleep());
        // The loop posts its screen changes to the main looper, and idling applies them before the
        // colours are read.
        shadowOf(getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            // Only the current phase is blue12. The other three must be green12, on both the label
            // and the count.
            int colour = breath.getColor(i == phase ? R.color.blue12 : R.color.green12);
            assertEquals(colour, background(LABELS[i]));
            assertEquals(colour, background(COUNTS[i]));
        }
        ShadowSoundPool sounds = shadowOf(breath.soundPool);
        // Cue ids 10 and 12 are looked up among playbacks of R.raw.tone, and any other id among
        // R.raw.smallbellring; the last playback's id must equal the cue. With the default cues 10
        // to 13, breathing in and out give tones and the two holds give bells.
        List<ShadowSoundPool.Playback> played = sounds.getResourcePlaybacks(cue == 10 || cue == 12 ? R.raw.tone : R.raw.smallbellring);
        assertEquals(cue, played.get(played.size() - 1).soundId);
        // Clearing limits the next check to sounds played after this phase began.
        sounds.clearPlayed();
    }

    private void play() throws InterruptedException {
        // Starts the session and consumes its first phase, 5 s of breathing in with cue 10, so
        // every caller continues from phase 0.
        click(R.id.play1);
        assertPhase(0, 10, 5);
    }

    @Test
    public void playStepsThroughThePhasesAndCountsDownToTheEnd() throws InterruptedException {
        play();
        assertEquals("#cycles: 1", text(R.id.cycle_count_display));
        assertEquals("05:00", text(R.id.CountDownTimerText));
        SteppedClock.pass(5000);
        assertPhase(1, 11, 3);
        // 5 s into the 300000 ms session leaves 295000 ms, shown as 04:55.
        assertEquals("04:55", text(R.id.CountDownTimerText));
        SteppedClock.pass(3000);
        assertPhase(2, 12, 5);
        SteppedClock.pass(5000);
        assertPhase(3, 13, 3);
        SteppedClock.pass(3000);
        // One whole cycle is 5+3+5+3 = 16 s, so the countdown reads 05:00 - 16 s = 04:44 and the
        // cycle counter reaches 2.
        assertPhase(0, 10, 5);
        assertEquals("#cycles: 2", text(R.id.cycle_count_display));
        assertEquals("04:44", text(R.id.CountDownTimerText));

        // 16000 + 284000 = 300000 ms, the whole session, so the countdown shows End.
        SteppedClock.pass(284000);
        assertEquals("End", text(R.id.CountDownTimerText));
        // the cycle under way runs to its end, and then the loop stops
        for (int phase = 1; phase < 4; phase++) {
            // Each pass lets the loop sleep out its next phase, using the length that nextSleep
            // reports.
            SteppedClock.pass(SteppedClock.nextSleep());
        }
        // A successful await here shows that the loop ended by itself, before the after-method
        // sets the stop flag.
        loop.shutdown();
        assertTrue(loop.awaitTermination(10, TimeUnit.SECONDS));
    }

    @Test
    public void theEndRecordsTheWholeLengthAndPlayStartsAgain() throws Exception {
        // Tapping the countdown opens the length menu, and item 35 sets 03:00, which is 180000 ms.
        click(R.id.CountDownTimerText);
        choose(35);
        play();
        SteppedClock.pass(180000);
        assertEquals("End", text(R.id.CountDownTimerText));
        // When a session runs to End, sessionDuration holds its whole length in ms.
        assertEquals(Long.valueOf(180000), Breath.sessionDuration);
        for (int phase = 1; phase < 4; phase++) {
            SteppedClock.pass(SteppedClock.nextSleep());
        }
        // the loop has ended once the executor runs the next job
        loop.submit(() -> { }).get(10, TimeUnit.SECONDS);

        play();
        SteppedClock.pass(5000);
        // The new session starts again from the chosen 03:00, so 5 s later it shows 02:55.
        assertEquals("02:55", text(R.id.CountDownTimerText));
    }

    @Test
    public void pauseKeepsTheTimeLeftAndPlayGoesOnFromIt() throws InterruptedException {
        play();
        SteppedClock.pass(5000);
        click(R.id.pause1);
        assertTrue(Breath.stopRequested.get());
        // Ten more seconds on the main looper leave the countdown at 04:55, so pausing froze it.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("04:55", text(R.id.CountDownTimerText));
        // The time left, 300000 - 5000 = 295000 ms, is what Play resumes from.
        assertEquals(295000, Settings.savedLengthMs);
        assertEquals(R.drawable.apauseicon, drawable(R.id.pause1));

        click(R.id.play1);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Resuming from 04:55, 5 s later the countdown shows 04:50.
        assertEquals("04:50", text(R.id.CountDownTimerText));

        // Stop after Pause restores the length and records the time spent
        click(R.id.pause1);
        click(R.id.reset1);
        assertEquals("05:00", text(R.id.CountDownTimerText));
        // 5000 ms before the pause plus 5000 ms after it.
        assertEquals(Long.valueOf(10000), Breath.sessionDuration);
    }

    @Test
    public void stopRecordsTheSessionAndEnablesSave() throws InterruptedException {
        // Before any session, Stop only shows a toast.
        click(R.id.reset1);
        assertEquals("No session started.", ShadowToast.getTextOfLatestToast());

        play();
        SteppedClock.pass(5000);
        click(R.id.reset1);
        assertEquals("Session complete - save button enabled.", ShadowToast.getTextOfLatestToast());
        assertEquals("05:00", text(R.id.CountDownTimerText));
        assertEquals(Long.valueOf(5000), Breath.sessionDuration);
        assertEquals(R.drawable.iconsaveon, drawable(R.id.save1));
        // Stop clears the highlight, so phase 0's label is back to green12.
        assertEquals(breath.getColor(R.color.green12), background(LABELS[0]));
        // The countdown no longer runs after Stop: ten seconds later it still shows 05:00.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("05:00", text(R.id.CountDownTimerText));
    }

    @Test
    public void saveOpensTheJournalEntryOnlyAfterASession() throws InterruptedException {
        click(R.id.save1);
        assertEquals("No session to save yet.", ShadowToast.getTextOfLatestToast());
        // Save before any session starts no activity.
        assertEquals(null, shadowOf(breath).getNextStartedActivity());

        play();
        SteppedClock.pass(5000);
        click(R.id.reset1);
        click(R.id.save1);
        Intent save = shadowOf(breath).getNextStartedActivity();
        assertEquals(SaveSession.class.getName(), save.getComponent().getClassName());
        // JournalTest opens SaveSession as a new entry with the same "called" extra.
        assertEquals("add", save.getStringExtra("called"));
        // Breath finishes itself once the journal entry has started.
        assertTrue(breath.isFinishing());
    }

    @Test
    public void plusAndMinusChangeThePhasesAndTheLengthDownToTheirFloors() {
        click(R.id.textView_plus1_breathin);
        click(R.id.textView_plus4_hold);
        // Breath in goes from 5 to 6 and hold after out from 3 to 4.
        assertCounts("6", "3", "5", "4");
        for (int i = 0; i < 4; i++) {
            // Hold after in goes 3, 2, 1, 0, and the fourth click leaves it at 0, the floor.
            click(R.id.textView_minus2_hold);
        }
        // Breath out goes from 5 to 4.
        click(R.id.textView_minus3_breathout);
        assertCounts("6", "0", "4", "4");
        assertEquals(0, Settings.holdInTime);

        ViewGroup minutes = breath.findViewById(R.id.layoutbuttons_changecountdowntimer);
        for (int i = 0; i < 5; i++) {
            // Each tap of the first child removes a minute. Five taps from 05:00 stop at 01:00
            // rather than 00:00, so one minute is the floor.
            minutes.getChildAt(0).performClick();
        }
        assertEquals("01:00", text(R.id.CountDownTimerText));
        assertEquals(60000, Settings.sessionLengthMs);
        // The second child adds a minute, and the new length is kept in savedLengthMs as well.
        minutes.getChildAt(1).performClick();
        assertEquals("02:00", text(R.id.CountDownTimerText));
        assertEquals(120000, Settings.savedLengthMs);
    }

    private static void choose(int itemId) {
        // Triggers the item with this id in the last popup menu opened, as a user's tap would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void soundMenuSetsTheCuesTheMuteAndTheLabel() {
        // Each row holds a menu item id, the label shown, the expected first cue and the expected
        // mute. "no sound" keeps the cues of the row before it (6) and only sets mute, so the
        // order of the rows matters.
        Object[][] choices = {{24, "male", 2, false}, {25, "female", 6, false}, {27, "no sound", 6, true},
                {26, "bells", 10, false}};
        for (Object[] choice : choices) {
            click(R.id.textView_changesound);
            choose((Integer) choice[0]);
            assertEquals(choice[1], text(R.id.sound_text_desc));
            int first = (Integer) choice[2];
            assertEquals(first, Settings.soundCue1);
            // The four cues are consecutive, so the last cue is the first plus 3.
            assertEquals(first + 3, Settings.soundCue4);
            assertEquals(choice[3], Settings.muted);
        }
    }

    @Test
    public void cornerAndCountdownShowThePatternAndLengthMenus() {
        // Each row holds a menu item id and the four phase lengths it sets. totalCycleTime is
        // their sum, e.g. 7+5+7+5 = 24 for item 14.
        int[][] patterns = {{11, 5, 0, 5, 0}, {12, 5, 3, 5, 3}, {13, 5, 5, 5, 5}, {14, 7, 5, 7, 5},
                {15, 9, 5, 9, 5}, {16, 12, 5, 12, 5}};
        for (int[] pattern : patterns) {
            click(R.id.textView_toprightcorner);
            choose(pattern[0]);
            assertCounts("" + pattern[1], "" + pattern[2], "" + pattern[3], "" + pattern[4]);
            assertEquals(pattern[1] + pattern[2] + pattern[3] + pattern[4], Settings.totalCycleTime);
        }
        // Each row holds a menu item id and the countdown text it gives; 03:00 is 180000 ms.
        String[][] lengths = {{"35", "03:00"}, {"36", "05:00"}, {"37", "10:00"}, {"38", "30:00"}, {"39", "60:00"}};
        for (String[] length : lengths) {
            click(R.id.CountDownTimerText);
            choose(Integer.parseInt(length[0]));
            assertEquals(length[1], text(R.id.CountDownTimerText));
            // A chosen length is also stored as the length to restore.
            assertEquals(Settings.sessionLengthMs, Settings.savedLengthMs);
        }
        // The last choice, 60:00, is 3600000 ms.
        assertEquals(3600000, Settings.sessionLengthMs);
    }

    /** A swipe along the text at the bottom, where no clickable view takes the touch. */
    private void swipe(float fromX, float toX) {
        View wallpaper = breath.findViewById(R.id.wallpaperLayout);
        // Putting the touch one pixel below the top of the text view places it inside that view.
        float y = breath.findViewById(R.id.backgroundtemptext).getTop() + 1;
        long now = SystemClock.uptimeMillis();
        // The two touches differ only in x, so the gesture is a horizontal swipe of toX - fromX
        // pixels over 100 ms.
        wallpaper.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        wallpaper.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void swipesChangeTheWallpaperBothWaysWithWrapping() {
        // A 90 px swipe to the right.
        swipe(100, 190);
        assertEquals(R.drawable.wallpaperone, drawable(R.id.wallpaperLayout));
        swipe(100, 250);
        assertEquals(R.drawable.wallpapertwo, drawable(R.id.wallpaperLayout));
        swipe(100, 250);
        // Two more right swipes from wallpapertwo come back to wallpaperone, so going forward
        // wraps.
        swipe(100, 250);
        assertEquals(R.drawable.wallpaperone, drawable(R.id.wallpaperLayout));
        assertFalse(text(R.id.backgroundtemptext).isEmpty());
        // A 150 px swipe to the left from wallpaperone wraps to wallpaperthree and clears the
        // bottom text.
        swipe(300, 150);
        assertEquals(R.drawable.wallpaperthree, drawable(R.id.wallpaperLayout));
        assertEquals("", text(R.id.backgroundtemptext));
    }

    @Test
    public void guideAndNavigationButtons() throws InterruptedException {
        click(R.id.guideText);
        // Tapping the guide text only shows a toast.
        assertEquals("Click the image in the action item bar.", ShadowToast.getTextOfLatestToast());

        ViewGroup page = breath.findViewById(R.id.wallpaperLayout);
        // The page's second-to-last child holds the links: first Settings, then About.
        ViewGroup links = (ViewGroup) page.getChildAt(page.getChildCount() - 2);
        play();
        links.getChildAt(0).performClick();
        // Leaving for Settings while the loop runs sets the stop flag.
        assertTrue(Breath.stopRequested.get());
        assertEquals("com.example.ojs.SETTINGS", shadowOf(breath).getNextStartedActivity().getAction());
        links.getChildAt(1).performClick();
        assertEquals("com.example.ojs.ABOUT", shadowOf(breath).getNextStartedActivity().getAction());
    }
}
