/*
 * Runs a timed breathing-session screen. The user picks a four-phase pattern (inhale, hold,
 * exhale, hold, in seconds) and a session length, and Play starts two things: a CountDownTimer on
 * the UI thread, and a BreathingTask on a background thread that loops through the phases, playing
 * a SoundPool cue and sleeping for each one. The two sides share the static Settings fields, the
 * sessionEnded flag set when the timer finishes or is reset, and the static stopRequested flag
 * that Pause, Reset and navigation raise so the loop stops at its next check. Popup menus rewrite
 * Settings and redraw the displays. Reset records sessionDuration, and goToSavePage checks that
 * value before it opens the save page.
 */
package com.dorbelix.buddhabreath;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity is its own click listener for the corner and countdown texts, and the single item
 * listener for the sound, pattern and session-length popup menus, so menu item ids must differ
 * across all three menus.
 */
public class Breath extends Activity implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

    Button playButton, pauseButton, resetButton, saveButton;
    LinearLayout wallpaperLayout, addTimeLayout, minusTimeLayout, countdownSettingsLayout, soundSettingsLayout;
    TextView soundDescText ;
    CountDownTimer countDownTimer;
    TextView countDownText;
    /**
     * Set true by the timer's onFinish and by resetCountdown, and cleared by Play. The breathing
     * loop tests it only at the top of each cycle, so a cycle already under way plays its
     * remaining phases first.
     */
    boolean sessionEnded;

    SoundPool soundPool;
    /**
     * Filled in onCreate with keys 1 to 13. Keys 2-5, 6-9 and 10-13 are the cue sets that the
     * sound menu copies into Settings.soundCue1 to soundCue4.
     */
    HashMap<Integer, Integer> soundIds;

    private PopupMenu timerMenu; // menu for changing the session length / countdown timer
    /**
     * Breathing-pattern presets with ids 11 to 16, shown when the corner text is clicked.
     */
    private PopupMenu cornerMenu;
    private PopupMenu emptyMenu;
    private PopupMenu soundMenu; // menu for changing the sound choice

    TextView headerText, guideText;
    TextView cornerText; // top-right corner text
    TextView breathInLabel, breathInHoldLabel, breathOutLabel, breathOutHoldLabel; // text headers for the 4 buttons
    TextView breathInCount, breathInHoldCount, breathOutCount, breathOutHoldCount; // display number under the 4 buttons
    TextView plus1BreathInLabel, plus2HoldLabel, plus3BreathOutLabel, plus4HoldLabel; // text for the count-down adjustment buttons
    TextView minus1BreathInLabel, minus2HoldLabel, minus3BreathOutLabel, minus4HoldLabel; // text for the count-down adjustment buttons
    TextView cycleCountText;

    // Declare class variables 
    Boolean ready = true;
    AtomicInteger pendingCount=new AtomicInteger(0);
    AtomicInteger activeCount=new AtomicInteger(0);
    /**
     * Static, so every Breath instance and its tasks see one flag. Play clears it. Pause, Reset,
     * the about and settings navigation, and the end of a completed session set it. The loop reads
     * it before each phase as well as at the top of each cycle.
     */
    static AtomicBoolean stopRequested=new AtomicBoolean(false);
    Boolean idle = true;
    /**
     * Taken from Settings.savedLengthMs when the activity is created. After that, only onTick
     * updates it, so it lags the true remaining time by up to one tick, until onFinish zeroes it.
     */
    long remainingMillis = Settings.savedLengthMs;   // total countdown time remaining in MILLIseconds
    /**
     * Incremented on the UI thread each time a cycle reaches its inhale phase, so with an inhale
     * time of 0 no cycles are counted.
     */
    int cycleCount = 0;
    /**
     * Guards startCountdown against creating a second timer. It is true from start until pause,
     * reset or onFinish.
     */
    boolean timerRunning = false;
    int timerCycleLimit = 10;
    /**
     * Static Long, null until onFinish or resetCountdown assigns it. goToSavePage and the Reset
     * toast both require it to be non-null and above 0.
     */
    static Long sessionDuration = null;
    private long pausedAtMillis = 0;

    /* BUTTON FUNCTIONS */
    public void adjustCountDownAdd1BreathIn(View view){
        // Called from the layout with the tapped view. It raises the inhale seconds with no upper
        // bound and redraws all four counts and the countdown. BreathingTask reads the times only
        // once when it starts, so the change applies from the next Play.
        Settings.inhaleTime = Settings.inhaleTime + 1;
        this.refreshDisplay();
    }
    public void adjustCountDownAdd2Hold(View view){
        Settings.holdInTime = Settings.holdInTime + 1;
        this.refreshDisplay();
    }
    public void adjustCountDownAdd3BreathOut(View view){
        Settings.exhaleTime = Settings.exhaleTime + 1;
        this.refreshDisplay();
    }
    public void adjustCountDownAdd4Hold(View view){
        Settings.holdOutTime = Settings.holdOutTime + 1;
        this.refreshDisplay();
    }
    public void adjustCountDownMinus1BreathIn(View view){
        // The guard keeps each phase time at 0 or above. At 0 the tap does nothing, not even a
        // redraw, and BreathingTask then skips that phase with no highlight or cue.
        if (Settings.inhaleTime > 0) {
            Settings.inhaleTime = Settings.inhaleTime - 1;
            this.refreshDisplay();
        }
    }
    public void adjustCountDownMinus2Hold(View view){
        if (Settings.holdInTime > 0) {
            Settings.holdInTime = Settings.holdInTime - 1;
            this.refreshDisplay();
        }
    }
    public void adjustCountDownMinus3BreathOut(View view){
        if (Settings.exhaleTime > 0) {
            Settings.exhaleTime = Settings.exhaleTime - 1;
            this.refreshDisplay();
        }
    }
    public void adjustCountDownMinus4Hold(View view){
        if (Settings.holdOutTime > 0) {
            Settings.holdOutTime = Settings.holdOutTime - 1;
            this.refreshDisplay();
        }
    }
    public void computeTotalCycleTime(){
        // Seconds per full cycle, e.g. 5,3,5,3 gives 16. Only the menu handlers call this, so the
        // plus and minus buttons leave totalCycleTime at its earlier value. BreathingTask plays
        // the end tones only when it is above 0.
        Settings.totalCycleTime = Settings.inhaleTime + Settings.holdInTime + Settings.exhaleTime + Settings.holdOutTime;
    }
    /**
     * Unlike refreshDisplay, this leaves the countdown text alone, so picking a preset does not
     * redraw the time shown by a running or paused timer.
     */
    public void updateCountDisplays(){
        // The order here (inhale, holdIn, exhale, holdOut) is the order BreathingTask plays the
        // phases in, as progress values 1 to 4.
        breathInCount.setText(String.valueOf(Settings.inhaleTime));
        breathInHoldCount.setText(String.valueOf(Settings.holdInTime));
        breathOutCount.setText(String.valueOf(Settings.exhaleTime));
        breathOutHoldCount.setText(String.valueOf(Settings.holdOutTime));
    }

    /************************ INNER CLASS *******************************/
    private class BreathingTask extends AsyncTask<String, String, String> {
        /**
         * Runs off the UI thread until the session ends or a stop is requested. Each phase posts
         * its number to onProgressUpdate, plays its cue and sleeps for its full length, so a stop
         * request is noticed only after the current sleep. For example, 5,3,5,3 sleeps 5000, 3000,
         * 5000 and 3000 ms, 16 s per cycle.
         */
        @Override
        protected String doInBackground(String... params) {

            // SoundPool volumes run from 0.0 to 1.0, so the music stream's level divided by its
            // maximum scales the cues to the device setting. For example, level 9 of 15 gives 0.6
            // for both the left (volEnter) and right (volume) channels.
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            float maxVolume = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = actualVolume / maxVolume;
            float volEnter = actualVolume / maxVolume;

            // Muting zeroes both channels but the cues are still played, so the phase timing does
            // not change.
            if (Settings.muted) {
                volEnter = 0;
                volume = 0;
            }

            // Convert to milliseconds.
            int inhaleDelay = Settings.inhaleTime*1000;
            int holdInDelay = Settings.holdInTime*1000;
            int exhaleDelay = Settings.exhaleTime*1000;
            int holdOutDelay = Settings.holdOutTime*1000;
            int cycleCounter = 0;

            // sessionEnded comes from the timer's onFinish or from reset; stopRequested comes from
            // pause, reset or navigation. The loop exits at the top of a cycle once either is set.
            while (!sessionEnded && !stopRequested.get()) {

                // re-read the volume on every cycle
                AudioManager aM = (AudioManager) getSystemService(AUDIO_SERVICE);
                float aV = (float) aM.getStreamVolume(AudioManager.STREAM_MUSIC);
                float mV = (float) aM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                 volume = aV / mV;
                 volEnter = aV / mV;

                if (Settings.muted) {
                    volEnter = 0;
                    volume = 0;
                }

                // each phase highlights its display, plays its cue and waits for its duration
                if (inhaleDelay > 0 && !stopRequested.get()) {

                    publishProgress("1");
                    // Arguments after the two volumes are priority 1, loop 0 (play once) and rate
                    // 1f (normal speed). The cue value comes from Settings.soundCue1, which the
                    // sound menu sets.
                    soundPool.play(Settings.soundCue1, volEnter, volume, 1, 0, 1f);
                    SystemClock.sleep(inhaleDelay);
                }

                if (holdInDelay > 0 && !stopRequested.get()) {
                    publishProgress("2");
                    soundPool.play(Settings.soundCue2, volEnter, volume, 1, 0, 1f);
                    SystemClock.sleep(holdInDelay);
                }

                if (exhaleDelay > 0 && !stopRequested.get()) {
                    publishProgress("3");
                    soundPool.play(Settings.soundCue3, volEnter, volume, 1, 0, 1f);
                    SystemClock.sleep(exhaleDelay);
                }

                if (holdOutDelay > 0 && !stopRequested.get()) {
                    publishProgress("4");
                    soundPool.play(Settings.soundCue4, volEnter, volume, 1, 0, 1f);
                    SystemClock.sleep(holdOutDelay);
                }

                cycleCounter++;
            }
            // The loop has ended through sessionEnded or stopRequested. The end tones play only
            // when no stop was requested, that is, when the timer ran out, and only if
            // totalCycleTime has been set above 0 by a menu pick.
            if (Settings.totalCycleTime > 0 && !stopRequested.get()) {
                // to distinguish the end of the session from the normal sounds, play three tones
                soundPool.play(12, volEnter, volume, 1, 0, 1f);
                // The pool was built with a single stream, and the 500 ms gaps let each of the
                // three tones be heard before the next play call.
                SystemClock.sleep(500);
                soundPool.play(12, volEnter, volume, 1, 0, 1f);
                SystemClock.sleep(500);
                soundPool.play(12, volEnter, volume, 1, 0, 1f);
                // Raising the flag after the tones keeps it set until the next Play clears it.
                stopRequested.set(true);
            }

            return null;
        }

        /**
         * Runs on the UI thread once doInBackground returns.
         */
        @Override
        protected void onPostExecute(String string) {
            idle = false;
        }

        @Override
        protected void onPreExecute() {
        }


        /**
         * Runs on the UI thread for each publishProgress, which is why view changes happen here
         * rather than in doInBackground. The matching label and count get blue12 and the other
         * three get green12.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);

            // highlight the display of the current breathing phase
            int phase = Integer.parseInt(values[0]);
            switch (phase) {
                case 1:
                    // The cycle counter advances only on phase 1, so the display counts cycles
                    // started, including one that a pause later cuts short.
                    cycleCount++;
                    cycleCountText.setText ("#cycles: " + String.valueOf(cycleCount));

                    breathInLabel.setBackgroundResource(R.color.blue12);
                    breathInHoldLabel.setBackgroundResource(R.color.green12);
                    breathOutLabel.setBackgroundResource(R.color.green12);
                    breathOutHoldLabel.setBackgroundResource(R.color.green12);

                    breathInCount.setBackgroundResource(R.color.blue12);
                    breathInHoldCount.setBackgroundResource(R.color.green12);
                    breathOutCount.setBackgroundResource(R.color.green12);
                    breathOutHoldCount.setBackgroundResource(R.color.green12);
                    break;

                case 2:
                    breathInLabel.setBackgroundResource(R.color.green12);
                    breathInHoldLabel.setBackgroundResource(R.color.blue12);
                    breathOutLabel.setBackgroundResource(R.color.green12);
                    breathOutHoldLabel.setBackgroundResource(R.color.green12);

                    breathInCount.setBackgroundResource(R.color.green12);
                    breathInHoldCount.setBackgroundResource(R.color.blue12);
                    breathOutCount.setBackgroundResource(R.color.green12);
                    breathOutHoldCount.setBackgroundResource(R.color.green12);
                    break;

                case 3:
                    breathInLabel.setBackgroundResource(R.color.green12);
                    breathInHoldLabel.setBackgroundResource(R.color.green12);
                    breathOutLabel.setBackgroundResource(R.color.blue12);
                    breathOutHoldLabel.setBackgroundResource(R.color.green12);

                    breathInCount.setBackgroundResource(R.color.green12);
                    breathInHoldCount.setBackgroundResource(R.color.green12);
                    breathOutCount.setBackgroundResource(R.color.blue12);
                    breathOutHoldCount.setBackgroundResource(R.color.green12);
                    break;

                case 4:
                    breathInLabel.setBackgroundResource(R.color.green12);
                    breathInHoldLabel.setBackgroundResource(R.color.green12);
                    breathOutLabel.setBackgroundResource(R.color.green12);
                    breathOutHoldLabel.setBackgroundResource(R.color.blue12);

                    breathInCount.setBackgroundResource(R.color.green12);
                    breathInHoldCount.setBackgroundResource(R.color.green12);
                    breathOutCount.setBackgroundResource(R.color.green12);
                    breathOutHoldCount.setBackgroundResource(R.color.blue12);
                    break;
            }
        }
    }
    /************************ END OF INNER CLASS ***********************/


    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen in order: layout, popup menus, view lookups, sound loading, then the
        // initial text. setContentView must come first because every findViewById below searches
        // that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.breath);

        // show the up button in the action bar
        getActionBar().setDisplayHomeAsUpEnabled(true);

        /* sound menu implementation */ {
            // Ids 24 to 27 select the sound cases in onMenuItemClick. They must not collide with
            // the pattern ids 11-16 or the length ids 35-39 because all three menus share one
            // listener.
            soundMenu = new PopupMenu(this, findViewById(R.id.textView_changesound));
            soundMenu.getMenu().add(0, 24, 0, "Male Voice");
            soundMenu.getMenu().add(0, 25, 0, "Female Voice");
            soundMenu.getMenu().add(0, 26, 0, "Bells");
            soundMenu.getMenu().add(0, 27, 0, "No Sound");
            soundMenu.setOnMenuItemClickListener(this);
        }



        /* cornerMenu implementation */ {
            // Anchored to the corner text. onClick shows it when that text is tapped.
            cornerMenu = new PopupMenu(this, findViewById(R.id.textView_toprightcorner));
            // Labels list inhaleTime, holdInTime, exhaleTime and holdOutTime in that order,
            // matching the assignments in onMenuItemClick.
            cornerMenu.getMenu().add( 0, 11, 0, "5,0,5,0");
            cornerMenu.getMenu().add( 0, 12, 0, "5,3,5,3 (default)");
            cornerMenu.getMenu().add( 0, 13, 0, "5,5,5,5");
            cornerMenu.getMenu().add( 0, 14, 0, "7,5,7,5");
            cornerMenu.getMenu().add( 0, 15, 0, "9,5,9,5");
            cornerMenu.getMenu().add( 0, 16, 0, "12,5,12,5");
            cornerMenu.setOnMenuItemClickListener(this);
        }

        // empty menu
        {
            emptyMenu = new PopupMenu(this, findViewById(R.id.textView_toprightcorner));
        }

        // implementation of the timerMenu for the countdown
        /* timerMenu instantiation; this menu is for how LONG the session times should be ala countdown timer */ {
            // Anchored to the corner text but shown when the countdown text is clicked, as handled
            // in onClick. Ids 35 to 39 set the session length.
            timerMenu = new PopupMenu(this, findViewById(R.id.textView_toprightcorner));
            timerMenu.getMenu().add(0, 35, 0, "3 minutes");
            timerMenu.getMenu().add(0, 36, 0, "5 minutes (default)");
            timerMenu.getMenu().add(0, 37, 0, "10 minutes");
            timerMenu.getMenu().add(0, 38, 0, "30 minutes");
            timerMenu.getMenu().add(0, 39, 0, "60 minutes");
            timerMenu.setOnMenuItemClickListener(this);
        } // end of timerMenu instantiation

        // ************************** Title header
        headerText = (TextView) findViewById(R.id.textView2);

        guideText = (TextView) findViewById(R.id.guideText);

        // ***************************** Top right corner text
        cornerText = (TextView) findViewById(R.id.textView_toprightcorner);

        /******************  END OF MENU INSTANTIATIONS  *****************************/


        // instantiate the text of the top 4 buttons
        breathInLabel = (TextView) findViewById(R.id.displayTextBreathIn);
        breathInHoldLabel = (TextView) findViewById(R.id.displayTextBreathInHold);
        breathOutLabel = (TextView) findViewById(R.id.displayTextBreathOut);
        breathOutHoldLabel = (TextView) findViewById(R.id.displayTextBreathOutHold);

        // instantiate number display under the top 4 buttons
        breathInCount = (TextView) findViewById(R.id.displayNumBreathIn);
        breathInHoldCount = (TextView) findViewById(R.id.displayNumBreathInHold);
        breathOutCount = (TextView) findViewById(R.id.displayNumBreathOut);
        breathOutHoldCount = (TextView) findViewById(R.id.displayNumBreathOutHold);

        // ******* instantiate the plus text
        plus1BreathInLabel = (TextView) findViewById(R.id.textView_plus1_breathin);
        plus2HoldLabel = (TextView) findViewById(R.id.textView_plus2_hold);
        plus3BreathOutLabel = (TextView) findViewById(R.id.textView_plus3_breathout);
        plus4HoldLabel = (TextView) findViewById(R.id.textView_plus4_hold);

        // ******* instantiate the minus text
        minus1BreathInLabel = (TextView) findViewById(R.id.textView_minus1_breathin);
        minus2HoldLabel = (TextView) findViewById(R.id.textView_minus2_hold);
        minus3BreathOutLabel = (TextView) findViewById(R.id.textView_minus3_breathout);
        minus4HoldLabel = (TextView) findViewById(R.id.textView_minus4_hold);

        // ******* instantiate touch input
        wallpaperLayout = (LinearLayout) findViewById(R.id.wallpaperLayout);
        wallpaperLayout.setOnTouchListener(new WallpaperSwipeListener(this));

        // ******* instantiate count-down settings button layouts
        addTimeLayout = (LinearLayout) findViewById(R.id.layoutbuttons_addtime);
        minusTimeLayout = (LinearLayout) findViewById(R.id.layoutbuttons_minustime);
        countdownSettingsLayout = (LinearLayout) findViewById(R.id.layoutbuttons_changecountdowntimer);
        soundSettingsLayout = (LinearLayout) findViewById(R.id.layoutbuttons_changesound);


        soundDescText = (TextView) findViewById(R.id.sound_text_desc);

        playButton = (Button) findViewById(R.id.play1);
        pauseButton = (Button) findViewById(R.id.pause1);
        resetButton = (Button) findViewById(R.id.reset1);
        saveButton = (Button) findViewById(R.id.save1);

        // The save image starts as off and only Reset switches it on. The image does not block
        // saving itself; goToSavePage checks sessionDuration instead.
        saveButton.setBackgroundResource(R.drawable.iconsaveoff);

        // the sounds are loaded in key order so that each key matches its sound id
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
        soundIds = new HashMap<Integer, Integer>();
        soundIds.put(1, soundPool.load(this, R.raw.in, 1));

        //   male voice: breathin/breathout + hold
        soundIds.put(2, soundPool.load(this, R.raw.julianbreathin, 1));
        // The hold file is loaded twice so that the hold-in and hold-out cues each have their own
        // key within the set.
        soundIds.put(3, soundPool.load(this, R.raw.julianhold, 1));
        soundIds.put(4, soundPool.load(this, R.raw.julianbreathout, 1));
        soundIds.put(5, soundPool.load(this, R.raw.julianhold, 1));

        //   female voice
        soundIds.put(6, soundPool.load(this, R.raw.myravoicebreathin, 1));
        soundIds.put(7, soundPool.load(this, R.raw.myravoicehold, 1));
        soundIds.put(8, soundPool.load(this, R.raw.myravoicebreathout, 1));
        soundIds.put(9, soundPool.load(this, R.raw.myravoicehold, 1));

        //  bells
        soundIds.put(10, soundPool.load(this, R.raw.tone, 1));
        soundIds.put(11, soundPool.load(this, R.raw.smallbellring, 1));
        // Key 12 is the value passed directly to soundPool.play for the end-of-session tones and
        // the reset tones.
        soundIds.put(12, soundPool.load(this, R.raw.tone, 1));
        soundIds.put(13, soundPool.load(this, R.raw.smallbellring, 1));

        // Code for retrieving time remaining on the count-down
        countDownText = (TextView) findViewById( R.id.CountDownTimerText);
        cycleCountText = (TextView) findViewById( R.id.cycle_count_display);
        // Both texts route to onClick, which decides which popup to show by comparing the view.
        cornerText.setOnClickListener(this);
        countDownText.setOnClickListener(this);

        breathInCount.setText(String.valueOf(Settings.inhaleTime));
        breathInHoldCount.setText(String.valueOf(Settings.holdInTime));
        breathOutCount.setText(String.valueOf(Settings.exhaleTime));
        breathOutHoldCount.setText(String.valueOf(Settings.holdOutTime));

        // Shows savedLengthMs as mm:ss. Minutes come from toMinutes, and seconds are the total
        // seconds minus the whole minutes. For example, 300000 ms gives 5 and 300-300=0, so 05:00;
        // 95000 ms gives 01:35. Values of 100 minutes or more print with more digits.
        countDownText.setText("" + String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(Settings.savedLengthMs),
                TimeUnit.MILLISECONDS.toSeconds(Settings.savedLengthMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Settings.savedLengthMs))));
    }
                                                                                    // end of onCreate()
    /******************* COUNTDOWN TIMER METHODS START *************************/
    public void startCountdown() {
        // begin the new timer if it's not already running
        if (!timerRunning) {
            // Counts down from savedLengthMs rather than sessionLengthMs, so after a pause the new
            // timer resumes from the saved remainder. It ticks every 1000 ms on the main thread.
            countDownTimer = new CountDownTimer(Settings.savedLengthMs, 1000) {
                @Override
                public void onFinish() {
                    // This lets the breathing loop stop after its current cycle and, with no stop
                    // requested, play the end tones.
                    sessionEnded = true;
                    countDownText.setText("End");
                    this.cancel();
                    // The whole length has passed, and a later Play starts a new session of it.
                    remainingMillis = 0;
                    // Recording the full length here is what lets goToSavePage open after a
                    // session that ran to the end.
                    sessionDuration = Settings.sessionLengthMs;
                    timerRunning = false;
                    // Restores the saved length to the full session so the next Play runs a whole
                    // session again.
                    Settings.savedLengthMs = Settings.sessionLengthMs;
                }

                // show the remaining time and remember it
                @Override
                public void onTick(long millisUntilFinished) {
                    // Same mm:ss formula as onCreate. The remaining time is rarely an exact
                    // second, so seconds are truncated; for example, 299980 ms shows 04:59.
                    countDownText.setText(
                            "" + String.format("%02d:%02d",
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                            TimeUnit.MINUTES.toSeconds(
                                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    // Kept so pauseCountdown can save the remainder and resetCountdown can compute
                    // the elapsed time.
                    remainingMillis = millisUntilFinished;
                }
            }.start();

            timerRunning = true;
        }
    }

    /**
     * Copies the last ticked remainder into savedLengthMs, which startCountdown reads next, so
     * Play resumes from that value. When no timer is running nothing happens, so repeated taps do
     * not change the saved time.
     */
    public void pauseCountdown() {
        if (timerRunning) {
            Settings.savedLengthMs = remainingMillis;
            countDownTimer.cancel();
            timerRunning = false;
        }
    }

    /**
     * Only called once countDownTimer was created, so cancel() has a timer to call.
     */
    public void resetCountdown() {
            // cancel and clear the current timer
            Settings.savedLengthMs = Settings.sessionLengthMs;
            this.sessionDuration = this.remainingMillis;
            countDownTimer.cancel();

            // update the UI
            countDownText.setText("" + String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(Settings.savedLengthMs),
                    TimeUnit.MILLISECONDS.toSeconds(Settings.savedLengthMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Settings.savedLengthMs))));

            // update variables
        timerRunning = false;
        sessionEnded = true;
        // The elapsed time is the full length minus the last ticked remainder. For example, a
        // 300000 ms session reset at a tick of 240000 gives 60000. After onFinish the remainder is
        // 0, so the full length is recorded.
        this.sessionDuration = Settings.savedLengthMs - this.remainingMillis;
    }

    /*********************** END OF COUNT DOWN TIMER FUNCTIONS  ****************************/

    public void refreshDisplay() {
        // Redraws the four counts and the countdown from savedLengthMs. While a timer runs, its
        // next onTick overwrites the countdown text again.
        breathInCount.setText(String.valueOf(Settings.inhaleTime));
        breathInHoldCount.setText(String.valueOf(Settings.holdInTime));
        breathOutCount.setText(String.valueOf(Settings.exhaleTime));
        breathOutHoldCount.setText(String.valueOf(Settings.holdOutTime));
        countDownText.setText("" + String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(Settings.savedLengthMs),
                TimeUnit.MILLISECONDS.toSeconds(Settings.savedLengthMs) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Settings.savedLengthMs))));
    }

    public void stopBreathing() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the pool's loaded sounds and streams when the screen is destroyed.
        soundPool.release();
    }

    @Override
    public void onClick(View v) {
        // the corner text shows the breathing patterns, the countdown the session lengths
        if (v == cornerText) {
            cornerMenu.show();
        } else if (v == countDownText) {
            timerMenu.show();
        }
    }

    public void goToAboutPage(View view) {
        // Opens the about screen by its action string, then halts playing cues and raises the stop
        // flag so the breathing loop ends at its next check.
        Intent intent = new Intent("com.example.ojs.ABOUT");
        startActivity(intent);
        soundPool.autoPause();
        stopRequested.set(true);
    }

    public void goToSavePage(View view) {
        // Opens the save page only once a finish or reset has recorded a positive duration. The
        // flags clear the activities above the target, and finish() closes this screen; the extra
        // passes called=add to SaveSession.
        if (sessionDuration != null && sessionDuration > 0)
        {
            Intent intent = new Intent(this, SaveSession.class);
            intent.putExtra("called", "add");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(getApplicationContext(), "No session to save yet.", Toast.LENGTH_SHORT).show();
        }
    }

    public void goToSettingsPage(View view) {
        // stop all the sounds
        soundPool.autoPause();
        // Stops the breathing loop at its next check, so it does not keep playing behind the
        // settings screen.
        stopRequested.set(true);

        Intent intent = new Intent("com.example.ojs.SETTINGS");
        startActivity(intent);
    }

    public void guideButtonClicked (View view) {
        Toast.makeText(getApplicationContext(), "Click the image in the action item bar.", Toast.LENGTH_SHORT).show();
    }

    /********** FUNCTIONS FOR SETTING AND RESETTING VARIOUS THINGS ****************/
    public void minusMinuteToTimer(View view) {
        // Lowers the time only when more than one minute is saved, which keeps savedLengthMs above
        // 0. For example, 90000 ms drops to 30000, while 60000 stays. Both the session length and
        // the saved remainder move by 60000 ms, so a paused session keeps its place.
        if (Settings.savedLengthMs > 1 * 60 * 1000)
        {
            Settings.sessionLengthMs = Settings.sessionLengthMs - 1 * 60 * 1000;
            Settings.savedLengthMs = Settings.savedLengthMs - 1 * 60 * 1000;
            this.refreshDisplay();
        }
    }
    public void addMinuteToTimer(View view) {
        // Has no upper bound. The new length is used when the next timer is created; a running
        // timer keeps its own length, and its next tick overwrites the redrawn countdown.
        Settings.sessionLengthMs = Settings.sessionLengthMs + 1 * 60 * 1000;
        Settings.savedLengthMs = Settings.savedLengthMs + 1 * 60 * 1000;
        this.refreshDisplay();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_header_new, menu);
        return true;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // One handler for all three popups. Ids 11-16 set a breathing pattern, 24-27 a sound, and
        // 35-39 a session length.
        switch (item.getItemId()) {
            // 5,0,5,0
            case 11:
                // Each preset sets all four times, recomputes totalCycleTime and redraws the
                // counts. For example, 7,5,7,5 gives a 24 s cycle.
                Settings.inhaleTime = 5;
                Settings.holdInTime = 0;
                Settings.exhaleTime = 5;
                Settings.holdOutTime = 0;
                this.computeTotalCycleTime();
                this.updateCountDisplays();
                break;

            // 5,3,5,3
            case 12:
                Settings.inhaleTime = 5;
                Settings.holdInTime = 3;
                Settings.exhaleTime = 5;
                Settings.holdOutTime = 3;
                this.computeTotalCycleTime();
                this.updateCountDisplays();
                break;

            // 5,5,5,5
            case 13:
                Settings.inhaleTime = 5;
                Settings.holdInTime = 5;
                Settings.exhaleTime = 5;
                Settings.holdOutTime = 5;
                this.computeTotalCycleTime();
                this.updateCountDisplays();
                break;

            // 7,5,7,5
            case 14:
                Settings.inhaleTime = 7;
                Settings.holdInTime = 5;
                Settings.exhaleTime = 7;
                Settings.holdOutTime = 5;
                this.computeTotalCycleTime();
                this.updateCountDisplays();
                break;

            // 9,5,9,5
            case 15:
                Settings.inhaleTime = 9;
                Settings.holdInTime = 5;
                Settings.exhaleTime = 9;
                Settings.holdOutTime = 5;
                this.computeTotalCycleTime();
                this.updateCountDisplays();
                break;


            // 12,5,12,5
            case 16:
                Settings.inhaleTime = 12;
                Settings.holdInTime = 5;
                Settings.exhaleTime = 12;
                Settings.holdOutTime = 5;
                this.computeTotalCycleTime();
                this.updateCountDisplays();
                break;

            // male voice
            case 24:
                soundDescText.setText("male");
                // Each voice or bell choice writes one key per phase. The cycle-time recompute
                // also picks up any plus/minus changes made before the sound pick.
                Settings.soundCue1 = 2;
                Settings.soundCue2 = 3;
                Settings.soundCue3 = 4;
                Settings.soundCue4 = 5;
                this.computeTotalCycleTime();
                Settings.muted = false; // make sure the muted variable is false
                break;

            // female voice
            case 25:
                soundDescText.setText("female");
                Settings.soundCue1 = 6;
                Settings.soundCue2 = 7;
                Settings.soundCue3 = 8;
                Settings.soundCue4 = 9;
                this.computeTotalCycleTime();
                Settings.muted = false; // make sure the muted variable is false
                break;

            // bells
            case 26:
                soundDescText.setText("bells");
                Settings.soundCue1 = 10;
                Settings.soundCue2 = 11;
                Settings.soundCue3 = 12;
                Settings.soundCue4 = 13;
                this.computeTotalCycleTime();
                Settings.muted = false; // make sure the muted variable is false
                break;

            // No sound
            case 27:
                soundDescText.setText("no sound");
                // The cue keys are kept and only the mute flag changes. BreathingTask then plays
                // every cue at volume 0, so the phase timing stays the same.
                Settings.muted = true;
                this.computeTotalCycleTime();
                break;

            // 3 minute timer
            case 35:
                // Setting both lengths makes the next Play run the full new length: 180*1000 gives
                // 180000 ms, which shows as 03:00.
                Settings.sessionLengthMs = 180*1000;
                Settings.savedLengthMs = 180*1000;
                timerCycleLimit = 5;
                Settings.durationLabel = "3:00";
                this.refreshDisplay();
                break;

            // 5 minute timer
            case 36:
                Settings.sessionLengthMs = 300*1000;
                Settings.savedLengthMs = 300*1000;
                timerCycleLimit = 10;
                Settings.durationLabel = "5:00";
                this.refreshDisplay();
                break;

            // 10 minute timer
            case 37:
                Settings.sessionLengthMs = 600*1000;
                Settings.savedLengthMs = 600*1000;
                timerCycleLimit = 5;
                Settings.durationLabel = "10:00";
                this.refreshDisplay();
                break;

            // 30 minute timer
            case 38:
                Settings.sessionLengthMs = 1800 * 1000;
                Settings.savedLengthMs = 1800 * 1000;
                timerCycleLimit = 10;
                Settings.durationLabel = "30:00";
                this.refreshDisplay();
                break;

            // 60 minute timer
            case 39:
                // 3600*1000 is 3600000 ms, well within int range, and shows as 60:00.
                Settings.sessionLengthMs = 3600 * 1000;
                Settings.savedLengthMs = 3600 * 1000;
                timerCycleLimit = 200;
                Settings.durationLabel = "60:00";
                this.refreshDisplay();
                break;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // navigate depending on the selected item
        switch (item.getItemId()) {
            // Each screen is opened through its action string rather than a class reference.
            case R.id.goto_about:
                Intent goto_about = new Intent("com.example.ojs.ABOUT");
                startActivity(goto_about);
                break;

            case R.id.goto_breathstart:
                Intent goto_breathstart = new Intent("com.example.ojs.BREATH");
                startActivity(goto_breathstart);
                break;

            case R.id.goto_journal:
                Intent goto_journal = new Intent("com.example.ojs.HISTORY");
                startActivity(goto_journal);
                break;

            case R.id.goto_settings:
                // Same stop as goToSettingsPage, so cues and the breathing loop do not continue
                // behind the settings screen.
                soundPool.autoPause();
                stopRequested.set(true);

                Intent goto_settings = new Intent("com.example.ojs.SETTINGS");
                startActivity(goto_settings);
                break;

            case R.id.goto_rate:
                Uri uri = Uri.parse("market://details?id=com.dorbelix.buddhabreath");
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // Tries the store app's market URI first. If no app can handle it,
                // ActivityNotFoundException is caught and the web store page opens instead.
                try {
                    startActivity(goToMarket);
                }
                catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.dorbelix.buddhabreath")));
                }
                break;
        }

        // this line allows for the default functions built into these menu items.
        return super.onOptionsItemSelected(item);
    }


    /*****************  TOGGLE METHODS  *****************/
    public void showMenuSound(View view) {
        // Shows the sound choices (ids 24-27) anchored to the change-sound text.
        soundMenu.show();
    }


    public void whenPauseClicked (View view) {
        // Raising the flag makes the breathing loop end after the phase it is sleeping in, without
        // end tones. The timer remainder is saved, and autoPause halts any cue already playing. A
        // later Play starts a new BreathingTask from phase 1, while the timer resumes from the
        // saved remainder.
        stopRequested.set(true);
        stopBreathing();
        this.pausedAtMillis = SystemClock.elapsedRealtime();
        idle = false;
        pauseCountdown();

        // direct the sounds to pause too
        soundPool.autoPause();

        playButton.setBackgroundResource(R.drawable.aplayiconoff);
        pauseButton.setBackgroundResource(R.drawable.apauseicon);
        resetButton.setBackgroundResource(R.drawable.astopiconon);
    }

    // has the functionality of the start button even after the reset button is clicked
    public void whenPlayClicked (View view) {
        // Both flags must be cleared before the task starts, or the new loop's while test would
        // end it at once.
        stopRequested.set (false);
        sessionEnded = false;

        // grey out the save button while a session runs
        saveButton.setBackgroundResource(R.drawable.iconsaveoff);

        playButton.setBackgroundResource(R.drawable.aplayicon);
        pauseButton.setBackgroundResource(R.drawable.apauseiconoff);
        resetButton.setBackgroundResource(R.drawable.astopiconon);

        // Starts from savedLengthMs, which holds the full length after a reset or finish, or the
        // remainder after a pause.
        startCountdown();
        // begin the breathing routine
        new BreathingTask().execute("");
    }


    /**
     * Stops the timer and the breathing loop, resets the phase highlights and button images with
     * save shown as on, plays a short two-tone signal, and reports whether a session was recorded.
     */
    public void whenResetClicked (View view) {
        // The timer is reset only if it was started, running or paused. resetCountdown calls
        // cancel() on it and records sessionDuration.
        boolean wasRunning = timerRunning;
        if (countDownTimer != null) {
            resetCountdown();
        }
        // Without the stop flag, the breathing loop would keep cycling after Reset.
        stopRequested.set(true);
        stopBreathing();
        idle = false;

        // enable the save button
        saveButton.setBackgroundResource(R.drawable.iconsaveon);

        playButton.setBackgroundResource(R.drawable.aplayiconoff);
        pauseButton.setBackgroundResource(R.drawable.apauseiconoff);
        resetButton.setBackgroundResource(R.drawable.astopiconoff);

        // Resetting all eight views to green12 leaves no phase highlighted.
        breathInLabel.setBackgroundResource(R.color.green12);
        breathInHoldLabel.setBackgroundResource(R.color.green12);
        breathOutLabel.setBackgroundResource(R.color.green12);
        breathOutHoldLabel.setBackgroundResource(R.color.green12);

        breathInCount.setBackgroundResource(R.color.green12);
        breathInHoldCount.setBackgroundResource(R.color.green12);
        breathOutCount.setBackgroundResource(R.color.green12);
        breathOutHoldCount.setBackgroundResource(R.color.green12);

        Boolean longTones = true;
        AudioManager longAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        float actualVolume = (float) longAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume = (float) longAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float longVolume = actualVolume / maxVolume;
        float longVolEnter = actualVolume / maxVolume;

        // wasRunning was captured before resetCountdown set timerRunning to false, so it records
        // whether the countdown was running when Reset was pressed. The tones are silent when
        // muted, paused, finished or never started.
        if ( Settings.muted || !wasRunning ) {
                longVolume = 0;
                longVolEnter = 0;
        }

        // to distinguish this event from the normal sounds, make 2 quick bops with high tone
        soundPool.autoPause();
        soundPool.play(12, longVolEnter, longVolume, 1, 0, 1f);
        // The 150 ms gap separates the two reset tones.
        SystemClock.sleep(150);
        soundPool.play(12, longVolEnter, longVolume, 1, 0, 1f);
        soundPool.autoPause();

        // sessionDuration is static, so it stays null until some finish or reset in this process
        // assigns it; a reset with no elapsed time leaves it at 0.
        if (sessionDuration != null && sessionDuration > 0) {
            Toast.makeText(getApplicationContext(), "Session complete - save button enabled.", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "No session started.", Toast.LENGTH_SHORT).show();
        }
    }

} // end of class Breath
