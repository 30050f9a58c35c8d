package com.obmevio.android.home.bind;

import static com.obmevio.android.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.auth.signup.VerifyPhoneFragment;
import com.obmevio.android.home.account.AccountFragment;
import com.obmevio.android.widget.view.ErrorBackgroundEditText;

import java.util.ArrayList;
import java.util.List;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import sdkserver.SdkApi;
import sdkserver.SdkServer;

/** A guest binds an account from the menu's account screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindTest {

    @Test
    public void guestBindsToAnExistingAccountAfterPhoneVerification() throws Exception {
        SdkServer server = SdkServer.shared();
        // The server is shared across tests, so it is reset first. A member or code left by
        // another test would change what this one sees.
        server.reset();
        AppActivity game = Start.launch();
        register("hero01", "pass1234");
        guest(game, "p1");
        // Read before binding, because once bound the context's account is the member's name, as
        // checked at the end.
        String guestId = WGSDK.get().getUserContext().getAccount();
        openMenuEntry(game, R.string.wgstring_account_info);
        click(game, R.id.button_bind);
        click(game, R.id.button_bind_old_account);

        // a wrong account name shows the error, a right one takes it away before the password is typed
        type(game, R.id.edittext_account, "x!");
        // The error shows while the name is typed, before submit is pressed.
        assertEquals(View.VISIBLE, game.findViewById(R.id.tv_error_info).getVisibility());
        type(game, R.id.edittext_account, "hero01");
        assertEquals(View.GONE, game.findViewById(R.id.tv_error_info).getVisibility());
        type(game, R.id.edittext_password, "pass1234");
        click(game, R.id.button_submit);

        // the member has no verified phone: the server asks for one
        waitFor(() -> shown(game) instanceof VerifyPhoneFragment);
        type(game, R.id.edittext_phone, "01012345678");
        click(game, R.id.btn_get_code);
        // The button's label leaves its default only once the code request went through, so the
        // code is not read from the server before then.
        waitFor(() -> !text(game, R.id.btn_get_code).equals(game.getString(R.string.wgstring_get_phone_code)));
        // The server keeps the codes sent to each number, and the first one sent to this phone is
        // typed.
        type(game, R.id.edittext_code, server.api().sms.get("01012345678")[0]);
        click(game, R.id.button_submit);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.alert_txt_title) != null);

        // the game took the member's uid; the guest is bound and the player is the member now
        assertEquals(game.getString(R.string.wgstring_account_bind_success_title),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alert_txt_title));
        SdkApi.User member = server.api().members.get("hero01");
        assertEquals(member.id, server.api().users.get(guestId).boundTo);
        assertTrue(member.telValidated);
        assertEquals("hero01", WGSDK.get().getUserContext().getAccount());
        assertEquals(WGSDK.get().getUserContext().getLoginTypeName(), game.getString(R.string.wgstring_account_wg));
    }

    @Test
    public void guestOfAHostLoginBindsToANewAccountAndRetriesWhenTheGameRefuses() throws Exception {
        SdkServer server = SdkServer.shared();
        server.reset();
        AppActivity game = Start.launch();
        guest(game, "p2");
        String guestId = WGSDK.get().getUserContext().getAccount();
        // a game that logs guests in itself, and refuses the first bind
        WGSDK.get().setGuestLoginClickListener(callback -> { });
        List<String> told = new ArrayList<>();
        WGSDK.get().setBindAccountListener((oldId, uid, token, result) -> {
            told.add(oldId + " " + uid + " " + token);
            // This is false on the first call and true from the second on, so there is exactly one
            // refusal before the retry is accepted.
            result.setBindResult(told.size() > 1);
        });
        openMenuEntry(game, R.string.wgstring_account_info);
        click(game, R.id.button_bind);
        click(game, R.id.button_bind_new_account);

        type(game, R.id.edittext_account, "hero02");
        type(game, R.id.edittext_password, "pass");
        // the short password is marked at once, and the keyboard keeps its Done key
        ErrorBackgroundEditText password = game.findViewById(R.id.edittext_password);
        // The background is compared only after one draw pass onto a 200×50 bitmap.
        password.draw(new Canvas(Bitmap.createBitmap(200, 50, Bitmap.Config.ARGB_8888)));
        assertSame(password.getErrorDrawable(), password.getBackground());
        EditorInfo keyboard = new EditorInfo();
        password.onCreateInputConnection(keyboard);
        // Only the action bits are compared, since imeOptions also carries flag bits.
        assertEquals(EditorInfo.IME_ACTION_DONE, keyboard.imeOptions & EditorInfo.IME_MASK_ACTION);
        type(game, R.id.edittext_password, "pass1234");
        type(game, R.id.edittext_password2, "pass1234");
        click(game, R.id.checkbox_register);
        click(game, R.id.button_submit);

        waitFor(() -> told.size() == 1);
        assertEquals(game.getString(R.string.wgstring_bind_failed), message());
        // The positive answer to the failure message retries the bind.
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> shown(game) instanceof AccountFragment);

        SdkApi.User member = server.api().members.get("hero02");
        assertEquals(member.id, server.api().users.get(guestId).boundTo);
        // The first call carries the guest's id, the member's uid and the access token the context
        // holds after the bind.
        assertEquals(guestId + " " + member.id + " " + WGSDK.get().getUserContext().getAccessToken(), told.get(0));
        assertEquals(game.getString(R.string.wgstring_account_bind_success), message());
        assertEquals("Logged in with: Member", text(shown(game).getView(), R.id.textview_login_type));
    }
}
