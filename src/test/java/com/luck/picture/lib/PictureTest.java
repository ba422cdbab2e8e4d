/*
 * Robolectric tests for the picture-picking flow, the Glide image engine and the generated view
 * bindings. Media stands in for the MediaStore image table with a single row pointing at a PNG in
 * the temp dir; file() names it and image() writes it. The gallery test runs the whole path:
 * CommonUtils.openGallery starts the picker for a result, the picker activity is driven by clicks,
 * its result goes back to AppActivity, and the JSON reply sent to the script is checked. await()
 * polls a condition every 10 ms, calling Script.idle() each round, and fails after 200 rounds.
 */
package com.luck.picture.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;

import com.cocos.game.AppActivity;
import com.cocos.game.Script;
import com.lorrelix.commonutils.CommonUtils;
import com.lorrelix.commonutils.GlideEngine;
import com.luck.picture.lib.databinding.*;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PictureTest {
    /** The device's MediaStore images table: one row, the PNG file a.png written by image(). */
    public static class Media extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, but the row is filled by position as id,
            // path and MIME type, so the query must ask for exactly three columns in that order or
            // addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, file("a.png").getPath(), "image/png"});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every Uri opens the same file read-only, whatever the mode requested.
            return ParcelFileDescriptor.open(file("a.png"), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // The remaining provider methods write nothing and return null or 0; the picker only
            // needs query and openFile.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static File file(String name) {
        // Both Media and the tests name files this way, so a.png written by image() is the file
        // the provider serves.
        return new File(System.getProperty("java.io.tmpdir"), "picture-test-" + name);
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a PNG at quality 100 and returns its
     * path.
     */
    static String image(String name, int width, int height) throws Exception {
        File file = file(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Script.idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void openGalleryPicksThroughThePickerAndTheScriptGetsThePaths() throws Exception {
        image("a.png", 40, 30);
        // Registers Media under the authority "media", the MediaStore authority, so the picker's
        // image query reaches it.
        Robolectric.setupContentProvider(Media.class, "media");
        AppActivity app = Script.start().get();

        // The last argument, 7, is the id that leads the script's reply; "JPEG" makes the saved
        // copy a .jpg.
        CommonUtils.openGallery(3, "#FF3366", 0, "JPEG", 7);
        ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
        // The picker is started for a result with request code 188, which the later
        // onActivityResult calls reuse.
        assertEquals(188, pick.requestCode);
        Activity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pick.intent).setup().get();
        // Child 0 of the picker's root is the confirm control and child 1 the image grid.
        LinearLayout root = (LinearLayout) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        GridView grid = (GridView) root.getChildAt(1);
        // With nothing selected, confirming leaves the picker open and returns nothing.
        root.getChildAt(0).performClick();
        assertFalse("nothing ticked, nothing returned", picker.isFinishing());
        // Selecting the single grid item, then confirming, finishes the picker with RESULT_OK.
        grid.performItemClick(null, 0, 0);
        root.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The reply is a JSON array: the callback id, a success flag, then the array of saved
        // paths.
        JSONArray reply = new JSONArray(Script.last().substring("call_local_script ".length()));
        assertEquals(7, reply.getInt(0));
        assertTrue(reply.getBoolean(1));
        String path = reply.getJSONArray(2).getString(0);
        // The copy is written under the external cache dir as a .jpg and keeps the source width of
        // 40.
        assertTrue(path, path.startsWith(app.getExternalCacheDir().getPath()) && path.endsWith(".jpg"));
        assertEquals(40, BitmapFactory.decodeFile(path).getWidth());

        // An OK result whose Intent carries no selection is reported to the script as failure:
        // [7,false].
        shadowOf(app).callOnActivityResult(188, Activity.RESULT_OK, new Intent());
        assertEquals("call_local_script [7,false]", Script.last());
        int count = Script.messages().size();
        // A cancelled result sends nothing at all, so the message count stays the same.
        shadowOf(app).callOnActivityResult(188, Activity.RESULT_CANCELED, null);
        assertEquals(count, Script.messages().size());
    }

    @Test
    public void glideEngineLoadsGridFolderAndLongImagesAndNothingForADestroyedActivity() throws Exception {
        AppActivity app = Script.start().get();
        GlideEngine engine = GlideEngine.createGlideEngine();
        ImageView grid = new ImageView(app);
        engine.loadGridImage(app, image("grid.png", 300, 300), grid);
        // A 300x300 grid image is expected to end up as a bitmap 200 pixels wide.
        await(() -> grid.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) grid.getDrawable()).getBitmap().getWidth() == 200);

        ImageView folder = new ImageView(app);
        engine.loadFolderImage(app, image("folder.png", 300, 300), folder);
        // Folder images are drawn rounded with a corner radius of 8.
        await(() -> folder.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals(8f, ((RoundedBitmapDrawable) folder.getDrawable()).getCornerRadius(), 0f);

        ImageView plain = new ImageView(app);
        // The plain view is laid out 20x100 to match the 20x100 image, which is then shown in the
        // long-image view while the plain view is hidden.
        plain.layout(0, 0, 20, 100);
        SubsamplingScaleImageView longView = new SubsamplingScaleImageView(app, null);
        engine.loadImage(app, image("long.png", 20, 100), plain, longView);
        await(() -> plain.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, longView.getVisibility());

        // An activity already destroyed gets no image: after one Script.idle() the view still has
        // no drawable.
        Activity gone = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        ImageView none = new ImageView(gone);
        engine.loadGridImage(gone, image("grid.png", 300, 300), none);
        Script.idle();
        assertNull(none.getDrawable());
    }

    @Test
    public void everyBindingInflatesItsLayoutAndAMissingViewIsNamed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        PictureImagePreviewBinding preview = PictureImagePreviewBinding.inflate(inflater);
        assertNotNull(preview.tvError);
        assertNotNull(preview.longImg);
        PictureActivityExternalPreviewBinding external = PictureActivityExternalPreviewBinding.inflate(inflater);
        assertEquals(external.getRoot(), external.rootView);
        assertNotNull(external.previewPager);
        assertNotNull(PictureActivityVideoPlayBinding.inflate(inflater).videoView);
        FrameLayout parent = new FrameLayout(activity);
        // With this two-argument inflate the binding's root is the parent passed in, not a new
        // view.
        PictureCameraViewBinding camera = PictureCameraViewBinding.inflate(inflater, parent);
        assertEquals(parent, camera.getRoot());
        assertNotNull(camera.cameraPreviewView);
        assertNotNull(camera.captureLayout);
        // The three-argument form attaches to the parent, yet the root is still the photobox
        // layout itself.
        SawaucropActivityPhotoboxBinding photobox = SawaucropActivityPhotoboxBinding.inflate(inflater, parent, true);
        assertEquals(photobox.getRoot(), photobox.ucropPhotobox);
        assertNotNull(photobox.ucrop);
        assertNotNull(photobox.toolbarTitle);
        assertNotNull(SawaucropAspectRatioBinding.inflate(inflater).getRoot());

        View root = inflater.inflate(R.layout.picture_image_preview, null);
        ViewGroup state = root.findViewById(R.id.layout_state);
        // Removing tv_error from the inflated tree makes bind() fail, and its NullPointerException
        // message ends with the missing view's id name.
        state.removeView(state.findViewById(R.id.tv_error));
        NullPointerException missing = assertThrows(NullPointerException.class,
                () -> PictureImagePreviewBinding.bind(root));
        assertTrue(missing.getMessage(), missing.getMessage().endsWith(":id/tv_error"));
    }
}
