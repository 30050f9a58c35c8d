/*
 * Draggable floating ball, shown either inside an activity's cover container or as its own window,
 * with a trash target for dismissing it. Touches on the ball drive everything: a drag moves it and
 * shows the trash, a quick tap clicks it, and a release after a drag posts handler messages that
 * slide the ball to the nearest screen edge in ten steps. Reaching an edge schedules a tuck 2 s
 * later that, when auto-hide is on, shifts the ball half off screen. show() and the next touch
 * undo the tuck. Position is held in windowParams in window mode and in the view's X/Y in activity
 * mode, so each mover branches on the mode.
 */
package com.obmevio.android.widget.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

import java.lang.reflect.Method;

public class FloatBall implements View.OnTouchListener {
    private View floatView;
    private View trashView;
    private ImageView ballView;
    private ImageView trashImage;
    /**
     * Non-null selects activity mode; onTouch and slideStep branch on it, while other methods
     * branch on coverContainer, which is set in exactly the same case.
     */
    private Activity activity;
    private FrameLayout coverContainer;

    private WindowManager windowManager;
    /**
     * Only one pair of params exists, depending on the mode; the other pair stays null.
     */
    private WindowManager.LayoutParams windowParams;
    private WindowManager.LayoutParams trashWindowParams;


    private FrameLayout.LayoutParams activityParams;
    private FrameLayout.LayoutParams trashActivityParams;

    // what 0-3: one slide step toward an edge; what 10-13: tuck the ball half off that edge
    private Handler handler;

    /**
     * Finger and view position captured on ACTION_DOWN. Each move places the view at the down
     * position plus the finger's total travel, so rounding errors do not build up.
     */
    private float downRawX;
    private float downRawY;
    private float downViewX;
    private float downViewY;
    private long downTime;

    private int screenWidth;
    private int screenHeight;
    private int ballSize;

    /**
     * Distances from the ball to each screen edge at release. The slide covers one tenth of the
     * chosen distance per step.
     */
    private int distLeft;
    private int distRight;
    private int distTop;
    private int distBottom;
    /**
     * Counts slide steps from 0 to 10. It is reset on each release, and slideStep stops once it
     * reaches 10.
     */
    private int slideSteps;
    private Rect trashRect = new Rect();
    /**
     * Any value other than "none" shows the trash during drags.
     */
    private String trashPosition = "bottom";
    private boolean autoHide;
    /**
     * Set once a drag passes 10 px and cleared on release. No tuck animation starts while it is
     * set.
     */
    private boolean moved;

    private TranslateAnimation tuckAnimation;

    public FloatBall(View floatView, int windowType) {
        this(floatView, windowType, null);
    }

