package com.obmevio.android;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * A player of the running game: logs in through the SDK's login screen (WGLoginActivity) against
 * the server stand-in, as a user would, and works the floating ball's menu.
 */
public final class Player {

    /** A member account made on the server through the SDK's register call. */
    public static void register(String account, String password) throws Exception {
        boolean[] done = {false};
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
        waitFor(() -> done[0]);
    }

    /** Registers the member, then logs in with account and password. */
    public static void member(AppActivity game, String account, String password) throws Exception {
        register(account, password);
        WGSDK.get().login("", 1, account, password);
        loggedIn(game, loginScreen(game));
    }

    /** A Play Games player logs in as a guest: terms, guest button, warning, sign-in result. */
    public static void guest(AppActivity game, String playerId) throws Exception {
        WGSDK.get().login("", 1);
        Activity login = loginScreen(game);
        if (login.findViewById(R.id.btn_user_accept) != null) {
            click(login, R.id.btn_user_accept);
            click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_neg));
        }
        click(login, R.id.textview_guest_login);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        while (signIn.requestCode != 1003) {
            signIn = shadowOf(login).getNextStartedActivityForResult();
        }
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g" + playerId).putExtra("player_id", playerId).putExtra("server_auth_code", "c"));
        loggedIn(game, login);
    }

    /** The login screen the game started, over the game, which pauses meanwhile. */
    private static Activity loginScreen(AppActivity game) {
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        getInstrumentation().callActivityOnPause(game);
        Activity login = Robolectric.buildActivity(WGLoginActivity.class, intent).setup().get();
        idle();
        return login;
    }

    /** Once the login screen finishes, the game resumes and gets its result. */
    private static void loggedIn(AppActivity game, Activity login) throws Exception {
        waitFor(login::isFinishing);
        getInstrumentation().callActivityOnResume(game);
        shadowOf(game).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        idle();
    }

    /** Shows the ball as the game does after login and taps it, which opens the menu. */
    public static void menu(AppActivity game) {
        WGSDK.get().addWidget("left_center");
        click(game, R.id.imageview_ball);
    }

    /** Opens the menu, centres the entry titled title and presses submit. */
    public static void open(AppActivity game, int title) {
        menu(game);
        ViewPager pager = game.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            View page = pager.findViewWithTag(i);
            if (text((View) page.getParent(), R.id.textview_title).equals(game.getString(title))) {
                click(game, R.id.button_submit);
                return;
            }
        }
        throw new AssertionError("no menu entry " + game.getString(title));
    }

    /** The SDK screen on top of the game. */
    public static Fragment screen(AppActivity game) {
        return game.getFragmentManager().findFragmentById(R.id.container);
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        idle();
    }

    /** The message of the message dialog last shown (progress dialogs left out). */
    public static String message() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; ; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        view.performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done; fails after 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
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
