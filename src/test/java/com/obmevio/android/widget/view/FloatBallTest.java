package com.obmevio.android.widget.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The floating ball on the game (FloatingController, FloatBall), worked by touches on the screen; other widgets. */
@RunWith(RobolectricTestRunner.class)
public class FloatBallTest {

    @Test
    public void ballShowsAtItsPlaceDragsSnapsTucksAndGoesToTheTrash() throws Exception {
        AppActivity game = Start.launch();
        DisplayMetrics screen = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        // The expected size is a tenth of the longer screen side, 10 being the size given to
        // addWidget below. For example, 1080×1920 gives 192.
        int size = Math.max(screen.widthPixels, screen.heightPixels) / 10;
        View ball = game.findViewById(R.id.imageview_ball);
        View floatView = (View) ball.getParent();
        View trash = game.findViewById(R.id.imageview_trash);

        WGSDK.get().setHalfEnable(true);
        // placed once at a size other than the game's 12: the place is worked out with the new size
        WGSDK.get().addWidget(10, "right_center", "bottom");
        idle(0);
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // For right_center, x is the width less one size and y is half the height less one size.
        // With 1080×1920 that gives x 888 and y 768.
        assertEquals(screen.widthPixels - size, floatView.getX(), 0);
        assertEquals(screen.heightPixels / 2 - size, floatView.getY(), 0);

        // dragged: it follows the finger and the trash shows; released nearer the left, it slides there
        float x = floatView.getX() + size / 2, y = floatView.getY() + size / 2;
        touch(game, MotionEvent.ACTION_DOWN, x, y);
        touch(game, MotionEvent.ACTION_MOVE, 60, y - 30);
        assertEquals(60 - size / 2, floatView.getX(), 1);
        assertEquals(View.VISIBLE, ((View) trash.getParent()).getVisibility());
        touch(game, MotionEvent.ACTION_UP, 60, y - 30);
        idle(0);
        // Let go at x 60, nearer the left, the ball slides to x 0 and keeps its height.
        assertEquals(0, floatView.getX(), 0);
        assertEquals(y - 30 - size / 2, floatView.getY(), 1);
        // two seconds later it tucks half away over the edge
        idle(2000);
        Animation tuck = ball.getAnimation();
        // The animation must be initialized before getTransformation. The sizes given are the
        // ball's and the screen's.
        tuck.initialize(size, size, screen.widthPixels, screen.heightPixels);
        Transformation moved = new Transformation();
        // Read at its end, the tuck has moved the ball half a size left, past the edge.
        tuck.getTransformation(tuck.getStartTime() + tuck.getDuration(), moved);
        float[] matrix = new float[9];
        moved.getMatrix().getValues(matrix);
        assertEquals(-size / 2, matrix[Matrix.MTRANS_X], 0);

        // dropped on the trash, it hides
        int[] at = new int[2];
        trash.getLocationOnScreen(at);
        touch(game, MotionEvent.ACTION_DOWN, size / 2, floatView.getY() + size / 2);
        touch(game, MotionEvent.ACTION_MOVE, at[0] + size / 2, at[1] + size / 2);
        touch(game, MotionEvent.ACTION_MOVE, at[0] + size / 2 + 1, at[1] + size / 2);
        touch(game, MotionEvent.ACTION_UP, at[0] + size / 2 + 1, at[1] + size / 2);
        idle(0);
        assertEquals(View.GONE, floatView.getVisibility());

        WGSDK.get().addWidget("left_top");
        assertEquals(View.VISIBLE, floatView.getVisibility());
        // left_top places it at 0,0.
        assertTrue(floatView.getX() == 0 && floatView.getY() == 0);
        // shown again, a tap clicks it and leaves it shown
        List<View> clicks = new ArrayList<>();
        ball.setOnClickListener(clicks::add);
        touch(game, MotionEvent.ACTION_DOWN, size / 2, size / 2);
        // A down and an up at the same point count as a click, not a drag.
        touch(game, MotionEvent.ACTION_UP, size / 2, size / 2);
        assertEquals(1, clicks.size());
        assertEquals(View.VISIBLE, floatView.getVisibility());
        WGSDK.get().removeWidget();
        assertEquals(View.GONE, floatView.getVisibility());

        // another ball on the game's screen leaves it when destroyed
        View other = game.getLayoutInflater().inflate(R.layout.layout_float_button, null);
        // With TYPE_APPLICATION, this ball is on the game's own window, and destroy takes it off.
        new FloatBall(other, WindowManager.LayoutParams.TYPE_APPLICATION, game).destroy();
        assertNull(other.getParent());

        // the game started again (a new controller), then destroyed: no callbacks are left behind
        List<?> callbacks = ReflectionHelpers.getField(game.getApplication(), "mActivityLifecycleCallbacks");
        // The list is the application's own, so it counts registrations from every activity.
        int count = callbacks.size();
        AppActivity next = Start.launch();
        // A second launch must leave the count as it was.
        assertEquals(count, callbacks.size());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(next);
        // Destroying the new activity removes exactly one callback.
        assertEquals(count - 1, callbacks.size());
    }

    @Test
    public void pagerGivesChildrenTheTouchAsItCameAndInputsHaveTheEditStyle() {
        Context context = RuntimeEnvironment.getApplication();
        VerticalViewPager pager = new VerticalViewPager(context);
        pager.setCanScroll(true);
        pager.layout(0, 0, 400, 800);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
        // The event is checked after interception, and its x and y must come back as given.
        pager.onInterceptTouchEvent(down);
        assertEquals(100, down.getX(), 0.01);
        assertEquals(200, down.getY(), 0.01);

        assertNotNull(new ErrorBackgroundEditText(context, null).getBackground());
    }

    private static void touch(Activity activity, int action, float x, float y) {
        // The down time and event time are both now, and the event goes through the decor view
        // like a real touch.
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void idle(long millis) {
        // This advances the clock, then runs whatever is due, so idle(0) only runs tasks that are
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
