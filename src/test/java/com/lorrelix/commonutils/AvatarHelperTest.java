/*
 * Drives the avatar helper through the activity results Android would return for picking from
 * storage, taking a photo and cropping with UCrop. Each reply to the local script is checked: the
 * caller's number, true and the saved file's path, or the number and false. The crop arguments
 * decide whether a crop step follows, and each test sets them before its start.
 */
package com.lorrelix.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.cocos.game.AppActivity;
import com.cocos.game.Script;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class AvatarHelperTest {
    private AppActivity app;

    /**
     * Writes a blank PNG of the given size, as a gallery or camera would store it.
     */
    private static File image(File file, int width, int height) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Builds the expected reply text: FILES becomes the app's files directory, and every slash is
     * escaped as \/ the way the messages escape it.
     */
    private String reply(String json) {
        return "call_local_script " + json.replace("FILES", app.getFilesDir().getPath()).replace("/", "\\/");
    }

    /**
     * Takes the next activity started for a result and checks its request code and action; a null
     * action matches UCrop's intent.
     */
    private ShadowActivity.IntentForResult started(int requestCode, String action) {
        ShadowActivity.IntentForResult request = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        assertEquals(action, request.intent.getAction());
        return request;
    }

    @Test
    public void storageImageIsSavedForTheScriptAndCancelAnswersFalse() throws Exception {
        AvatarHelper.setCropImageArgs("none");
        app = Script.start().get();
        AvatarHelper.getImageFromStorage(5);
        ShadowActivity.IntentForResult pick = started(0x100, Intent.ACTION_PICK);
        assertEquals("image/*", pick.intent.getType());
        Uri chosen = Uri.fromFile(image(new File(app.getCacheDir(), "chosen.png"), 30, 20));
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // With crop turned off, the picked image is saved as capture_image_lib.jpg in the files
        // directory and can be read as a bitmap.
        assertEquals(reply("[5,true,\"FILES/capture_image_lib.jpg\"]"), Script.last());
        assertTrue(BitmapFactory.decodeFile(AvatarHelper.getCaptureImageLibImagePath()).getWidth() > 0);

        AvatarHelper.getImageFromStorage(6);
        shadowOf(app).receiveResult(started(0x100, Intent.ACTION_PICK).intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick answers with only the number and false.
        assertEquals(reply("[6,false]"), Script.last());
    }

    @Test
    public void cameraImageIsUsedAsItIs() throws Exception {
        AvatarHelper.setCropImageArgs("");
        app = Script.start().get();
        AvatarHelper.getImageByCamera(7);
        ShadowActivity.IntentForResult capture = started(0x101, MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes through the app's FileProvider into capture_camera.jpg, so a success
        // result with no data still finds the photo.
        assertEquals("content://com.cocos.game.provider/files/capture_camera.jpg",
                String.valueOf(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        shadowOf(app).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(reply("[7,true,\"FILES/capture_camera.jpg\"]"), Script.last());
    }

    @Test
    public void withCropArgsTheImageIsCutByUCrop() throws Exception {
        AvatarHelper.setCropImageArgs("{\"aspectX\":1,\"aspectY\":1,\"sizeW\":50,\"sizeH\":50,"
                + "\"titleText\":\"Avatar\"}");
        app = Script.start().get();
        AvatarHelper.getImageByCamera(8);
        ShadowActivity.IntentForResult capture = started(0x101, MediaStore.ACTION_IMAGE_CAPTURE);
        // A 200 by 100 photo, so the 1:1, 50 by 50 crop must both cut and scale it.
        image(new File(AvatarHelper.getCaptureCameraImagePath()), 200, 100);
        shadowOf(app).receiveResult(capture.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = started(UCrop.REQUEST_CROP, null);
        Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        assertEquals("Avatar", ((TextView) cropper.findViewById(com.luck.picture.lib.R.id.toolbar_title)).getText());
        Menu menu = ((Toolbar) cropper.findViewById(com.luck.picture.lib.R.id.toolbar)).getMenu();
        // The toolbar's first menu item confirms the crop.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap cut = BitmapFactory.decodeFile(AvatarHelper.getCropImagePath());
        assertEquals(50, cut.getWidth());
        assertEquals(50, cut.getHeight());

        // The crop result reports crop_image.jpg, not the camera file.
        shadowOf(app).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        assertEquals(reply("[8,true,\"FILES/crop_image.jpg\"]"), Script.last());
    }

    @Test
    public void onlyItsRequestCodesReachTheHelper() throws Exception {
        AvatarHelper.setCropImageArgs("");
        app = Script.start().get();
        AvatarHelper.getImageFromStorage(9);
        // A success result with request code 0x102 is expected to reply with crop_image.jpg, and
        // one with 0x1FF to reply false.
        shadowOf(app).callOnActivityResult(0x102, Activity.RESULT_OK, null);
        assertEquals(reply("[9,true,\"FILES/crop_image.jpg\"]"), Script.last());
        shadowOf(app).callOnActivityResult(0x1FF, Activity.RESULT_OK, null);
        assertEquals(reply("[9,false]"), Script.last());
        // Built with an empty intent, UCropActivity fails at once and returns an error intent
        // whose message starts with No input uri.
        Activity failed = Robolectric.buildActivity(UCropActivity.class, new Intent()).setup().get();
        assertEquals(UCrop.RESULT_ERROR, shadowOf(failed).getResultCode());
        shadowOf(app).callOnActivityResult(UCrop.REQUEST_CROP, UCrop.RESULT_ERROR, shadowOf(failed).getResultIntent());
        // An error first reaches the script as on_native_error, then the caller gets false, so the
        // error is the second-to-last message.
        String error = Script.messages().get(Script.messages().size() - 2);
        assertTrue(error, error.startsWith("call_script [\"on_native_error\",\"UCrop\",\"No input uri"));
        assertEquals(reply("[9,false]"), Script.last());
        int count = Script.messages().size();
        // A code the helper does not handle, such as 0x200, sends nothing to the script.
        shadowOf(app).callOnActivityResult(0x200, Activity.RESULT_OK, null);
        assertEquals(count, Script.messages().size());
    }
}
