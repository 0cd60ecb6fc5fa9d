package com.bratetia.xjlisten;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's clock for the app's own threads: off the main thread, SystemClock.sleep sleeps for real
 * (Robolectric's returns at once, so a thread that loops on it, like the mall's banner, would flood
 * the main looper). Phone.close ends such threads, as a phone ends the app's process.
 */
@Implements(SystemClock.class)
public class RealSleep extends ShadowPausedSystemClock {
    static final List<Thread> sleepers = new ArrayList<>();

    @Implementation
    protected static void sleep(long ms) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.sleep(ms);
            return;
        }
        synchronized (sleepers) {
            sleepers.add(Thread.currentThread());
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new ThreadDeath();
        }
    }

    static void endSleepers() {
        synchronized (sleepers) {
            for (Thread t : sleepers) t.interrupt();
            sleepers.clear();
        }
    }
}
