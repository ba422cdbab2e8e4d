/*
 * Plays a small generated animation through VapUtils and checks how its view joins and leaves the
 * activity's root layout. start() clears the static VapUtils.frameLayout so no container carries
 * over between tests, then takes the root layout from the started activity. Each play call returns
 * a view id, used to find the view, to ask isPlaying and to stopPlay, or -1 on failure; tests idle
 * the main looper before looking the view up. VapFetcher is checked apart, answering images and
 * texts by resource tag from a data map or a path map.
 */
package lib.badambiz.vap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.widget.FrameLayout;

import com.cocos.game.Script;
import com.tencent.qgame.animplayer.mix.Resource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VapTest {
    private FrameLayout root;

    /** A video of 10 frames at 20 fps: an ftyp box, then the vapc box with its JSON config. */
    private static byte[] video() throws Exception {
        // Each box is a 4-byte big-endian size that counts its 8-byte header, the 4-character
        // type, then the body; e.g. ftyp with body "isom" has size 12.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String[] box : new String[][]{{"ftyp", "isom"}, {"vapc", "{\"info\":{\"f\":10,\"fps\":20,\"w\":8,\"h\":8}}"}}) {
            byte[] body = box[1].getBytes(StandardCharsets.UTF_8);
            out.write(ByteBuffer.allocate(8).putInt(body.length + 8).put(box[0].getBytes(StandardCharsets.US_ASCII)).array());
            out.write(body);
        }
        return out.toByteArray();
    }

    @Before
    public void start() {
        // Static container from an earlier test is cleared before a new activity starts.
        VapUtils.frameLayout = null;
        root = Script.start().get().getmRootLayout();
    }

    @Test
    public void playBase64JoinsTheLayoutWithItsConfigAndLeavesOnCompletion() throws Exception {
        String b64 = Base64.encodeToString(video(), Base64.NO_WRAP);
        // The layout JSON sets width, height and left/top margins of the view's FrameLayout
        // params.
        int id = VapUtils.playBase64(b64, false, "{\"width\":200,\"height\":100,\"left\":10,\"top\":20}", "{}");
        assertNotEquals(-1, id);
        Script.idle();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) root.findViewById(id).getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(100, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertTrue(VapUtils.isPlaying(id));

        // 10 frames at 20 fps last 500 ms, so 600 ms runs past the end and completion removes the
        // view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(root.findViewById(id));
        assertFalse(VapUtils.isPlaying(id));
    }

    @Test
    public void stopPlayStopsARunningViewAndItLeavesTheLayout() throws Exception {
        int id = VapUtils.playData(video(), true, "", "{}");
        Script.idle();
        // An empty layout string leaves the view filling its parent.
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, root.findViewById(id).getLayoutParams().height);
        VapUtils.stopPlay(id);
        Script.idle();
        assertFalse(VapUtils.isPlaying(id));
        assertNull(root.findViewById(id));
    }

    @Test
    public void playPathPlaysAFileAndAnswersMinusOneForBadInput() throws Exception {
        File file = new File(root.getContext().getFilesDir(), "anim.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(video());
        }
        int id = VapUtils.playPath(file.getPath(), false, "{}", "{}");
        Script.idle();
        assertTrue(VapUtils.isPlaying(id));

        // A missing file answers -1 and reports exactly one native error.
        assertEquals(-1, VapUtils.playPath(file.getPath() + ".missing", false, "{}", "{}"));
        assertEquals(1, Script.messages().stream().filter(m -> m.startsWith("call_script [\"on_native_error\",\"java exception\"")).count());
    }

    @Test
    public void fetcherAnswersImagesAndTextsByTag() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String data = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        VapFetcher fetcher = VapFetcher.fromDataMap("{\"avatar\":\"" + data + "\",\"name\":\"Ann\"}");
        Object[] got = new Object[3];
        // Data map values are base64 images, decoded to a 6 by 4 bitmap here.
        fetcher.fetchImage(new Resource("avatar", "img"), b -> { got[0] = b; return null; });
        fetcher.fetchText(new Resource("name", "txt"), t -> { got[1] = t; return null; });
        // A tag missing from the map still calls the callback.
        fetcher.fetchImage(new Resource("other", "img"), b -> { got[2] = "called"; return null; });
        assertEquals(6, ((Bitmap) got[0]).getWidth());
        assertEquals("Ann", got[1]);
        assertEquals("called", got[2]);

        File file = new File(root.getContext().getFilesDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        fetcher = VapFetcher.fromPathMap("{\"avatar\":\"" + file.getPath() + "\"}");
        fetcher.fetchImage(new Resource("avatar", "img"), b -> { got[0] = b; return null; });
        assertEquals(4, ((Bitmap) got[0]).getHeight());
        // A malformed map still answers, with a null text.
        VapFetcher.fromPathMap("{").fetchText(new Resource("avatar", "txt"), t -> { got[1] = t; return null; });
        assertNull(got[1]);
    }
}
