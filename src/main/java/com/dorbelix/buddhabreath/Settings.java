/*
 * Settings screen that edits breathing-session parameters held in static fields: seconds for
 * inhale, hold-in, exhale and hold-out, the session length, and the sound set. onCreate inflates
 * the layout and copies the current static values onto four breath seek bars, a duration seek bar
 * and a sound radio group. It then attaches listeners that write each slider change straight back
 * to the statics. Three preset buttons overwrite every value at once, and the radio handler picks
 * a set of sound cue numbers. Because the values are static, they outlast any one instance of this
 * screen and other classes can read them directly.
 */
package com.dorbelix.buddhabreath;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;

public class Settings extends Activity {
    /**
     * Breath phase lengths as whole seconds, matching seek bar progress one to one; the defaults
     * equal the beginner preset.
     */
    public static int inhaleTime = 5;
    public static int holdInTime = 3;
    public static int exhaleTime = 5;
    public static int holdOutTime = 3;
    public static int totalCycleTime = 0;
    static Boolean muted = false;
    /**
     * 0, 1 or 2 selects the checked radio button in initSoundControls; any other value falls
     * through to the no-sound button.
     */
    public static int soundChoice = 0;
    /**
     * Cue numbers are set per sound choice by onRadioButtonClicked and the presets: 10 to 13 for
     * bells, 2 to 5 for voice; they are left unchanged when no-sound is chosen.
     */
    public static int soundCue1 = 10;
    public static int soundCue2 = 11;
    public static int soundCue3 = 12;
    public static int soundCue4 = 13;
    /**
     * Session length in milliseconds; the duration slider and the presets set this and
     * savedLengthMs together to the same value.
     */
    static long sessionLengthMs = 300000;
    static long savedLengthMs = 300000;
    /**
     * Recomputed from sessionLengthMs each time the screen is created, so its initial 7 is
     * replaced, e.g. 300000 / 60000 = 5.
     */
    public static int durationMinutes = 7;
    static String durationLabel = "5:00";
    /**
     * Instance copy of the session length in milliseconds, kept in step with sessionLengthMs by
     * the slider listener and the presets.
     */
    private int durationMillis;
    private SeekBar inhaleSeekBar;
    private SeekBar holdInSeekBar;
    private SeekBar exhaleSeekBar;
    private SeekBar holdOutSeekBar;
    private SeekBar durationSeekBar;
    private TextView inhaleText;
    private TextView holdInText;
    private TextView exhaleText;
    private TextView holdOutText;
    private TextView durationText;
    private RadioGroup soundGroup;

    /**
     * Must run after setContentView, since the lookups need the inflated layout; it caches the
     * views that the listeners and presets later update, then shows the static values on both
     * sliders and labels.
     */
    private void initBreathControls() {
        inhaleSeekBar = (SeekBar) findViewById(R.id.seekBar1);
        holdInSeekBar = (SeekBar) findViewById(R.id.seekBar2);
        exhaleSeekBar = (SeekBar) findViewById(R.id.seekBar3);
        holdOutSeekBar = (SeekBar) findViewById(R.id.seekBar4);
        inhaleText = (TextView) findViewById(R.id.textView20);
        holdInText = (TextView) findViewById(R.id.textView21);
        exhaleText = (TextView) findViewById(R.id.textView22);
        holdOutText = (TextView) findViewById(R.id.textView23);

        inhaleSeekBar.setProgress(inhaleTime);
        holdInSeekBar.setProgress(holdInTime);
        exhaleSeekBar.setProgress(exhaleTime);
        holdOutSeekBar.setProgress(holdOutTime);

        inhaleText.setText("" + inhaleTime);
        holdInText.setText("" + holdInTime);
        exhaleText.setText("" + exhaleTime);
        holdOutText.setText("" + holdOutTime);
    }

    private void initDurationControls() {
        durationSeekBar = (SeekBar) findViewById(R.id.seekBar5);
        durationText = (TextView) findViewById(R.id.textView24);

        // Integer division rounds a length that is not a whole minute down; 300000 ms gives
        // progress 5.
        durationMillis = (int)sessionLengthMs;
        durationMinutes = durationMillis / 60000;
        durationSeekBar.setProgress(durationMinutes);
        durationText.setText("" + durationMinutes);
    }

    private void initSoundControls() {
        soundGroup = (RadioGroup) findViewById(R.id.radiogroup_soundoptions);

        // Maps the stored choice back to a button: 0 bells, 1 voice, anything else no sound.
        if(soundChoice == 0){
            soundGroup.check(R.id.radio_bells);
        } else if(soundChoice == 1){
            soundGroup.check(R.id.radio_voice);
        } else{
            soundGroup.check(R.id.radio_nosound);
        }
    }

