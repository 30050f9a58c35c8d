package kr.co.obmevio.how.and;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

/** Waits for calls that reach the engine stand-in from other threads (GL thread, network threads). */
public class EngineWait {
    /**
     * The engine's log from now on, once it holds every given text; fails after 30 s without them
     * (the machine may be loaded).
     */
    public static String expect(String... lines) throws InterruptedException {
        StringBuilder log = new StringBuilder();
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs main-looper work so calls posted from other threads reach the engine.
            shadowOf(Looper.getMainLooper()).idle();
            // take() empties the log each round, so the lines are gathered here.
            log.append(EngineLog.take());
            boolean all = true;
            for (String line : lines) {
                all &= log.indexOf(line) >= 0;
            }
            if (all) {
                return log.toString();
            }
            // Fails with everything gathered so far once 30 s have passed.
            assertTrue("missing in:\n" + log, System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }
}
