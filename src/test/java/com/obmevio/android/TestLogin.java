package com.obmevio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.obmevio.android.api.adapter.ApiCallback;
import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.event.EventError;
import com.obmevio.android.utility.StringUtils;

import java.util.concurrent.Callable;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import sdkserver.SdkServer;

/**
 * Starts the game and logs a player in through the real login screen, as a player would. Both
 * return when AppActivity has the login result and shows the floating ball.
 */
public final class TestLogin {

    private static ActivityController<WGLoginActivity> screen;

    private TestLogin() {
    }

    /**
     * A member with account and password; one the server stand-in does not know yet is registered
     * there first, with its phone verified.
     */
    public static AppActivity member(String account, String password) throws Exception {
        AppActivity game = Start.launch();
        if (!SdkServer.shared().api().members.containsKey(account)) {
            final boolean[] done = {false};
            ServiceManager.getInstance().getMemberApi()
                    .registerPlatform(account, StringUtils.md5(password), "", "", "")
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
            waitFor(() -> done[0]);
            SdkServer.shared().api().members.get(account).telValidated = true;
        }
        WGLoginActivity login = open(game);
        click(login, R.id.view_obmevio_login);
        type(login, R.id.edittext_account, account);
        type(login, R.id.edittext_password, password);
        click(login, R.id.button_submit);
        return loggedIn(game, login);
    }

    /** A guest through the Play Games sign-in stand-in, as that player. */
    public static AppActivity guest(String playerId) throws Exception {
        AppActivity game = Start.launch();
        WGLoginActivity login = open(game);
        click(login, R.id.textview_guest_login);
        answer(DialogInterface.BUTTON_POSITIVE);
        signIn(login, playGames(playerId));
        return loggedIn(game, login);
    }

    /** The Play Games sign-in stand-in's answer for that player. */
    static Intent playGames(String playerId) {
        return new Intent().putExtra("id", "g-" + playerId).putExtra("player_id", playerId)
                .putExtra("name", "Player " + playerId).putExtra("server_auth_code", "code-" + playerId);
    }

    /** The login screen the game asked for, with newer terms accepted (see screen). */
    static WGLoginActivity open(Activity game) throws Exception {
        WGLoginActivity login = screen(game);
        if (login.getFragmentManager().findFragmentByTag("policy") != null) {
            click(login, R.id.btn_user_accept);
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_neg).performClick();
            idle();
        }
        return login;
    }

    /**
     * The login screen the game asked for, made as Android would once the SDK's settings are in;
     * the game pauses under it.
     */
    static WGLoginActivity screen(Activity game) throws Exception {
        waitFor(() -> WGSDK.get().getPolicyVersion() != 0);
        screen = Robolectric.buildActivity(WGLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(game);
        idle();
        return screen.get();
    }

    /** Hands the sign-in stand-in's answer to the screen that started it. */
    static void signIn(Activity login, Intent answer) throws Exception {
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK, answer);
        idle();
    }

    /** Waits for the login screen to finish, gives its result to the game and resumes it. */
    static AppActivity loggedIn(AppActivity game, Activity login) throws Exception {
        waitFor(login::isFinishing);
        screen.pause();
        shadowOf(game).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        screen.stop().destroy();
        waitFor(() -> game.findViewById(R.id.imageview_ball).isShown());
        return game;
    }

    /** Taps a button of the dialog on top. */
    static void answer(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        idle();
    }

    static void click(Activity activity, int id) throws Exception {
        waitFor(() -> activity.findViewById(id) != null && activity.findViewById(id).isShown());
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) throws Exception {
        waitFor(() -> activity.findViewById(id) != null);
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done, at most 10 s. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }
}