    /**
     * Describes this screen as a completed view action for app indexing; onStart and onStop each
     * build a fresh one for the start and end calls.
     */
    public Action buildViewAction() {
        String baseUrl = "http://[ENTER-YOUR-URL-HERE]";
        String title = "Settings Page";
        Thing page = new Thing.Builder()
                .setName(title)
                .setUrl(Uri.parse(baseUrl))
                .build();
        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(page)
                .setActionStatus("http://schema.org/CompletedActionStatus")
                .build();
    }

    public void goToAboutPage(View view) {
        Intent otherActivity = new Intent("com.example.ojs.ABOUT");
        startActivity(otherActivity);
    }

    public void goToBreathPage(View view) {
        Intent otherActivity = new Intent("com.example.ojs.BREATH");
        startActivity(otherActivity);
    }

    @Override protected void onCreate(final Bundle old) {
        super.onCreate(old);
        // The layout must be set before the init helpers run, since they look up views by id and
        // use them immediately.
        setContentView(R.layout.settings);
        initBreathControls();
        initDurationControls();
        initSoundControls();

        // Each breath listener writes the new progress into its static field and label on every
        // change, whether from a drag or from setProgress in a preset.
        inhaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            int current = inhaleTime;
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean user){
                current = progress;
                inhaleTime = progress;
                inhaleText.setText(current + "");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seek){ }
            @Override
            public void onStopTrackingTouch(SeekBar seek) {}
        });
        holdInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            int current = holdInTime;
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean user){
                current = progress;
                holdInTime = progress;
                holdInText.setText(current + "");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seek){ }
            @Override
            public void onStopTrackingTouch(SeekBar seek) {}
        });
        exhaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            int current = exhaleTime;
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean user){
                current = progress;
                exhaleTime = progress;
                exhaleText.setText(current + "");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seek){ }
            @Override
            public void onStopTrackingTouch(SeekBar seek) {}
        });
        holdOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            int current = holdOutTime;
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean user){
                current = progress;
                holdOutTime = progress;
                holdOutText.setText(current + "");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seek){ }
            @Override
            public void onStopTrackingTouch(SeekBar seek) {}
        });
        // Slider progress is minutes; e.g. progress 10 stores 10 * 60000 = 600000 ms in
        // durationMillis, sessionLengthMs and savedLengthMs.
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            int current = durationMillis;
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean user){
                current = progress;
                durationMillis = current * 60000;
                sessionLengthMs = Long.valueOf(durationMillis);
                savedLengthMs = Long.valueOf(durationMillis);
                durationText.setText(current + "");
            }
            @Override
            public void onStartTrackingTouch(SeekBar seek){ }
            @Override
            public void onStopTrackingTouch(SeekBar seek) {}
        });

        // Created here so it exists before onStart connects it.
        apiClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_header_new, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Rate opens the store listing for this package, falling back to the web listing over http
        // when no app handles the market: URI; the other items start screens by intent action,
        // including this one for goto_settings.
        switch(item.getItemId()) {
            case R.id.goto_rate :
                final String appName = "com.dorbelix.buddhabreath";
                Uri uri=Uri.parse("market://details?id="+appName);
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,uri);

                try{
                    startActivity(goToMarket);
                }catch(ActivityNotFoundException e){
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="+appName)));
                }
                break;

            case R.id.goto_breathstart:
                Intent breathStartPage = new Intent("com.example.ojs.BREATH");
                startActivity(breathStartPage);
                break;

            case R.id.goto_settings:
                Intent settingsPage = new Intent("com.example.ojs.SETTINGS");
                startActivity(settingsPage);
                break;

            case R.id.goto_journal:
                Intent journalPage = new Intent("com.example.ojs.HISTORY");
                startActivity(journalPage);
                break;

            case R.id.goto_about:
                Intent aboutPage = new Intent("com.example.ojs.ABOUT");
                startActivity(aboutPage);
                break;

        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Bound from the layout to the three sound buttons; besides the cues it sets soundChoice, so
     * initSoundControls can restore the same button next time, and muted, which only the no-sound
     * button turns on.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radio_bells:
                if (checked){
                    soundCue1 = 10;
                }
                soundCue2 = 11;
                soundCue3 = 12;
                soundCue4 = 13;
                muted = false;
                soundChoice = 0;
                break;
            case R.id.radio_voice:
                if (checked){
                    soundCue1 = 2;
                }
                soundCue2 = 3;
                soundCue3 = 4;
                soundCue4 = 5;
                muted = false;
                soundChoice = 1;
                break;
            case R.id.radio_nosound:
                if (checked){
                    muted = true;
                }
                soundChoice = 2;
                break;
        }
    }






    private GoogleApiClient apiClient;

    /**
     * Connects the client before starting the index session; onStop reverses the order, ending the
     * session before disconnecting.
     */
    @Override public void onStart() {
        super.onStart();
        apiClient.connect();
        AppIndex.AppIndexApi.start(apiClient, buildViewAction());
    }

    @Override public void onStop() {
        super.onStop();
        AppIndex.AppIndexApi.end(apiClient, buildViewAction());
        apiClient.disconnect();
    }

    /**
     * Advanced preset: 9/6/9/6 seconds, bell cues and a 15 minute session. Statics and labels are
     * written first, then the sliders; setProgress can fire the listeners, which store the same
     * values again, so the order does not change the result.
     */
    public void setDefaut_advanced(View view){
        CharSequence scrollMsg = "Advanced settings applied";
        Toast toast = Toast.makeText(getApplicationContext(), scrollMsg, Toast.LENGTH_SHORT);
        toast.show();

        inhaleTime = 9;
        inhaleText.setText("9");
        holdInTime = 6;
        holdInText.setText("6");
        exhaleTime = 9;
        exhaleText.setText("9");
        holdOutTime = 6;
        holdOutText.setText("6");
        inhaleSeekBar.setProgress(inhaleTime);
        holdInSeekBar.setProgress(holdInTime);
        exhaleSeekBar.setProgress(exhaleTime);
        holdOutSeekBar.setProgress(holdOutTime);

        // soundGroup.check updates the radio buttons; the statics behind that choice are assigned
        // directly below.
        soundGroup.check(R.id.radio_bells);
        soundCue1 = 10;
        soundCue2 = 11;
        soundCue3 = 12;
        soundCue4 = 13;
        muted = false;
        soundChoice = 0;


        // 60000 * 15 = 900000 ms, which the slider shows as progress 15.
        durationMillis = 60000 * 15;
        sessionLengthMs = Long.valueOf(durationMillis);
        savedLengthMs = Long.valueOf(durationMillis);
        durationText.setText("15");
        durationSeekBar.setProgress(15);
    }

    /**
     * Beginner preset: 5/3/5/3 seconds, bell cues and a 5 minute session, the same values the
     * static fields start with.
     */
    public void setDefaut_beginner(View view){
        CharSequence scrollMsg = "Beginner settings applied";
        Toast toast = Toast.makeText(getApplicationContext(), scrollMsg, Toast.LENGTH_SHORT);
        toast.show();

        inhaleTime = 5;
        inhaleText.setText("5");
        holdInTime = 3;
        holdInText.setText("3");
        exhaleTime = 5;
        exhaleText.setText("5");
        holdOutTime = 3;
        holdOutText.setText("3");
        inhaleSeekBar.setProgress(inhaleTime);
        holdInSeekBar.setProgress(holdInTime);
        exhaleSeekBar.setProgress(exhaleTime);
        holdOutSeekBar.setProgress(holdOutTime);

        soundGroup.check(R.id.radio_bells);
        soundCue1 = 10;
        soundCue2 = 11;
        soundCue3 = 12;
        soundCue4 = 13;
        muted = false;
        soundChoice = 0;

        durationMillis = 60000 * 5;
        sessionLengthMs = Long.valueOf(durationMillis);
        savedLengthMs = Long.valueOf(durationMillis);
        durationText.setText("5");
        durationSeekBar.setProgress(5);
    }

    /**
     * Moderate preset: 7/5/7/5 seconds, bell cues and a 10 minute session, applied the same way as
     * the other presets.
     */
    public void setDefaut_moderate(View view){
        CharSequence scrollMsg = "Moderate settings applied";
        Toast toast = Toast.makeText(getApplicationContext(), scrollMsg, Toast.LENGTH_SHORT);
        toast.show();

        inhaleTime = 7;
        inhaleText.setText("7");
        holdInTime = 5;
        holdInText.setText("5");
        exhaleTime = 7;
        exhaleText.setText("7");
        holdOutTime = 5;
        holdOutText.setText("5");
        inhaleSeekBar.setProgress(inhaleTime);
        holdInSeekBar.setProgress(holdInTime);
        exhaleSeekBar.setProgress(exhaleTime);
        holdOutSeekBar.setProgress(holdOutTime);

        soundGroup.check(R.id.radio_bells);
        soundCue1 = 10;
        soundCue2 = 11;
        soundCue3 = 12;
        soundCue4 = 13;
        muted = false;
        soundChoice = 0;

        durationMillis = 60000 * 10;
        sessionLengthMs = Long.valueOf(durationMillis);
        savedLengthMs = Long.valueOf(durationMillis);
        durationText.setText("10");
        durationSeekBar.setProgress(10);
    }

}
