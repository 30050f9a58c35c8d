package com.obmevio.android;

import static com.obmevio.android.Player.idle;
import static com.obmevio.android.Player.openMenuEntry;
import static com.obmevio.android.Player.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Base64;

import com.facebook.FacebookException;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sdkserver.SdkServer;

/**
 * Sharing to the Facebook share stand-in and to LINE: what the share Intents carry.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Callback outcomes in the order they arrive.
     */
    private final List<String> results = new ArrayList<>();
    private final FacebookCallback<Sharer.Result> callback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            results.add("shared");
        }

        @Override
        public void onCancel() {
            results.add("cancelled");
        }

        @Override
        public void onError(FacebookException error) {
            results.add(error.getMessage());
        }
    };

    @Test
    public void shareIntentsCarryLinksMessagesAndTheChosenMedia() throws Exception {
        // This class has no @Before, so the server is reset here.
        SdkServer.shared().reset();
        AppActivity game = Start.launch();
        waitFor(() -> WGSDK.get().getFacebookShareUrl() != null);
        File photo = new File(game.getCacheDir(), "photo.png");
        // The file only needs to exist; shares carry its path or Uri, not its pixels.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});

        // the menu's share entry shares the settings' URL
        openMenuEntry(game, R.string.wgstring_share_facebook);
        assertEquals(Uri.parse("https://share.example/game"), shared(game).getParcelableExtra("content_url"));

        WGSDK.get().shareLink(Uri.parse("https://example.org/news"), callback);
        assertEquals(Uri.parse("https://example.org/news"), shared(game).getParcelableExtra("content_url"));

        // a path, a Uri and Base64 image bytes
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4×3 PNG, so the Base64 string decodes to an image.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        String base64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        WGSDK.get().shareMedia(new String[]{photo.getPath(), "file:///sdcard/clip.mp4", base64}, callback);
        Intent media = shared(game);
        // The kind follows each entry: a path to a PNG is a photo, the .mp4 a video, the Base64
        // bytes a photo.
        assertEquals(Arrays.asList("photo", "video", "photo"), media.getStringArrayListExtra("media_kinds"));
        List<Parcelable> values = media.getParcelableArrayListExtra("media");
        assertEquals(Uri.fromFile(photo), values.get(0));
        assertEquals(Uri.parse("file:///sdcard/clip.mp4"), values.get(1));
        // Base64 input is shared as a decoded Bitmap, not as a Uri.
        assertTrue(values.get(2) instanceof Bitmap);

        // no content: the picker opens, and what the user picks is shared; the share's result reaches the callback
        WGSDK.get().share(null, callback);
        Intent picker = shadowOf(game).getNextStartedActivityForResult().intent;
        Intent picked = new Intent();
        picked.setClipData(new ClipData("picked", new String[]{"image/png"}, new ClipData.Item(Uri.fromFile(photo))));
        // Two picks in one ClipData, a PNG and an MP4, give two media kinds.
        picked.getClipData().addItem(new ClipData.Item(Uri.parse("file:///sdcard/clip.mp4")));
        shadowOf(game).receiveResult(picker, Activity.RESULT_OK, picked);
        Intent share = shared(game);
        assertEquals(Arrays.asList("photo", "video"), share.getStringArrayListExtra("media_kinds"));
        // Answering the share dialog reaches the callback.
        shadowOf(game).receiveResult(share, Activity.RESULT_OK, new Intent());
        // Only one outcome: the earlier shares were never answered.
        assertEquals(Arrays.asList("shared"), results);

        // LINE: the message URL-encoded, a photo by path or Base64 bytes
        WGSDK.get().lineShareMessage("Join me & win #1");
        idle();
        // LINE shares are started without asking for a result.
        Intent message = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, message.getAction());
        // getQuery() decodes, so an exact match shows "&" and "#" went through encoded rather than
        // splitting the query or starting a fragment.
        assertEquals("Join me & win #1", message.getData().getQuery());

        WGSDK.get().lineSharePhoto(photo.getPath());
        Intent send = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("jp.naver.line.android", send.getComponent().getPackageName());
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));

        WGSDK.get().lineSharePhoto(Base64.encodeToString(new byte[]{4, 5, 6}, Base64.NO_WRAP));
        Uri saved = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM);
        // Base64 bytes are written to a file, and that file's Uri is what is shared.
        assertArrayEquals(new byte[]{4, 5, 6}, Files.readAllBytes(new File(saved.getPath()).toPath()));

        // settings without a share URL: the share entry opens no dialog (and does not crash)
        SdkServer.shared().put("version/demo/kr.and.1.0.0.json", "{\"cache\":{\"purchase\":0},\"policy_version\":1}");
        AppActivity next = Start.launch();
        waitFor(() -> WGSDK.get().getPolicyVersion() != 0);
        while (shadowOf(next).getNextStartedActivity() != null) ;
        WGSDK.get().shareOfWidget();
        idle();
        assertNull(shadowOf(next).getNextStartedActivity());
    }

    /** The share dialog's Intent, started for a result. */
    private static Intent shared(Activity game) {
        idle();
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        // Every share through shared() must be a share dialog action started for a result.
        assertEquals(ShareDialog.ACTION_SHARE, intent.getAction());
        return intent;
    }
}
