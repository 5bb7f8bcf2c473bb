package com.dorbelix.buddhabreath;

/** Puts back the app's static settings and session, which outlive each test's activities. */
final class Defaults {

    static void restore() {
        Settings.inhaleTime = 5;
        Settings.holdInTime = 3;
        Settings.exhaleTime = 5;
        Settings.holdOutTime = 3;
        Settings.totalCycleTime = 0;
        Settings.muted = false;
        Settings.soundChoice = 0;
        Settings.soundCue1 = 10;
        Settings.soundCue2 = 11;
        Settings.soundCue3 = 12;
        Settings.soundCue4 = 13;
        Settings.sessionLengthMs = 300000;
        Settings.savedLengthMs = 300000;
        Breath.sessionDuration = null;
        Breath.stopRequested.set(false);
    }
}
