package com.dorbelix.buddhabreath;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * Robolectric's clock, except that a sleep off the main thread (BreathingTask's) waits until the
 * test lets that time pass, so the breathing loop moves one phase at a time, at the test's pace.
 */
@Implements(SystemClock.class)
public class SteppedClock extends ShadowPausedSystemClock {
    private static final BlockingQueue<Long> sleeps = new LinkedBlockingQueue<>();
    private static final Semaphore wake = new Semaphore(0);

    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(millis);
            return;
        }
        sleeps.add(millis);
        wake.acquireUninterruptibly();
    }

    /** Waits until the breathing loop sleeps, and returns how long it asked to sleep. */
    static long nextSleep() throws InterruptedException {
        Long millis = sleeps.poll(10, SECONDS);
        if (millis == null) {
            throw new AssertionError("the breathing loop did not sleep");
        }
        return millis;
    }

    /** Lets the time pass on the main looper, then wakes the sleeping loop. */
    static void pass(long millis) {
        ShadowLooper.idleMainLooper(millis, MILLISECONDS);
        wake.release();
    }

    /** Wakes every sleeper for good; the next test starts with none. */
    static void wakeAll() {
        wake.release(1000);
        sleeps.clear();
    }

    static void clearSleeps() {
        wake.drainPermits();
        sleeps.clear();
    }
}
