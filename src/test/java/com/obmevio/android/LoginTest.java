package com.obmevio.android;

import static com.obmevio.android.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.test.platform.app.InstrumentationRegistry;

import com.obmevio.android.api.response.ApiResponse;
import com.obmevio.android.api.services.ServiceManager;
import com.obmevio.android.auth.GuestIdCallback;
import com.obmevio.android.auth.login.QuickLoginFragment;
import com.obmevio.android.auth.policy.PolicyFragment;
import com.obmevio.android.auth.provider.LoginProvider;
import com.obmevio.android.auth.provider.UserSession;
import com.obmevio.android.auth.signup.VerifyPhoneFragment;
import com.obmevio.android.widget.view.ErrorBackgroundEditText;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import sdkserver.SdkServer;

/**
 * Each way in, from the game's start (AppActivity asks for login) to the result back in
 * AppActivity, against the server and sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SdkServer server;

    /**
     * Every test starts from the reset shared server, so members, guests, SMS codes and recorded
     * requests from another test do not leak in; count() relies on this.
     */
    @Before
    public void resetServer() {
        server = SdkServer.shared();
        server.reset();
    }

    @Test
    public void quickScreenOffersEveryWayInAndOpensTheTerms() throws Exception {
        WGSDK.init(RuntimeEnvironment.getApplication()); // an API-only instance before the game's init
        AppActivity game = Start.launch();
        WGLoginActivity login = openLogin(game);

        assertEquals(QuickLoginFragment.class, shown(login).getClass());
        // Every way in has its own view, and each one must be on screen.
        for (int id : new int[]{R.id.textview_guest_login, R.id.view_google_login, R.id.view_fb_login,
                R.id.view_line_login, R.id.view_obmevio_login}) {
            assertTrue(login.findViewById(id).isShown());
        }
        // Each policy link loads its page into the same WebView, read back through page().
        click(login, R.id.textview_user_policy);
        assertEquals("https://www.portal.example/policy/member?source=app", page(login));
        click(login, R.id.button_header);
        click(login, R.id.textview_bulletin);
        assertEquals("https://www.portal.example/policy/privacy?source=app", page(login));

        // without a LINE channel id there is no LINE button
        WGSDK.init(game, "demo", "demo-secret", "web-client", "", 0, "");
        // login() asks for the screen anew; openLogin builds it from the Intent the game started,
        // and that Intent is used up once read.
        WGSDK.get().login("", AppActivity.LOGIN_REQUEST);
        login = openLogin(game);
        assertEquals(View.GONE, login.findViewById(R.id.view_line_login).getVisibility());

        // the terms only to read: no accept
        PolicyFragment terms = new PolicyFragment();
        Bundle args = new Bundle();
        args.putBoolean("EXTRA_VIEW_ONLY", true);
        terms.setArguments(args);
        login.addFragment(terms);
        // Runs the fragment transaction so the terms view exists before it is searched.
        idle();
        assertFalse(terms.getView().findViewById(R.id.btn_user_accept).isShown());
    }

    @Test
    public void memberLogsInWithAccountAndPasswordOrIsRefused() throws Exception {
        // member() registers player1 with a validated phone first, so this login goes straight
        // through.
        AppActivity game = member(Start.launch(), "player1", "secret12");
        assertEquals(LoginProvider.ObmeVio, session().getLoginType());
        assertEquals("Member: player1 logging in", ShadowToast.getTextOfLatestToast());

        WGSDK.get().logout();
        WGSDK.get().login("", AppActivity.LOGIN_REQUEST);
        WGLoginActivity login = openLogin(game);
        click(login, R.id.view_obmevio_login);
        // Each row holds the account, the password and the dialog message expected. The last row
        // leaves "player1" in the account field, which the later retry reuses.
        String[][] refused = {{"", "secret12", "username is required"}, {"player1", "secret13", "wrong password"}};
        for (String[] entry : refused) {
            type(login, R.id.edittext_account, entry[0]);
            type(login, R.id.edittext_password, entry[1]);
            click(login, R.id.button_submit);
            // String.valueOf turns an absent message into "null", so the wait keeps polling
            // instead of throwing.
            waitFor(() -> entry[2].equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        }
        // a member without a validated phone goes on to verify it
        server.api().members.get("player1").telValidated = false;
        // Only the password is retyped; the account field still holds "player1".
        type(login, R.id.edittext_password, "secret12");
        click(login, R.id.button_submit);
        waitFor(() -> shown(login) instanceof VerifyPhoneFragment);
    }

    @Test
    public void registerShowsInlineErrorsThenVerifiesThePhone() throws Exception {
        AppActivity game = Start.launch();
        WGLoginActivity login = openLogin(game);
        click(login, R.id.view_obmevio_login);
        click(login, R.id.textview_register_account);
        // One error line serves every field; it shows the latest rule broken.
        TextView error = login.findViewById(R.id.tv_error_info);
        type(login, R.id.edittext_account, "ab");
        assertEquals(login.getString(R.string.wgstring_account_error), error.getText().toString());
        type(login, R.id.edittext_account, "newbie1");
        type(login, R.id.edittext_password, "123");
        assertEquals(login.getString(R.string.wgstring_pwd_rule), error.getText().toString());
        type(login, R.id.edittext_password, "secret12");
        // errorBorder draws the field first, so the background reflects the current text.
        assertFalse(errorBorder(login, R.id.edittext_password));
        type(login, R.id.edittext_password2, "secret13");
        assertEquals(login.getString(R.string.wgstring_pwd_not_match), error.getText().toString());
        type(login, R.id.edittext_password2, "secret12");
        // Submit stays disabled until the register checkbox is ticked.
        assertFalse(login.findViewById(R.id.button_submit).isEnabled());
        click(login, R.id.checkbox_register);
        click(login, R.id.button_submit);
        waitFor(() -> shown(login) instanceof VerifyPhoneFragment);

        type(login, R.id.edittext_phone, "010-1234-5678");
        assertFalse(login.findViewById(R.id.button_submit).isEnabled()); // no code sent yet
        click(login, R.id.btn_get_code);
        TextView getCode = login.findViewById(R.id.btn_get_code);
        // The button shows a countdown as mm:ss; "0[01]:\d\d" accepts 01:59 down to 00:00.
        waitFor(() -> getCode.getText().toString().matches("0[01]:\\d\\d"));
        assertFalse(getCode.isEnabled());
        // The code the server recorded as sent to that number.
        type(login, R.id.edittext_code, server.api().sms.get("010-1234-5678")[0]);
        click(login, R.id.button_submit);
        loggedIn(game, login);
        assertTrue(server.api().members.get("newbie1").telValidated);
        assertEquals("newbie1", session().getAccount());
    }

    @Test
    public void savedAccountShowsItsNameAndPictureAndLogsInAgain() throws Exception {
        member(Start.launch(), "player1", "secret12");
        AppActivity game = Start.launch(); // the game's next start
        WGLoginActivity login = openLogin(game);
        assertEquals("player1", ((TextView) login.findViewById(R.id.textview_name)).getText().toString());
        ImageView picture = login.findViewById(R.id.imageview_user_picture);
        assertEquals(R.drawable.btn_circle_obmevio, shadowOf(picture.getDrawable()).getCreatedFromResId());
        click(login, R.id.textview_name);
        loggedIn(game, login);
        // Two logins: one from member(), one from tapping the saved name. This holds only because
        // the server is reset before each test.
        assertEquals(2, count("platform/login"));

        // a phone not validated: on to verify it, however late the answer comes
        server.api().members.get("player1").telValidated = false;
        game = Start.launch();
        WGLoginActivity again = openLogin(game);
        again.findViewById(R.id.imageview_user_picture).performClick();
        // There is no idle() after the tap. The answer is handled only inside waitFor, after a
        // garbage collection has run.
        System.gc();
        waitFor(() -> shown(again) instanceof VerifyPhoneFragment);
    }

    @Test
    public void guestIsWarnedThenSignsInWithPlayGamesOrIsLeftToTheHost() throws Exception {
        guest(Start.launch(), "p1");
        String guestId = server.api().guests.get("p1").id;
        assertEquals(guestId, session().getAccount());

        // the next start within 8 hours: the same guest from the cache, no guest/register
        AppActivity game = Start.launch();
        WGLoginActivity login = openLogin(game);
        click(login, R.id.textview_name);
        assertEquals(login.getString(R.string.wgstring_guest_warning_twice_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Going on past the warning leads to the Play Games sign-in.
        answer(DialogInterface.BUTTON_POSITIVE);
        signIn(login, playGames("p1"));
        loggedIn(game, login);
        assertEquals(guestId, session().getAccount());
        // Only the first guest() registered; the cached guest did not register again.
        assertEquals(1, count("guest/register"));

        // a host that logs guests in itself
        game = Start.launch();
        // The array lets the listener lambda hand the callback out.
        GuestIdCallback[] host = {null};
        WGSDK.get().setGuestLoginClickListener(callback -> host[0] = callback);
        login = openLogin(game);
        click(login, R.id.textview_guest_login);
        // With a host listener the screen closes at once and leaves the guest login to the host.
        assertTrue(login.isFinishing());
        host[0].setGuestId("host-7");
        // Resumes the game, as Android does once the screen is gone; the host's id is taken up
        // here.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(game);
        idle();
        assertEquals("host-7", session().getAccount());
        assertTrue(session().isGuest());
        // Every Intent started since must have no component, so none of them names the login
        // screen.
        for (Intent started; (started = shadowOf(game).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent()); // no login screen again
        }
    }

    @Test
    public void googleFacebookAndLineSignInThroughThirdPartyRegister() throws Exception {
        AppActivity game = Start.launch();
        // Each row holds the button, the "source" the server must receive, and the sign-in answer.
        Object[][] ways = {
                {R.id.view_google_login, "google", new Intent().putExtra("id", "g-1").putExtra("token", "g-token")
                        .putExtra("name", "Gina").putExtra("photo", "https://photo.example/g.png")},
                {R.id.view_fb_login, "facebook", new Intent().putExtra("id", "f-1").putExtra("token", "f-token")
                        .putExtra("name", "Fay").putExtra("token_for_business", "f-biz")},
                {R.id.view_line_login, "line", new Intent().putExtra("id", "l-1").putExtra("token", "l-token")
                        .putExtra("name", "Lin")}, // no picture
        };
        for (Object[] way : ways) {
            WGLoginActivity login = openLogin(game);
            click(login, (Integer) way[0]);
            signIn(login, (Intent) way[2]);
            loggedIn(game, login);
            assertEquals(way[1], server.lastRequest("third-party/register").param("source"));
            assertEquals(((Intent) way[2]).getStringExtra("name"), session().getDisplayName());
            // Logging out and asking again gives the next row a fresh screen.
            WGSDK.get().logout();
            WGSDK.get().login("", AppActivity.LOGIN_REQUEST);
        }
        // LINE again, then the next start's automatic LINE login fails: the screen is not left busy
        WGLoginActivity login = openLogin(game);
        click(login, R.id.view_line_login);
        signIn(login, (Intent) ways[2][2]);
        loggedIn(game, login);
        // For LINE the token is sent as unique_id.
        assertEquals("l-token", server.lastRequest("third-party/register").param("unique_id"));
        WGLoginActivity again = openLogin(Start.launch());
        // On this start the saved LINE account's name is tapped, which signs in with LINE.
        click(again, R.id.textview_name);
        // A failed sign-in still comes back as RESULT_OK; the error travels in the "error" extra.
        signIn(again, new Intent().putExtra("error", "LINE is down"));
        assertEquals("LINE is down", message());
        // A second tap must start LINE's login again. The loop drains every Intent started and
        // records whether any carried that action.
        click(again, R.id.textview_name);
        boolean asked = false;
        for (Intent started; (started = shadowOf(again).getNextStartedActivity()) != null; ) {
            asked |= "com.linecorp.linesdk.LOGIN".equals(started.getAction());
        }
        assertTrue(asked);
    }

    @Test
    public void signInAnswersThatFailLateOrComeUnaskedAreHandled() throws Exception {
        AppActivity game = Start.launch();
        // Play Games signs in but finds no current player: the failure is shown
        WGLoginActivity login = openLogin(game);
        click(login, R.id.textview_guest_login);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The answer has no player_id, unlike playGames(), so no current player is found.
        signIn(login, new Intent().putExtra("id", "g-p1").putExtra("server_auth_code", "code-p1"));
        assertEquals("SIGN_IN_REQUIRED", message());

        // a Facebook answer reaching a session before its login() was called is dropped
        com.facebook.CallbackManager results = com.facebook.CallbackManager.Factory.create();
        new UserSession(game, "", "", results);
        // Request code 3001, cancelled, with no data. The test passes as long as nothing throws.
        results.onActivityResult(3001, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void bulletinAndNewerTermsShowAndAreRemembered() throws Exception {
        // settings(3): terms version 3, bulletin on at version 5.
        server.put("version/demo/kr.and.1.0.0.json", settings(3));
        server.put("popup/demo/news.txt", "Maintenance at 10:00, see https://news.example/1");
        AppActivity game = Start.launch();
        // loginScreen, not openLogin, so the terms fragment is still there to check and accept
        // here.
        WGLoginActivity login = loginScreen(game);
        assertNotNull(login.getFragmentManager().findFragmentByTag("policy"));
        click(login, R.id.btn_user_accept);
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_neg).performClick();
        idle();
        // Accepting stores the terms version from the settings.
        assertEquals(3, session().getPolicyVersion());
        TextView news = login.findViewById(R.id.textview_content);
        waitFor(() -> news.getText().toString().startsWith("Maintenance at 10:00"));
        // The bulletin version comes from settings(), which is always 5.
        assertEquals(5, session().getBulletinVersion());

        // the next start: the bulletin was seen; newer terms are asked for first
        server.put("version/demo/kr.and.1.0.0.json", settings(4));
        game = Start.launch();
        login = loginScreen(game);
        assertEquals(QuickLoginFragment.class, shown(login).getClass());
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_neg).performClick();
        idle();
        assertNotNull(login.getFragmentManager().findFragmentByTag("policy"));
    }

    @Test
    public void loginWithCredentialsAnswersTheListenerAndLogoutStartsOver() throws Exception {
        AppActivity game = member(Start.launch(), "player1", "secret12");
        ApiResponse[] answered = {null};
        // Request code 7 with account, password and a listener; the listener receives the
        // response.
        WGSDK.get().login("", 7, response -> answered[0] = response, "player1", "secret12");
        WGLoginActivity login = loginScreen(game);
        // While the credentials are logging in, the member button is hidden.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.view_obmevio_login).getVisibility());
        waitFor(() -> answered[0] != null);
        assertEquals("ObmeVio", answered[0].getData().getType());
        assertTrue(login.isFinishing());

        WGSDK.get().logout();
        assertFalse(session().isLoggedIn());
        WGSDK.get().login("", AppActivity.LOGIN_REQUEST);
        assertEquals(QuickLoginFragment.class, shown(loginScreen(game)).getClass());
    }

    @Test
    public void memberTokenPastItsLifetimeIsRefreshedBeforeTheCall() throws Exception {
        member(Start.launch(), "player1", "secret12");
        UserSession user = session();
        String old = user.getAccessToken();
        // A lifetime of -1 makes the token already expired, while the refresh token is kept.
        user.setAccessToken(old, user.getRefreshToken(), -1); // its lifetime is over
        // a call of the game's, off the main thread that its answer comes on
        Future<?> call = Executors.newSingleThreadExecutor()
                .submit(() -> ServiceManager.getInstance().getMemberApi().getServers("").execute());
        waitFor(call::isDone);
        // get() rethrows anything the call threw.
        call.get();
        assertNotNull(server.lastRequest("platform/refresh-token"));
        assertNotEquals(old, user.getAccessToken());
        // The game's call must carry the refreshed token, not the old one.
        assertEquals(user.getAccessToken(), server.lastRequest("game/get-servers").param("access_token"));
    }

    @Test
    public void changedRoleIdIsTheOneTheNextStartRestores() throws Exception {
        Start.launch();
        Pair<String, String> role = new Pair<>("s1", "r1");
        session().putRoleId(role, "c0");
        // The same role key again: the later value replaces "c0".
        session().putRoleId(role, "c2");
        // A new session reads the role map as the next start would.
        UserSession next = new UserSession(RuntimeEnvironment.getApplication(), "", "", com.facebook.CallbackManager.Factory.create());
        assertEquals("c2", next.getRoleIdMap().get(role));
    }

    /**
     * Both cache values are 0; the bulletin is on at version 5; the menu is empty.
     */
    private static String settings(int policyVersion) {
        return "{\"cache\":{\"purchase\":0,\"role_id_map\":0},\"policy_version\":" + policyVersion
                + ",\"bulletin\":true,\"bulletin_version\":5,\"menu\":[]}";
    }

    private static UserSession session() {
        return WGSDK.get().getUserContext();
    }

    private static String page(WGLoginActivity login) {
        return shadowOf((WebView) login.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Counts recorded requests whose path ends with the given path, e.g. ".../platform/login".
     */
    private int count(String path) {
        int n = 0;
        for (SdkServer.Recorded request : server.requests()) {
            n += request.path.endsWith(path) ? 1 : 0;
        }
        return n;
    }

    /** Whether the field draws its error border. */
    private static boolean errorBorder(WGLoginActivity login, int id) {
        ErrorBackgroundEditText field = login.findViewById(id);
        field.draw(new Canvas());
        // Compares by identity: the error drawable must be the one set as background.
        return field.getBackground() == field.getErrorDrawable();
    }
}
