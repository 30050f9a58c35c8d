package com.obmevio.android.home;

import static com.obmevio.android.Player.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.home.account.AccountFragment;
import com.obmevio.android.home.bind.BindChoiceFragment;

import java.util.HashSet;
import java.util.Set;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdkserver.SdkServer;

/** The floating ball's menu on the game. */
@RunWith(RobolectricTestRunner.class)
public class WidgetListFragmentTest {

    @Test
    public void ballOpensTheEntriesTheSettingsEnableAndSubmitOpensTheCentredOne() throws Exception {
        SdkServer.shared().reset();
        // Ten menu flags with entries 0, 2, 5 and 9 on, matching the four titles expected below.
        SdkServer.shared().put("version/demo/kr.and.1.0.0.json",
                "{\"cache\":{\"purchase\":0,\"role_id_map\":0},\"policy_version\":1,\"menu\":[1,0,1,0,0,1,0,0,0,1]}");
        AppActivity game = Start.launch();
        // Waiting for entry 1 to read off marks the served file as applied.
        waitFor(() -> !WGSDK.get().isEnable(1));

        menu(game);
        ViewGroup pager = game.findViewById(R.id.viewpager);
        Set<String> titles = new HashSet<>();
        // Titles go into a set, so the pager's child order need not match the menu order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            titles.add(text(pager.getChildAt(i), R.id.textview_title));
        }
        assertEquals(new HashSet<>(asList("Account", "Support", "Gift code", "Tasks")), titles);
        // the first entry is centred; nobody is logged in
        click(game, R.id.button_submit);
        assertEquals(game.getString(R.string.wgstring_not_login), message());
        click(game, R.id.button_close);

        // a guest is sent to bind an account first, over the account screen
        guest(game, "p1");
        openMenuEntry(game, R.string.wgstring_gift_exchange);
        assertEquals(game.getString(R.string.wgstring_guest_permission_not_allow), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(shown(game) instanceof BindChoiceFragment);
        click(shown(game).getView().findViewById(R.id.button_header));
        assertTrue(shown(game) instanceof AccountFragment);
        assertEquals("Logged in with: Guest", text(shown(game).getView(), R.id.textview_login_type));

        // back on the menu, home closes the SDK screens and the game goes home
        click(shown(game).getView().findViewById(R.id.button_header));
        click(game, R.id.button_home);
        // No container view left means every SDK screen was removed.
        assertNull(game.findViewById(R.id.container));
        assertEquals(View.VISIBLE, game.findViewById(R.id.imageview_ball).getVisibility());
        // Home moves the game's task to the back, which is the game going home.
        assertTrue(shadowOf(game).isTaskMovedToBack());
    }
}
