package com.obmevio.android.home.question;

import static com.obmevio.android.Player.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.obmevio.android.R;
import com.obmevio.android.WGSDK;
import com.obmevio.android.home.model.QuestionInfo;
import com.obmevio.android.utility.imageselector.ImageSelectorActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.Map;

import javax.imageio.ImageIO;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import sdkserver.SdkServer;

/**
 * A support question from the floating menu to service/create, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    @Test
    public void questionWithImagesIsSentAndFreezesTheMenuEntry() throws Exception {
        SdkServer server = SdkServer.shared();
        server.reset();
        // There is one category, id "4", with one type, id "7", whose content becomes the
        // description template.
        server.put("service/get-categories", "{\"categories_v2\":[{\"id\":\"4\",\"title\":\"Payment\",\"ordering\":1}],"
                + "\"types\":{\"4\":{\"7\":{\"id\":\"7\",\"title\":\"Missing item\",\"content\":\"Order number:\"}}}}");
        AppActivity game = member(Start.launch(), "player1", "secret1");

        openMenuEntry(game, R.string.wgstring_request_question_item_title);
        ((EditText) game.findViewById(R.id.edittext_subject)).setText("Lost sword");
        click(game.findViewById(R.id.button_next));

        Spinner category = game.findViewById(R.id.spinner_category);
        // The spinner holds more than one entry only once the server's categories are in, and the
        // one category sits at position 1.
        waitFor(() -> category.getCount() > 1);
        category.setSelection(1);
        // Idling after each choice lets the type spinner fill for the chosen category before it is
        // set.
        idle();
        ((Spinner) game.findViewById(R.id.spinner_type)).setSelection(1);
        idle();
        click(game.findViewById(R.id.button_next));

        // the description starts from the type's template; sending it emptied is refused
        EditText description = game.findViewById(R.id.edittext_question);
        assertEquals("Order number:", description.getText().toString());
        // An emptied template must be refused with a message rather than sent.
        description.setText("");
        click(game.findViewById(R.id.button_send));
        assertEquals(game.getString(R.string.wgstring_request_question_with_no_desc),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        description.setText("Order number: 42");
        click(game.findViewById(R.id.button_add_image));

        // two images through the picker: a large one (compressed) and a small one; the first is deleted
        String large = pick(game, 0, image(new File(game.getCacheDir(), "large.bmp"), 1600, 1200));
        String compressed = question(game).imagePaths.get(0);
        assertNotEquals(large, compressed);
        assertTrue(new File(compressed).length() < 5 * 1024 * 1024);
        // The 40×30 image is kept as the picker copied it, after the compressed one.
        String small = pick(game, 1, image(new File(game.getCacheDir(), "small.png"), 40, 30));
        assertEquals(Arrays.asList(compressed, small), question(game).imagePaths);
        // Tapping a filled slot asks before deleting its image, and the positive button confirms.
        click(slot(game, 0));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.alert_btn_pos));

        assertEquals(Arrays.asList(small), question(game).imagePaths);
        // the image left shows in the first slot, cropped to it (then given round corners)
        ImageView shown = (ImageView) slot(game, 0);
        // The drawable arrives after layout, cropped to the slot's width, so the test waits for
        // it.
        waitFor(() -> ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == shown.getWidth());
        assertEquals(shown.getWidth(), ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        click(game.findViewById(R.id.button_send));
        waitFor(() -> !server.api().questions.isEmpty());
        waitFor(() -> game.findViewById(R.id.container) == null);

        Map<String, String> question = server.api().questions.get(0);
        assertEquals("Lost sword", question.get("title"));
        assertEquals("4", question.get("category"));
        assertEquals("7", question.get("type"));
        assertEquals("Order number: 42", question.get("content"));
        // Only the small image is left, so there is one upload, and its key is the paths value
        // sent with the question.
        assertEquals(server.api().uploads.keySet().iterator().next(), question.get("paths"));
        assertTrue(server.lastRequest("member/upload").params.get("media").endsWith(new File(small).getName()));
        // The unfreeze time sent with the question is the one kept in the user context, and it
        // blocks the next question below.
        assertEquals(Long.parseLong(question.get("unfreeze_time")), WGSDK.get().getUserContext().getUnfreezeTime());

        // until the unfreeze time the menu refuses a new question
        openMenuEntry(game, R.string.wgstring_request_question_item_title);
        assertEquals(game.getString(R.string.wgstring_freeze_question_action),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(game.findViewById(R.id.edittext_subject));
    }

    private static View slot(Activity game, int index) {
        // Each slot is a child of the frame, and its image view is looked up inside it.
        return ((ViewGroup) game.findViewById(R.id.question_image_content_frame)).getChildAt(index).findViewById(R.id.question_image);
    }

    private static QuestionInfo question(Activity game) {
        // The image paths are read from the fragment's arguments, where the question being written
        // is kept.
        return (QuestionInfo) game.getFragmentManager().findFragmentById(R.id.container).getArguments()
                .getSerializable("EXTRA_QUESTION_INFO");
    }

    /**
     * Taps the empty slot, picks the file in the system picker and hands the picker's result back;
     * returns the picker's copy of the file.
     */
    private static String pick(Activity game, int index, File file) throws Exception {
        // Tapping an empty slot starts the SDK's image selector, which starts the system chooser.
        // Each result is handed back by hand, innermost first.
        click(slot(game, index));
        Intent selector = shadowOf(game).getNextStartedActivityForResult().intent;
        ImageSelectorActivity picker = Robolectric.buildActivity(ImageSelectorActivity.class, selector).setup().get();
        Intent chooser = shadowOf(picker).getNextStartedActivityForResult().intent;
        shadowOf(picker).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(game).receiveResult(selector, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The returned path is the picker's copy, not the file written here.
        return shadowOf(picker).getResultIntent().getStringArrayListExtra("result").get(0);
    }

    private static File image(File file, int width, int height) throws Exception {
        // Three-byte BGR pixels can be written both as bmp and as png. The format follows the
        // file's extension.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR), file.getName().endsWith("bmp") ? "bmp" : "png", file);
        return file;
    }
}
