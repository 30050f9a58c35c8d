package com.obmevio.android.api.cache;

import static com.obmevio.android.Player.idle;
import static com.obmevio.android.Player.member;
import static com.obmevio.android.Player.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obmevio.android.WGSDK;

import java.time.Duration;

import kr.co.obmevio.how.and.Start;
import okhttp3.FormBody;
import okhttp3.Request;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class RequestCacheTest {

    @Test
    public void failedRetriesAreTriedAgainLater() throws Exception {
        SdkServer server = SdkServer.shared();
        server.reset();
        member(Start.launch(), "player1", "secret12");
        RequestCache cache = new RequestCache(RuntimeEnvironment.getApplication());

        // a server that answers 1006 after each token refresh gets the request twice, then the
        // entry waits for its next run
        String path = "/r/" + WGSDK.get().getGameCode();
        // The request is stored for r/x but reaches the server under the game code, so the reply
        // and the count below both use this path.
        server.put(path, "{\"status\":0,\"code\":1006}");
        RetryableEntry entry = new RetryableEntry("a");
        cache.storeRequest(request(server.baseUrl() + "r/x", entry));
        cache.run();
        // Polls for 3 seconds instead of waiting on a condition: the count must settle at 2, and a
        // third send would show up in this window.
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertEquals(2, server.requests().stream().filter(r -> r.path.equals(path)).count());
        // 30 s of main-looper time pass before the retry count is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, entry.getRetryCount());
        cache.clearAll();

        // one that can't reach the server (nothing listens on port 1) is tried five times, 30 s apart
        RetryableEntry unreachable = new RetryableEntry("b");
        cache.storeRequest(request("http://127.0.0.1:1/r/x", unreachable));
        cache.run();
        waitFor(() -> {
            // Each poll advances 30 s, so the spaced tries run without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            return !cache.hasPending();
        });
        assertEquals(6, unreachable.getRetryCount());
    }

    private static Request request(String url, RetryableEntry entry) {
        // The RetryableEntry rides as the request's tag; its retry count is what the test reads
        // back.
        return new Request.Builder().url(url).post(new FormBody.Builder().add("a", "1").build()).tag(entry).build();
    }
}
