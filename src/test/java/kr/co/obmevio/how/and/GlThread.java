package kr.co.obmevio.how.and;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmevio.android.Player;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The engine calls into Java on the GL view's thread. Under Robolectric that thread has no surface
 * and renders nothing, but it still runs what is queued with queueEvent; call() queues a call
 * there as the engine would, and runs the main looper until it has returned. Since the queue runs
 * in order, every event queued before it has reached the engine by then.
 */
public class GlThread {

    public static <T> T call(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<T>(call);
        // Runs main-thread work first, so anything it queues for the GL thread is ahead of this
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        AppActivity.instance.glView.queueEvent(task);
        Player.waitFor(task::isDone);
        // Also runs what the call posted to the main thread before returning.
        shadowOf(Looper.getMainLooper()).idle();
        // The task is done by now, so the timeout never passes; an exception the call threw comes
        // back wrapped in ExecutionException.
        return task.get(1, TimeUnit.SECONDS);
    }

    /** What reached the engine, once the GL thread has run all queued before. */
    public static String engine() throws Exception {
        return call(EngineLog::take);
    }
}
