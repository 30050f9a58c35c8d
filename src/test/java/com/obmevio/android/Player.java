package com.obmevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

import java.util.List;
import java.util.concurrent.Callable;

import kr.co.obmevio.how.and.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import sdkserver.SdkServer;

/**
 * A player of the started game (Start.launch()): logs in through the real login screen the game
 * asked for at launch, works the floating ball's menu, and waits with the main looper running.
 */
public final class Player {

    /**
     * The controller of the screen that loginScreen built last; loggedIn pauses, stops and
     * destroys it, so loggedIn acts only on the latest screen.
     */
    private static ActivityController<WGLoginActivity> screen;

    private Player() {
    }

    /** A member account made on the server stand-in through the SDK's register call. */
    public static void register(String account, String password) throws Exception {
        boolean[] done = {false};
        // The server receives the password as its MD5 hash, never in plain text.
        ServiceManager.getInstance().getMemberApi().registerPlatform(account, StringUtils.md5(password), "", "", "")
                .enqueue(new ApiCallback<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        done[0] = true;
                    }

                    @Override
                    public void onFailed(EventError error) {
                        throw new AssertionError(error.getMessage());
                    }
                });
        // A failure throws from onFailed; success only sets the flag.
        waitFor(() -> done[0]);
    }

    /**
     * A member logs in with account and password; one the server stand-in does not know yet is
     * registered there first, with its phone verified. Returns the game, which shows the ball.
     */
    public static AppActivity member(AppActivity game, String account, String password) throws Exception {
        if (!SdkServer.shared().api().members.containsKey(account)) {
            register(account, password);
            // A validated phone keeps the login from turning aside to phone verification.
            SdkServer.shared().api().members.get(account).telValidated = true;
        }
        WGLoginActivity login = openLogin(game);
        click(login, R.id.view_obmevio_login);
        type(login, R.id.edittext_account, account);
        type(login, R.id.edittext_password, password);
        click(login, R.id.button_submit);
        return loggedIn(game, login);
    }

    /** A guest through the Play Games sign-in stand-in, as that player. */
    public static AppActivity guest(AppActivity game, String playerId) throws Exception {
        WGLoginActivity login = openLogin(game);
        click(login, R.id.textview_guest_login);
        answer(DialogInterface.BUTTON_POSITIVE);
        signIn(login, playGames(playerId));
        return loggedIn(game, login);
    }

    /** The Play Games sign-in stand-in's answer for that player. */
    public static Intent playGames(String playerId) {
        // For "p1": id "g-p1", player_id "p1", name "Player p1", auth code "code-p1".
        return new Intent().putExtra("id", "g-" + playerId).putExtra("player_id", playerId)
                .putExtra("name", "Player " + playerId).putExtra("server_auth_code", "code-" + playerId);
    }

    /** The login screen the game asked for, with newer terms accepted (see loginScreen). */
    public static WGLoginActivity openLogin(Activity game) throws Exception {
        WGLoginActivity login = loginScreen(game);
        // Newer terms than the ones accepted appear as the "policy" fragment; they are accepted so
        // the caller lands on the login ways.
        if (login.getFragmentManager().findFragmentByTag("policy") != null) {
            click(login, R.id.btn_user_accept);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_neg));
        }
        return login;
    }

    /**
     * The login screen the game asked for last, made as Android would once the SDK's settings are
     * in; the game pauses under it.
     */
    public static WGLoginActivity loginScreen(Activity game) throws Exception {
        // A policy version of 0 means the SDK's settings are not in yet.
        waitFor(() -> WGSDK.get().getPolicyVersion() != 0);
        // getNextStartedActivity uses up the game's request, so each call needs a fresh login().
        screen = Robolectric.buildActivity(WGLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        idle();
        return screen.get();
    }

    /** Hands the sign-in stand-in's answer to the screen that started it. */
    public static void signIn(Activity login, Intent answer) {
        // The Intent the screen started last is answered, always with RESULT_OK; failures travel
        // in the extras.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, answer);
        idle();
    }

    /**
     * Waits for the login screen to finish; as Android does, it pauses, the game gets its result and
     * resumes, then the screen is destroyed. Returns once the game shows the floating ball.
     */
    public static AppActivity loggedIn(AppActivity game, Activity login) throws Exception {
        // The order is Android's. The screen pauses, the game gets its result and resumes, and
        // only then is the screen stopped and destroyed.
        waitFor(login::isFinishing);
        screen.pause();
        shadowOf(game).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        screen.stop().destroy();
        waitFor(() -> game.findViewById(R.id.imageview_ball).isShown());
        return game;
    }

    /** Taps the floating ball, which opens the menu; without a login the game asks for the ball first. */
    public static void menu(AppActivity game) throws Exception {
        if (!game.findViewById(R.id.imageview_ball).isShown()) {
            // Without a login the ball is not shown; it is added at the left centre.
            WGSDK.get().addWidget("left_center");
        }
        click(game, R.id.imageview_ball);
    }

    /** Opens the menu, centres the entry titled title and presses submit. */
    public static void openMenuEntry(AppActivity game, int title) throws Exception {
        menu(game);
        ViewPager pager = game.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            // Each page is centred first, then found by its index tag; its title sits in the
            // page's parent.
            View page = pager.findViewWithTag(i);
            if (text((View) page.getParent(), R.id.textview_title).equals(game.getString(title))) {
                // Submit is pressed while the matching entry is centred.
                click(game, R.id.button_submit);
                return;
            }
        }
        throw new AssertionError("no menu entry " + game.getString(title));
    }

    /** The SDK screen on top: over the game, or in the login screen. */
    public static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(
                activity instanceof WGLoginActivity ? R.id.container_wg : R.id.container);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the message dialog last shown (progress dialogs left out). */
    public static String message() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The search goes newest first. With no message dialog shown, the index falls below zero
        // and get() throws.
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
    }

    /** Taps a button of the dialog on top. */
    public static void answer(int button) {
        click(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button));
    }

    /** Taps the view once it shows. */
    public static void click(Activity activity, int id) throws Exception {
        // The view may appear only after background work, so the tap waits until it is shown.
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        click(activity.findViewById(id));
    }

    /** A tap, with what it posts run. */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) throws Exception {
        // Typing only waits for the view to exist; it need not be shown.
        waitFor(() -> activity.findViewById(id) != null);
        ((TextView) activity.findViewById(id)).setText(text);
        // Runs what the text change posted, such as validation messages.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done; fails after 30 s (the machine may be loaded). */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // A 30000 ms deadline with 20 ms pauses comes to about 1500 polls at most.
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // The pause gives work on other threads time to post to the main looper.
            Thread.sleep(20);
            idle();
        }
    }
}
