/*
 * Robolectric tests for the asynchronous image resize in CommonUtils and for the small helpers in
 * TinyCommonTools, run with native graphics so bitmaps really encode and decode. The resize test
 * writes a blank source image and calls resizeAndSaveImage. It waits until the script's messages
 * show the callback id, then reads only the header of the written file to compare its type and
 * size. The helper test first sets the device state each helper reads: xhdpi density, injected
 * manifest metadata and mounted external storage.
 */
package com.lorrelix.commonutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cocos.game.Script;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTest {
    /**
     * Writes a blank ARGB_8888 bitmap of the given size into the app cache dir at quality 100; the
     * format decides what kind of file the resize reads.
     */
    private static File source(String name, int w, int h, Bitmap.CompressFormat format) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 100, out);
        }
        return f;
    }

    /** Resizes through the script's call and returns "mime WxH" of the written file. */
    private static String resize(File src, boolean keepRatio, int callback) throws Exception {
        // The ".out" name has no image extension, so the type reported later comes from the file's
        // bytes alone.
        String dst = src.getPath() + ".out";
        CommonUtils.resizeAndSaveImage(src.getPath(), 100, 100, dst, keepRatio, callback);
        String expected = "call_local_script [" + callback + "]";
        // The resize finishes on its own schedule, so this polls every 10 ms for at most 2000
        // rounds (about 20 s) for the message carrying this callback id.
        for (int i = 0; i < 2000 && !Script.messages().contains(expected); i++) {
            Thread.sleep(10);
        }
        assertTrue(Script.messages().contains(expected));
        BitmapFactory.Options o = new BitmapFactory.Options();
        // With inJustDecodeBounds only the header is read: outMimeType, outWidth and outHeight are
        // filled and no pixels are allocated.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(dst, o);
        return o.outMimeType + " " + o.outWidth + "x" + o.outHeight;
    }

    @Test
    public void resizeAndSaveImage() throws Exception {
        Script.start();
        // Keeping the ratio, 400x300 fits the 100x100 box at scale 0.25, giving 100x75, and the
        // PNG input stays PNG.
        assertEquals("image/png 100x75", resize(source("a.png", 400, 300, Bitmap.CompressFormat.PNG), true, 1));
        // Portrait 300x400 scales the same way to 75x100, and a JPEG input gives a JPEG output.
        assertEquals("image/jpeg 75x100", resize(source("b.jpg", 300, 400, Bitmap.CompressFormat.JPEG), true, 2));
        // Without keepRatio the same 400x300 image is stretched to fill the whole 100x100 box.
        assertEquals("image/png 100x100", resize(source("c.png", 400, 300, Bitmap.CompressFormat.PNG), false, 3));

        // A missing source gives no file; the failure is expected to reach the script as an
        // on_native_error message naming a NullPointerException.
        CommonUtils.resizeAndSaveImage("/no/such/image.png", 100, 100, "/no/such/out.png", true, 4);
        for (int i = 0; i < 2000 && !Script.last().contains("on_native_error"); i++) {
            Thread.sleep(10);
        }
        assertTrue(Script.last().contains("NullPointerException"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void tinyCommonTools() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // At xhdpi the density is 2, so 10.3 dp is 20.6 px, which comes back rounded to 21.
        assertEquals(21, TinyCommonTools.dip2px(app, 10.3f));
        assertEquals(20, TinyCommonTools.px2dip(app, 10));
        assertEquals("null", TinyCommonTools.getMessageFromThrowable(null));
        // The text is the throwable's message, a newline, then the stack trace, whose first line
        // is the throwable's toString.
        assertTrue(TinyCommonTools.getMessageFromThrowable(new RuntimeException("m")).startsWith("m\njava.lang.RuntimeException: m"));

        android.content.pm.ApplicationInfo ai = org.robolectric.Shadows.shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The shadow's package info may carry no Bundle yet, so one is created before the flag is
        // stored.
        if (ai.metaData == null) ai.metaData = new android.os.Bundle();
        ai.metaData.putBoolean("T_BOOL", true);
        assertEquals(Boolean.TRUE, TinyCommonTools.getMetaData(app, "T_BOOL", false));
        // The stored value is a boolean but the default is an Integer, and the expected result is
        // the default 3 rather than the stored true.
        assertEquals(Integer.valueOf(3), TinyCommonTools.getMetaData(app, "T_BOOL", 3));
        assertEquals("d", TinyCommonTools.getMetaData(app, "T_MISSING", "d"));

        assertEquals("abc", TinyCommonTools.cloneInputStream(new ByteArrayInputStream("abc".getBytes())).toString());

        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Script.start();
        File files = TinyCommonTools.getFilesFile(CommonUtils.activity());
        assertEquals(app.getExternalFilesDir(null), files);
        assertEquals("content://com.cocos.game.provider/", TinyCommonTools.getFileUri(app, new File(files, "x.jpg")).toString().substring(0, 34));

        TinyCommonTools.writeExternalFile(app, "w.txt", "hi", true);
        File written = new File(files, "w.txt");
        // The write is awaited by size: "aGk=", the Base64 form of "hi", is 4 bytes long, and the
        // loop gives up after about 2 s.
        for (int i = 0; i < 200 && written.length() < 4; i++) {
            Thread.sleep(10);
        }
        assertEquals("aGk=", new String(Files.readAllBytes(written.toPath())));
    }
}
