package com.obmevio.android.home.poll;

import static com.obmevio.android.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;

import java.util.Map;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import sdkserver.SdkServer;

/**
 * Polls shown by trigger (WGSDK.showQuestionnaire), answered or skipped, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {

    @Test
    public void pollIsAnsweredOrSkippedAndNotShownAgain() throws Exception {
        SdkServer server = SdkServer.shared();
        server.reset();
        // The poll file is looked up by the game code. Its "data" object holds both polls under
        // arbitrary keys.
        server.put("upload/poll/" + RuntimeEnvironment.getApplication().getString(R.string.wgsdk_game_code) + ".json", "{\"data\":{\"a\":" + poll(11, "level10")
                + ",\"b\":" + poll(12, "shop") + "}}");
        AppActivity game = member(Start.launch(), "player2", "secret2");

        // an answer is sent, and the thanks dialog's button opens the item's link
        WGSDK.get().showQuestionnaire("level10");
        waitFor(() -> game.getFragmentManager().findFragmentByTag("poll") != null);
        assertEquals("Poll 11", ((TextView) game.findViewById(R.id.textview_subject)).getText().toString());
        // The first row is item 1 of poll 11, so its id is 11*100+1 = 1101.
        click(((RecyclerView) game.findViewById(R.id.recyclerview)).getChildAt(0));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thanks 1101", shadowOf(thanks).getMessage());
        // The positive button opens the item's external link and closes the poll, as the next two
        // asserts check.
        click(thanks.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals("https://example.org/1101", opened.getDataString());
        assertNull(game.getFragmentManager().findFragmentByTag("poll"));
        // The answer reaches the server after the dialog closes, so the test waits for it.
        waitFor(() -> server.api().pollAnswers.size() == 1);
        assertAnswer(server.api().pollAnswers.get(0), "11", "1101");

        // the answered poll is not shown again
        WGSDK.get().showQuestionnaire("level10");
        // Nothing is shown for an answered poll, and the only sign is this log line under
        // WGSDK.TAG.
        waitFor(() -> ShadowLog.getLogsForTag(WGSDK.TAG).stream().anyMatch(log -> "poll is done.".equals(log.msg)));
        assertNull(game.getFragmentManager().findFragmentByTag("poll"));

        // skip asks first, then sends the skip item
        WGSDK.get().showQuestionnaire("shop");
        waitFor(() -> game.getFragmentManager().findFragmentByTag("poll") != null);
        click(game.findViewById(R.id.textview_skip));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The skip is the fourth item, 12*100+4 = 1204, and the confirm shows that item's message.
        assertEquals("Thanks 1204", shadowOf(confirm).getMessage());
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(game.getFragmentManager().findFragmentByTag("poll"));
        waitFor(() -> server.api().pollAnswers.size() == 2);
        assertAnswer(server.api().pollAnswers.get(1), "12", "1204");
    }

    private static void assertAnswer(Map<String, String> answer, String pollId, String itemId) {
        assertEquals(pollId, answer.get("poll_id"));
        assertEquals(itemId, answer.get("poll_item_id"));
    }

    /** A poll open now with four items (the last is the skip), item ids pollId*100+n, button type 3. */
    private static String poll(int id, String trigger) {
        StringBuilder items = new StringBuilder();
        // Each poll gets four items; for poll 11 the ids run from 1101 to 1104.
        for (int n = 1; n <= 4; n++) {
            int item = id * 100 + n;
            items.append(n > 1 ? "," : "").append("{\"poll_item_id\":").append(item).append(",\"title\":\"Item ")
                    .append(n).append("\",\"message\":\"Thanks ").append(item)
                    .append("\",\"button_type\":3,\"external_link\":\"https://example.org/").append(item).append("\"}");
        }
        // The trigger code is what showQuestionnaire is called with; "level10" brings up poll 11.
        return "{\"poll_id\":" + id + ",\"subject\":\"Poll " + id + "\",\"description\":\"\",\"start_date\":0,"
                + "\"end_date\":4102444800,\"trigger_code\":\"" + trigger + "\",\"items\":[" + items + "]}";
    }
}
