package com.obmevio.android;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleTimerTest {

    @Test
    public void countsEverySecondThenEnds() throws Exception {
        List<Long> ticks = new ArrayList<>();
        boolean[] ended = {false};
        // With 1 passed in, the test expects ticks 0 and 1 and then the end, so exactly two ticks
        // in all.
        SimpleTimer timer = new SimpleTimer(1);
        timer.setOnTickListener(ticks::add);
        timer.setOnEndListener(() -> ended[0] = true);
        timer.start();
        Player.waitFor(() -> ended[0]);
        // no tick after the end
        Thread.sleep(100);
        // Lets anything still queued run before counting, so a late tick would show up.
        Player.idle();
        assertEquals(2, ticks.size());
        assertEquals(Long.valueOf(0), ticks.get(0));
        assertEquals(Long.valueOf(1), ticks.get(1));
    }
}