    public FloatBall(View floatView, int windowType, Activity activity) {
        this.activity = activity;
        this.floatView = floatView;
        Context context = floatView.getContext();

        ballView = floatView.findViewById(R.id.imageview_ball);
        // Touches are taken on the inner ball image, so event.getX/getY in snapToEdge are relative
        // to that image.
        ballView.setOnTouchListener(this);

        if (activity != null) {
            activityParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            activityParams.gravity = Gravity.START | Gravity.TOP;
        } else {
            windowParams = new WindowManager.LayoutParams();
            windowParams.type = windowType;
            // Not focusable, so key input keeps going to the window beneath.
            windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowParams.format = PixelFormat.TRANSPARENT;
            windowParams.gravity = Gravity.START | Gravity.TOP;
        }

        // Inflated with no parent, so its size comes from the params given when it is added.
        trashView = LayoutInflater.from(context).inflate(R.layout.layout_trash, null);
        trashView.setVisibility(View.INVISIBLE);

        if (activity != null) {
            trashActivityParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            trashActivityParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            trashActivityParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            trashActivityParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } else {
            trashWindowParams = new WindowManager.LayoutParams();
            trashWindowParams.type = windowType;
            trashWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            trashWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            trashWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            trashWindowParams.format = PixelFormat.TRANSPARENT;
            trashWindowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        if (activity != null) {
            coverContainer = activity.getWindow().getDecorView().findViewById(R.id.cover_container);
            // The trash is added before the ball so the ball is stacked above it.
            coverContainer.addView(trashView, trashActivityParams);
            coverContainer.addView(floatView, activityParams);
        } else {
            windowManager.addView(trashView, trashWindowParams);
            windowManager.addView(floatView, windowParams);
        }

        trashImage = trashView.findViewById(R.id.imageview_trash);

        // Must run after trashImage is found, because it resizes that image too. The handler is
        // created only after this, and show() and onTouch both need it.
        setBallSize(12);
        handler = new BallHandler(this);
    }

    public void moveToPosition(String position) {
        updateScreenSize();
        Point point = new Point(0, 0);
        // Unknown names leave the point at (0,0), the top-left corner. Example with a 1080x1920
        // screen and ballSize 160: right_center gives x 1080-160 = 920 and y 960-160 = 800.
        switch (position) {
            case "left_top":
                point.x = 0;
                point.y = 0;
                break;
            case "left_center":
                point.x = 0;
                point.y = screenHeight / 2 - ballSize;
                break;
            case "left_bottom":
                point.x = 0;
                point.y = screenHeight - ballSize;
                break;
            case "right_top":
                point.x = screenWidth - ballSize;
                point.y = 0;
                break;
            case "right_center":
                point.x = screenWidth - ballSize;
                point.y = screenHeight / 2 - ballSize;
                break;
            case "right_bottom":
                point.x = screenWidth - ballSize;
                point.y = screenHeight - ballSize;
                break;
            case "center_top":
                point.x = (screenWidth - ballSize) / 2;
                point.y = 0;
                break;
            case "center_bottom":
                point.x = (screenWidth - ballSize) / 2;
                point.y = screenHeight - ballSize;
                break;
            default:
                break;
        }

        if (coverContainer != null) {
            floatView.setX(point.x);
            floatView.setY(point.y);
            coverContainer.updateViewLayout(floatView, activityParams);
        } else {
            windowParams.x = point.x;
            windowParams.y = point.y;
            windowManager.updateViewLayout(floatView, windowParams);
        }
    }

    public void setBallSize(int n) {
        updateScreenSize();
        // Example: 1080x1920 with n 12 gives 1920 / 12 = 160 px for both the ball and the trash
        // icon.
        ballSize = Math.max(screenWidth, screenHeight) / n;
        ballView.getLayoutParams().width = ballSize;
        ballView.getLayoutParams().height = ballSize;
        trashImage.getLayoutParams().width = ballSize;
        trashImage.getLayoutParams().height = ballSize;
    }

    private void updateScreenSize() {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();

        // Real metrics include system bar areas. Before API 17, the raw getters are reached by
        // reflection, and any failure falls back to the app-area metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;
        } else {
            try {
                Method get_raw_w = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) get_raw_w.invoke(display);
                Method get_raw_h = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) get_raw_h.invoke(display);
            } catch (Exception e) {
                display.getMetrics(metrics);
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;
            }
        }
    }

    private void updateTrashBounds() {
        int[] points = new int[2];
        trashView.getLocationOnScreen(points);
        // Rebuilt on every move because Rect.intersect in onTouch overwrites trashRect with the
        // overlap.
        trashRect.set(points[0], points[1], points[0] + trashView.getWidth(), points[1] + trashView.getHeight());
    }

    public void show() {
        // Drops pending tucks first. Then, if the ball rests on an edge, a fresh tuck toward that
        // edge is scheduled in 2 s. Left is tested before right, top and bottom, so a ball in a
        // corner tucks sideways. Screen size here comes from the last update and is not re-read.
        cancelHideMessages();

        Point point = new Point(0, 0);
        if (coverContainer != null) {
            point.x = (int) floatView.getX();
            point.y = (int) floatView.getY();
        } else {
            point.x = windowParams.x;
            point.y = windowParams.y;
        }

        if (point.x == 0) {
            handler.sendEmptyMessageDelayed(12, 2000);
        } else if (point.x == screenWidth - ballSize) {
            handler.sendEmptyMessageDelayed(13, 2000);
        } else if (point.y == 0) {
            handler.sendEmptyMessageDelayed(10, 2000);
        } else if (point.y == screenHeight - ballSize) {
            handler.sendEmptyMessageDelayed(11, 2000);
        }

        // Clearing the animation drops the tuck that was kept by fillAfter, bringing the ball
        // fully back on screen.
        ballView.clearAnimation();
        floatView.setVisibility(View.VISIBLE);
    }

    private void cancelHideMessages() {
        handler.removeMessages(12);
        handler.removeMessages(13);
        handler.removeMessages(10);
        handler.removeMessages(11);
    }

    public void hide() {
        // The views stay attached; show() makes the ball visible again.
        if (floatView != null) floatView.setVisibility(View.GONE);
    }

    public void setAutoHide(boolean autoHide) {
        this.autoHide = autoHide;
    }

    public void setTrashPosition(String trashPosition) {
        this.trashPosition = trashPosition;

        int gravity;
        // Unknown values, "none" included, fall to plain BOTTOM gravity with no horizontal
        // centering.
        switch (trashPosition) {
            case "top":
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                break;
            case "center":
                gravity = Gravity.CENTER;
                break;
            case "bottom":
                gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                break;
            default:
                gravity = Gravity.BOTTOM;
                break;
        }

        if (coverContainer != null) {
            trashActivityParams.gravity = gravity;
            coverContainer.updateViewLayout(trashView, trashActivityParams);
        } else {
            trashWindowParams.gravity = gravity;
            windowManager.updateViewLayout(trashView, trashWindowParams);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Refreshed on every event so that clamping and edge distances follow rotation.
        updateScreenSize();
        PointF point = new PointF(0, 0);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();

                if (activity == null) {
                    downViewX = windowParams.x;
                    downViewY = windowParams.y;
                } else {
                    downViewX = floatView.getX();
                    downViewY = floatView.getY();
                }
                downTime = System.currentTimeMillis();

                // Undoes any tuck so the drag starts from where the ball is actually drawn.
                ballView.clearAnimation();
                ballView.setTranslationX(0);
                ballView.setTranslationY(0);
                ballView.invalidate();

                Log.e(WGSDK.TAG, "reset floatBall");

                break;
            case MotionEvent.ACTION_UP:
                // A tap is a touch shorter than 500 ms that never passed the 10 px threshold. Any
                // other release snaps the ball to an edge.
                if (!moved && System.currentTimeMillis() - downTime < 500) {
                    ballView.performClick();
                } else {
                    snapToEdge(event);
                }

                moved = false;

                // Releasing while the trash shows as hovered hides the ball. The trash is then
                // un-hovered and made invisible again.
                if (!"none".equals(trashPosition)) {
                    if (trashImage.isHovered()) hide();
                    trashImage.setHovered(false);
                    trashView.setVisibility(View.INVISIBLE);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                float rawX = event.getRawX();
                float rawY = event.getRawY();

                float distX = rawX - downRawX;
                float distY = rawY - downRawY;
                point.x = (int) (downViewX + distX);
                point.y = (int) (downViewY + distY);

                // Travel within 10 px on both axes still moves the ball, but it does not count as
                // a drag and does not show the trash.
                if (Math.abs(distX) > 10 || Math.abs(distY) > 10) {
                    moved = true;
                    if (!"none".equals(trashPosition)) {
                        trashView.setVisibility(View.VISIBLE);
                        updateTrashBounds();
                        int[] points = new int[2];
                        ballView.getLocationOnScreen(points);
                        // The hover test uses the ball's on-screen bounds from before this move is
                        // applied.
                        boolean hovered = trashRect.intersect(points[0], points[1], points[0] + ballView.getWidth(), points[1] + ballView.getHeight());
                        trashImage.setHovered(hovered);
                    }
                }

                clampToScreen(point);

                if (activity == null) {
                    windowParams.x = (int) point.x;
                    windowParams.y = (int) point.y;
                    windowManager.updateViewLayout(floatView, windowParams);
                } else {
                    floatView.setX(point.x);
                    floatView.setY(point.y);
                }

                break;
        }
        return true;
    }

    private void clampToScreen(PointF point) {
        // Keeps the ball's top-left within 0 to screen size minus ballSize on each axis. Example:
        // on a 1080-wide screen with ball 160, x -30 becomes 0 and x 1000 becomes 920.
        if (point.x < 0) point.x = 0;
        if (point.x > screenWidth - ballSize) point.x = screenWidth - ballSize;
        if (point.y < 0) point.y = 0;
        if (point.y > screenHeight - ballSize) point.y = screenHeight - ballSize;
    }

    private void snapToEdge(MotionEvent event) {
        // Raw minus local coordinates gives the ball image's left and top on screen, because the
        // event is relative to that image.
        distLeft = (int) (event.getRawX() - event.getX());
        distRight = screenWidth - distLeft - ballSize;
        distTop = (int) (event.getRawY() - event.getY());
        distBottom = screenHeight - distTop - ballSize;
        slideSteps = 0;

        // Picks the nearest edge, and ties between the two axes go vertical. Example with
        // 1080x1920 and ball 160, released at left 300, top 900: distLeft 300, distRight 620,
        // distTop 900, distBottom 860. Since 300 < 860, what 2 slides the ball left by 30 px per
        // step.
        if (Math.min(distLeft, distRight) < Math.min(distTop, distBottom)) {
            if (distLeft < distRight) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        } else {
            if (distTop < distBottom) {
                handler.sendEmptyMessage(0);
            } else {
                handler.sendEmptyMessage(1);
            }
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        ballView.setOnClickListener(onClickListener);
    }

    /**
     * In activity mode the ball and trash are taken out of coverContainer, and only while the
     * activity is alive.
     */
    public void destroy() {
        cancelHideMessages();

        if (coverContainer == null) {
            windowManager.removeViewImmediate(floatView);
            windowManager.removeViewImmediate(trashView);
        } else {
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                coverContainer.removeView(floatView);
                coverContainer.removeView(trashView);
            }
        }
    }

    public void updateLayout() {
        if (coverContainer != null) {
            coverContainer.updateViewLayout(floatView, activityParams);
            coverContainer.updateViewLayout(trashView, trashActivityParams);
        } else {
            windowManager.updateViewLayout(floatView, windowParams);
            windowManager.updateViewLayout(trashView, trashWindowParams);
        }
    }

    /**
     * Moves one tenth of the stored distance, then reposts the same message, so one release runs
     * ten steps on the handler. Integer division drops the remainder, so the tenth step sets the
     * exact edge coordinate and schedules the matching tuck 2 s later. Messages with what 10-13,
     * or arriving after ten steps, return at once.
     */
    private void slideStep(int step) {
        if (step > 3 || slideSteps >= 10) return;
        slideSteps++;

        PointF point = new PointF(0, 0);
        if (activity == null) {
            point.x = windowParams.x;
            point.y = windowParams.y;
        } else {
            point.x = floatView.getX();
            point.y = floatView.getY();
        }

        switch (step) {
            case 0:
                point.y -= distTop / 10;
                if (slideSteps == 10) {
                    point.y = 0;
                    cancelHideMessages();
                    handler.sendEmptyMessageDelayed(10, 2000);
                }
                break;
            case 1:
                point.y += distBottom / 10;
                if (slideSteps == 10) {
                    point.y = screenHeight - ballSize;
                    cancelHideMessages();
                    handler.sendEmptyMessageDelayed(11, 2000);
                }
                break;
            case 2:
                point.x -= distLeft / 10;
                if (slideSteps == 10) {
                    point.x = 0;
                    cancelHideMessages();
                    handler.sendEmptyMessageDelayed(12, 2000);
                }
                break;
            case 3:
                point.x += distRight / 10;
                if (slideSteps == 10) {
                    point.x = screenWidth - ballSize;
                    cancelHideMessages();
                    handler.sendEmptyMessageDelayed(13, 2000);
                }
                break;
        }

        if (coverContainer != null) {
            floatView.setY(point.y);
            floatView.setX(point.x);
        } else {
            windowParams.x = (int) point.x;
            windowParams.y = (int) point.y;
            windowManager.updateViewLayout(floatView, windowParams);
        }
        // After the tenth step, this posts one more message, which the slideSteps guard drops.
        handler.sendEmptyMessage(step);
    }

    private void playTuckAnimation(int step) {
        // A tuck runs only with auto-hide on, only in activity mode or for TYPE_APPLICATION
        // windows, and never during a drag.
        if (!autoHide) return;

        if (activity == null && windowParams.type != WindowManager.LayoutParams.TYPE_APPLICATION) {
            return;
        }

        if (moved) return;

        float fromXDelta = 0;
        float toXDelta = 0;
        float fromYDelta = 0;
        float toYDelta = 0;

        switch (step) {
            case 10:
                // Example: ballSize 160 shifts the image 80 px past the edge, and fillAfter keeps
                // it there until clearAnimation.
                toYDelta = -ballSize / 2;
                break;
            case 11:
                toYDelta = +ballSize / 2;
                break;
            case 12:
                toXDelta = -ballSize / 2;
                break;
            case 13:
                toXDelta = +ballSize / 2;
                break;
            default:
                return;
        }

        tuckAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        tuckAnimation.setDuration(300);
        tuckAnimation.setFillAfter(true);

        ballView.startAnimation(tuckAnimation);
    }

    /**
     * Every message goes to both slideStep and playTuckAnimation, and each ignores the what values
     * meant for the other. The no-argument Handler uses the looper of the thread that builds the
     * FloatBall.
     */
    private static class BallHandler extends Handler {
        private FloatBall ball;

        BallHandler(FloatBall ball) {
            this.ball = ball;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            ball.slideStep(msg.what);
            ball.playTuckAnimation(msg.what);
        }
    }
}
