package com.dorbelix.buddhabreath;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shows the splash layout for 2 seconds, then opens the breath screen through its action string.
 */
public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        //create an anonymous class extending Thread and overriding the run() method
        Thread timerThread = new Thread(){
            @Override
            public void run(){
                try{
                    sleep(2000L); //make the splash screen show up 2 seconds
                    Intent intent = new Intent("com.example.ojs.BREATH"); //create intent to start the main activity/screen
                    startActivity(intent); //start the 2nd screen/activity
                } catch(InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Runs even when the sleep is interrupted, so the splash always closes, even
                    // if the next screen was never started.
                    finish(); //destroy the first screen
                }
            }
        };
        timerThread.start(); //call run()

    }//end of oncreate

}
