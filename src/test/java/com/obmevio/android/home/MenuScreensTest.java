package com.obmevio.android.home;

import static com.obmevio.android.Player.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.event.SetRoleEvent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import sdkserver.SdkServer;

/** The menu's screens for a logged-in member, showing what the server stand-in holds. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {
    private final SdkServer server = SdkServer.shared();
    private AppActivity game;

    /** A member logged in, with the operator's files given as path, body pairs. */
    private void start(String account, String... files) throws Exception {
        server.reset();
        // Files alternate path and body; an odd count reads past the end of the array.
        for (int i = 0; i < files.length; i += 2) {
            server.put(files[i], files[i + 1]);
        }
        game = member(Start.launch(), account, "pass1234");
    }

    @Test
    public void giftCodeGoesToTheGameAndItsAnswerShows() throws Exception {
        start("gift01");
        // The role is set first so the gift screen has a server and character to show; its answer
        // is not awaited.
        WGSDK.get().logEvent(new SetRoleEvent("1", "Hero", "uid-9", "r-1"), error -> { });
        openMenuEntry(game, R.string.wgstring_gift_exchange);
        waitFor(() -> text(game, R.id.textview_server_name).equals("Server: Server 1"));
        assertEquals("Character: Hero", text(game, R.id.textview_role_name));
        type(game, R.id.edittext_input, "GIFT-7");
        click(game, R.id.button_submit);
        assertEquals("Gift code GIFT-7 entered for Hero.", message());
    }

    @Test
    public void tasksShowDoneCountAndRowsThatOpenAndClose() throws Exception {
        start("task01", "game-tasks/demo.json", "{\"game_task_url\":\"https://game.example/tasks\",\"tasks\":["
                + "{\"title\":\"Reach level 10\",\"description\":\"Play on\",\"type\":\"level_up\",\"value\":\"10\","
                + "\"is_time_limited\":true,\"start_at\":1735560000,\"end_at\":1735819200},"
                + "{\"title\":\"Log in 3 days\",\"description\":\"Come back\",\"type\":\"login_continue\",\"value\":\"3\"}]}");
        // The recorded value 12 meets the level_up target of 10, so one of the two tasks reads
        // done.
        server.api().members.get("task01").taskValues.put("level_up", new HashSet<>(asList("12")));
        // left before the server answers: the late answers find no screen (they crashed the game)
        synchronized (server) {
            openMenuEntry(game, R.string.wgstring_task);
            click(game, R.id.button_header);
        }
        openMenuEntry(game, R.string.wgstring_task);
        waitFor(() -> text(game, R.id.tv_not_done_tasks).equals("Done: 1 of 2"));
        RecyclerView list = game.findViewById(R.id.rv_tasks);
        // Rows are laid out after the answer, so both are waited for rather than read at once.
        waitFor(() -> list.getChildCount() == 2);
        ViewGroup row = (ViewGroup) list.getChildAt(0);
        assertEquals("Reach level 10", text(row, R.id.tv_title));
        // a year near new year's day, named as the calendar does
        assertEquals("2024/12/30 - 2025/01/02", text(row, R.id.tv_time));
        // The second task has no is_time_limited, so it shows no dates.
        assertEquals("No time limit", text(list.getChildAt(1), R.id.tv_time));

        click(row.findViewById(R.id.btn_how_to_do));
        assertEquals("Play on", text(list.getChildAt(0), R.id.tv_desc));
        click(list.getChildAt(0).findViewById(R.id.btn_how_to_do));
        // Clicking again collapses the row and removes the description view rather than hiding it.
        assertEquals(null, list.getChildAt(0).findViewById(R.id.tv_desc));

        click(game, R.id.tv_show_tasks);
        // Leaving for the web page asks first; the positive button confirms.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos));
        assertEquals("https://game.example/tasks", viewed());
    }

    @Test
    public void paymentsEventsAndThePointShop() throws Exception {
        start("shop01", "game-ad-banners/demo.json", "{\"banners\":[{\"url\":\"https://game.example/event\",\"image\":\"\","
                + "\"start_at\":\"2025-01-01\",\"end_at\":\"2025-01-31\"}]}", "game-point-products/demo.json", "{\"game_shop_url\":\"\",\"products\":[{\"product_id\":\"p1\","
                + "\"title\":\"Potion\",\"image\":\"\",\"points\":\"30\",\"max\":2}]}");
        Map<String, Object> paid = new HashMap<>();
        paid.put("order_id", "GPA.1");
        paid.put("exchange_finished_date", 1735819200L);
        // twd_money is a double, shown as 150.0 TWD; status 1 is expected to read as delivered.
        paid.put("twd_money", 150.0);
        paid.put("exchange_status", 1);
        paid.put("user", server.api().members.get("shop01").id);
        server.api().payments.add(paid);
        // 100 points less the 30 of one potion gives the 70 expected after buying.
        server.api().members.get("shop01").points = 100;

        openMenuEntry(game, R.string.wgstring_pay_details);
        assertEquals("GPA.1 2025/01/02 150.0 TWD delivered", row(0));
        // The header button returns to the menu before the next entry is opened.
        click(game, R.id.button_header);

        openMenuEntry(game, R.string.wgstring_activity);
        assertEquals("2025-01-01 ~ 2025-01-31", row(0));
        clickRow(0);
        assertEquals("https://game.example/event", viewed());
        click(game, R.id.button_header);

        openMenuEntry(game, R.string.wgstring_bonus);
        assertEquals("Potion (30 points)", row(0));
        waitFor(() -> text(game, R.id.textview_info).equals("Your points: 100")); // asked apart from the products
        clickRow(0);
        answer(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> text(game, R.id.textview_info).equals("Your points: 70"));
        assertEquals("Bought. Points left: 70", message());
        // max is 2, but one purchase records bought as 1.
        assertEquals(1, (int) server.api().members.get("shop01").bought.get("p1"));
    }

    /** The text of a row of the list on screen, once the server's answer is in. */
    private String row(int position) throws Exception {
        ListView list = game.findViewById(R.id.listview);
        // The list fills once the server has answered, so the row is waited for.
        waitFor(() -> list.getChildCount() > position);
        return text(list.getChildAt(position), R.id.textview_row);
    }

    private void clickRow(int position) {
        ListView list = game.findViewById(R.id.listview);
        // performItemClick runs the list's listener directly; idle then lets what it starts
        // settle.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /** The address of the web page last opened. */
    private String viewed() {
        Intent started;
        // Skips intents that are not ACTION_VIEW; throws NullPointerException if none is left.
        do {
            started = shadowOf(game).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(started.getAction()));
        return started.getDataString();
    }
}
