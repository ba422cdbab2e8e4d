/*
 * Robolectric tests for the game's Facebook bridge: each test starts the game activity with
 * Script.start, logs out so no cached token is left, and then calls the static Facebook entry
 * points. When a call opens a login or share screen, the test builds that screen from the captured
 * intent, clicks a tagged button, and passes the screen's result back to the game activity, so the
 * bridge's polled result getters can be checked. Share tests write real PNG files or three-byte
 * non-image files into the app's files directory, pass their paths in JSON, and compare the
 * content summary that the share screen received. After each test the current game activity is
 * paused, stopped and destroyed.
 */
package lib.badambiz.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;

import com.cocos.game.AppActivity;
import com.cocos.game.Script;
import com.facebook.login.FacebookLoginActivity;
import com.facebook.share.widget.FacebookShareActivity;
import com.facebook.share.widget.MessageDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * Controller of the game activity under test; the reopen test replaces it, so close() always
     * acts on the instance that is live at that moment.
     */
    private ActivityController<AppActivity> app;

    @Before
    public void setUp() throws Exception {
        app = Script.start();
        // Clears any cached token, so the first startLogin in a test has to go through the login
        // screen instead of answering "old".
        Facebook.logout();
    }

    /** Closes the game as back does; its onDestroy callbacks drop the helpers bound to it. */
    @After
    public void close() {
        app.pause().stop().destroy();
    }

    private Intent started() {
        // Takes the next activity the game started for a result off the shadow's queue, so each
        // call sees a new request; null means nothing was started, which tests use to assert that
        // no screen opened.
        ShadowActivity.IntentForResult next = shadowOf(app.get()).getNextStartedActivityForResult();
        return next == null ? null : next.intent;
    }

    /** Runs the screen the app started, presses the button tagged {@code tag}, and hands its result back. */
    private Activity press(Class<? extends Activity> screen, String tag, String account) {
        // The request is consumed here, so press must follow exactly one start and fails with a
        // null pointer if the game started nothing.
        Intent request = started();
        assertEquals(screen.getName(), request.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(screen, request).setup().get();
        // Only the login screen has an account field; share tests pass null and skip it.
        if (account != null) {
            ((EditText) activity.getWindow().getDecorView().findViewWithTag("account")).setText(account);
        }
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        // Without this hand-back the game activity never sees the screen's answer, and the
        // bridge's result getters would stay null.
        shadowOf(app.get()).receiveResult(request, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        return activity;
    }

    /**
     * With a bitmap it writes a PNG at quality 100; with null it writes three bytes that decode to
     * no image, for testing invalid photos and for video files whose content is never read.
     */
    private String file(String name, Bitmap bitmap) throws Exception {
        File file = new File(app.get().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write(new byte[]{1, 2, 3});
            }
        }
        return file.getPath();
    }

    private String png(String name) throws Exception {
        // The 4x3 size is the source of the "photo 4x3" that appears in the expected share
        // summaries.
        return file(name, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
    }

    /**
     * Builds one media list entry; in these tests type 1 is treated as a photo and type 2 as a
     * video. The path is inserted unescaped, so it must contain no characters that need JSON
     * escaping.
     */
    private static String entry(int type, String path) {
        return "{\"MEDIA_TYPE_KEY\":" + type + ",\"MEDIA_PATH_KEY\":\"" + path + "\"}";
    }

    private static String post(Activity screen) {
        // The share screen carries a text summary of the content object the bridge built, which
        // lets tests compare the whole share in one string.
        return screen.getIntent().getStringExtra(FacebookShareActivity.EXTRA_POST);
    }

    @Test
    public void loginThroughTheScreenThenCachedTokenAndLogout() throws Exception {
        // The first login opens the screen, and the result stays null until the screen answers.
        assertTrue(Facebook.startLogin());
        assertNull(Facebook.getLoginResult());
        press(FacebookLoginActivity.class, "continue", "1001");
        JSONObject result = new JSONObject(Facebook.getLoginResult());
        assertTrue(result.getBoolean("isSuccess"));
        assertEquals("succecss", result.getString("message"));
        assertEquals("1001", result.getString("userId"));
        assertEquals("1234567890123", result.getString("applicationId"));
        assertEquals("token-1001", result.getString("token"));

        // With a valid cached token the second login answers at once with message "old" and the
        // same token, and starts no screen.
        assertTrue(Facebook.startLogin());
        assertNull("a valid token skips the screen", started());
        JSONObject old = new JSONObject(Facebook.getLoginResult());
        assertEquals("old", old.getString("message"));
        assertEquals(result.getString("token"), old.getString("token"));
        assertEquals("old", new JSONObject(Facebook.getLoginInfo()).getString("message"));

        // After logout the login result is cleared, and the info getter falls back to a fixed
        // failure object.
        assertTrue(Facebook.logout());
        assertNull(Facebook.getLoginResult());
        assertEquals("{\"isSuccess\":false,\"message\":\"failure\"}", Facebook.getLoginInfo());
    }

    @Test
    public void loginCancelAndError() {
        Facebook.startLogin();
        press(FacebookLoginActivity.class, "cancel", null);
        assertEquals("{\"isSuccess\":false,\"message\":\"cancel\"}", Facebook.getLoginResult());

        Facebook.startLogin();
        // A successful result code with no data intent is reported as an error because there is no
        // access token.
        shadowOf(app.get()).receiveResult(started(), Activity.RESULT_OK, null);
        assertEquals("{\"isSuccess\":false,\"message\":\"error:Login returned no access token\"}",
                Facebook.getLoginResult());
    }

    @Test
    public void facebookInfoReadsVersionsAndManifestApplicationId() throws Exception {
        // The graph version is set before reading, and the info echoes it; the application id is
        // the one the login result also reports.
        FacebookTools.setGraphVersion("v17.0");
        JSONObject info = new JSONObject(FacebookTools.getFacebookInfo());
        assertEquals("1.0.0", info.getString("sdkVersion"));
        assertEquals("v17.0", info.getString("graphVersion"));
        assertEquals("1234567890123", info.getString("applicationId"));
    }

    @Test
    public void shareUrlPostsCancelsOrAnswersFalse() {
        // PEOPLE_IDS mixes a string and a number; both come through as ids, shown as [7, 8] in the
        // summary.
        assertTrue(Facebook.shareUrl("{\"CONTENT_URL\":\"https://example.com/g\",\"QUOTE_STRING\":\"hi\",\"PEOPLE_IDS\":[\"7\",8]}"));
        Activity screen = press(FacebookShareActivity.class, "post", null);
        assertEquals("{\"isSuccess\":true,\"error\":\"\"}", Facebook.getShareResult());
        assertEquals("ShareLinkContent url=https://example.com/g people=[7, 8] place=null page=null ref=null quote=hi",
                post(screen));

        assertTrue(Facebook.shareUrl("{\"CONTENT_URL\":\"https://example.com/g\"}"));
        press(FacebookShareActivity.class, "cancel", null);
        assertEquals("{\"isSuccess\":false,\"error\":\"\"}", Facebook.getShareResult());

        // Without CONTENT_URL the call returns false, opens no screen and leaves no share result.
        assertFalse(Facebook.shareUrl("{\"QUOTE_STRING\":\"no link\"}"));
        assertNull(started());
        assertNull(Facebook.getShareResult());
    }

    @Test
    public void shareAfterTheGameIsOpenedAgainStartsFromTheLiveActivity() {
        // This share screen is started but never answered; the game is then closed and reopened to
        // check that the next share starts from the new activity.
        assertTrue(Facebook.shareUrl("{\"CONTENT_URL\":\"https://example.com/g\"}"));
        assertEquals(FacebookShareActivity.class.getName(), started().getComponent().getClassName());
        close();
        app = Script.start();
        assertTrue(Facebook.shareUrl("{\"CONTENT_URL\":\"https://example.com/g\"}"));
        // press reads started() from the new controller, so this passes only if the second share
        // was started from the reopened game.
        press(FacebookShareActivity.class, "post", null);
        assertEquals("{\"isSuccess\":true,\"error\":\"\"}", Facebook.getShareResult());
    }

    /** Native graphics, so that a file that is no image decodes to no bitmap. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareImageSharesThePhotoEntries() throws Exception {
        // The caption and the user-generated flag of the entry both appear in the photo's summary.
        String json = "{\"MEDIA_LIST_KEY\":[{\"MEDIA_TYPE_KEY\":1,\"MEDIA_PATH_KEY\":\"" + png("a.png")
                + "\",\"PHOTO_CAPTION_STRING\":\"cap\",\"PHOTO_USER_GENERATED_BOOLEAN\":true}]}";
        assertTrue(Facebook.shareImage(json));
        Activity screen = press(FacebookShareActivity.class, "post", null);
        assertEquals("SharePhotoContent url=null people=null place=null page=null ref=null"
                + " media=[photo 4x3 \"cap\" user-generated]", post(screen));
        assertEquals("{\"isSuccess\":true,\"error\":\"\"}", Facebook.getShareResult());

        // A file that decodes to no bitmap still returns true, but no screen opens; the failure
        // arrives through the share result instead.
        assertTrue(Facebook.shareImage("{\"MEDIA_LIST_KEY\":[" + entry(1, file("not.png", null)) + "]}"));
        assertNull(started());
        assertTrue(Facebook.getShareResult().startsWith("{\"isSuccess\":false,\"error\":\"A photo has no image"));

        // A list that holds only a video entry gives shareImage nothing to share, so it returns
        // false.
        assertFalse(Facebook.shareImage("{\"MEDIA_LIST_KEY\":[" + entry(2, png("v.png")) + "]}"));
    }

    @Test
    public void shareVideoSharesTheFirstVideoWithPhotoPreview() throws Exception {
        // Two videos and a photo: only the first video is shared, the photo becomes its preview,
        // and the file path is exposed through the app's content provider URI.
        String json = "{\"CONTENT_TILE\":\"t\",\"MEDIA_LIST_KEY\":[" + entry(2, file("clip.mp4", null)) + ","
                + entry(2, file("other.mp4", null)) + "," + entry(1, png("p.png")) + "]}";
        assertTrue(Facebook.shareVideo(json));
        Activity screen = press(FacebookShareActivity.class, "post", null);
        assertEquals("ShareVideoContent url=null people=null place=null page=null ref=null"
                + " media=[video content://com.cocos.game.provider/files/clip.mp4] title=t description=null"
                + " preview=photo 4x3", post(screen));
        assertEquals("{\"isSuccess\":true,\"error\":\"\"}", Facebook.getShareResult());
        // Without any video entry shareVideo returns false.
        assertFalse(Facebook.shareVideo("{\"MEDIA_LIST_KEY\":[" + entry(1, png("p.png")) + "]}"));
    }

    @Test
    public void shareMediaMixesPhotosAndVideosInOrder() throws Exception {
        // The type-3 entry and the entry without a path are dropped, and the video and photo keep
        // their list order.
        String json = "{\"MEDIA_LIST_KEY\":[" + entry(2, file("clip.mp4", null)) + "," + entry(3, png("x.png")) + ","
                + "{\"MEDIA_TYPE_KEY\":1}," + entry(1, png("p.png")) + "]}";
        assertTrue(Facebook.shareMedia(json));
        Activity screen = press(FacebookShareActivity.class, "post", null);
        assertEquals("ShareMediaContent url=null people=null place=null page=null ref=null"
                + " media=[video content://com.cocos.game.provider/files/clip.mp4, photo 4x3]", post(screen));
        assertEquals("{\"isSuccess\":true,\"error\":\"\"}", Facebook.getShareResult());
        // An empty media list shares nothing and returns false.
        assertFalse(Facebook.shareMedia("{\"MEDIA_LIST_KEY\":[]}"));
    }

    @Test
    public void directSharesOpenFacebookAndMessenger() throws Exception {
        // The helper is bound to the live activity; these direct calls take a plain URL or path
        // instead of JSON and start the share screen themselves.
        FacebookShareHelper helper = FacebookShareHelper.getInstance(app.get());
        assertTrue(helper.shareUrlToFacebook("https://example.com/g"));
        assertEquals("ShareLinkContent url=https://example.com/g people=null place=null page=null ref=null quote=null",
                started().getStringExtra(FacebookShareActivity.EXTRA_POST));
        assertTrue(helper.shareImageToFacebook(png("a.png")));
        assertEquals("SharePhotoContent url=null people=null place=null page=null ref=null media=[photo 4x3]",
                started().getStringExtra(FacebookShareActivity.EXTRA_POST));
        assertTrue(helper.shareImageToFacebookDialog(png("a.png")));
        // The dialog variant starts its screen with the messaging dialog's request code rather
        // than the share screen.
        assertEquals(MessageDialog.REQUEST_CODE, shadowOf(app.get()).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void mixedMediaSplitsByTypeAndStopsAtAMalformedEntry() throws Exception {
        String photo = png("p.png");
        String video = file("v.mp4", null);
        // The malformed "oops" entry ends parsing, so the second photo after it is never read: 1
        // photo, 1 video, 2 media in total.
        FacebookShareObject object = new FacebookShareObject("{\"MEDIA_LIST_KEY\":[" + entry(1, photo) + ","
                + entry(2, video) + ",\"oops\"," + entry(1, photo) + "]}");
        assertEquals(1, object.getSharePhotos().size());
        assertEquals(1, object.getShareVideos(app.get()).size());
        assertEquals(2, object.getShareMedia(app.get()).size());
    }

    @Test
    public void peopleIds() {
        // A missing key or a PEOPLE_IDS that is not an array gives null; an empty array gives an
        // empty list; numbers are turned into strings.
        assertNull(new FacebookShareObject("{}").getPeopleIds());
        assertNull(new FacebookShareObject("{\"PEOPLE_IDS\":\"7\"}").getPeopleIds());
        assertEquals(0, new FacebookShareObject("{\"PEOPLE_IDS\":[]}").getPeopleIds().size());
        assertEquals(Arrays.asList("1", "2"), new FacebookShareObject("{\"PEOPLE_IDS\":[\"1\",2]}").getPeopleIds());
    }

    @Test
    public void badJsonIsAnEmptyObject() {
        // Text that is not JSON is read as an empty object, so every getter is empty and the share
        // calls return false and start nothing.
        FacebookShareObject object = new FacebookShareObject("not json");
        assertNull(object.getContentUrl());
        assertNull(object.getPeopleIds());
        assertEquals(0, object.getSharePhotos().size());
        assertFalse(Facebook.shareUrl("not json"));
        assertFalse(Facebook.shareMedia("not json"));
        assertNull(started());
    }
}
