/*
 * Counts whole seconds on a java.util.Timer thread and passes each count through a Handler, so
 * listeners run on the looper thread that created the SimpleTimer. start resets the count to zero
 * and replaces any running Timer, and each run posts the current count before incrementing it. A
 * finishSeconds of -1, the default, counts forever; otherwise reaching the limit cancels the Timer
 * and posts an end message.
 */
package com.obmevio.android;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class SimpleTimer {

    private static final int TIMER_TICK = 0;
    private static final int TIMER_FINISH = 1;
    private static final int NEVER_STOP = -1;

    private Timer timer;
    private long finishSeconds;
    private long elapsedSeconds;
    private Handler handler;
    private OnTickListener onTickListener;
    private OnEndListener onEndListener;

    public SimpleTimer() {
        this(NEVER_STOP);
    }

    public SimpleTimer(long finishSeconds) {
        this.finishSeconds = finishSeconds;
        // Handler() binds to the calling thread's Looper, so the constructor must run on a thread
        // that has one.
        this.handler = new InnerHandler(this);
    }

    public void setFinishSeconds(long finishSeconds) {
        this.finishSeconds = finishSeconds;
    }

    public void start() {
        elapsedSeconds = 0;
        stop();
        timer = new Timer();
        // A delay of 0 and a period of 1000 ms make the first tick, count 0, fire at once.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // With finishSeconds 3, the runs at 0, 1 and 2 s post ticks 0 to 2; the run at 3 s
                // cancels, posts the end message and still posts tick 3, so onEnd arrives just
                // before that last tick.
                if (finishSeconds != NEVER_STOP && elapsedSeconds >= finishSeconds) {
                    stop();
                    handler.sendEmptyMessage(TIMER_FINISH);
                }
                Message msg = handler.obtainMessage();
                msg.what = TIMER_TICK;
                msg.obj = elapsedSeconds;
                handler.sendMessage(msg);
                elapsedSeconds++;
            }
        }, 0, 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setOnTickListener(OnTickListener onTickListener) {
        this.onTickListener = onTickListener;
    }

    public void setOnEndListener(OnEndListener onEndListener) {
        this.onEndListener = onEndListener;
    }

    private void onTick(long tick) {
        if (onTickListener != null) onTickListener.onTick(tick);
    }

    private void onEnd() {
        if (onEndListener != null) onEndListener.onEnd();
    }

    /**
     * Turns the two message kinds back into calls to the owning timer's private onTick and onEnd
     * on the handler's thread.
     */
    private static class InnerHandler extends Handler {

        private SimpleTimer callback;

        InnerHandler(SimpleTimer callback) {
            this.callback = callback;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIMER_TICK: callback.onTick((Long) msg.obj); break;
                case TIMER_FINISH: callback.onEnd(); break;
            }
        }
    }

    public interface OnTickListener {
        void onTick(long tick);
    }

    public interface OnEndListener {
        void onEnd();
    }
}
