/*
 * Supplies images and text to the animation player from a JSON object keyed by resource tag.
 * Depending on which factory built it, the values are file paths or Base64 image data. The player
 * asks for each tag through fetchImage or fetchText and gets a callback, with null when the tag is
 * absent or loading fails. releaseResource recycles the bitmaps in the resources it is given.
 */
package lib.badambiz.vap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.mix.Resource;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

/**
 * 提供图片文件（本地文件、或base64文本）
 */
public class VapFetcher implements IFetchResource {

    private JSONObject map;
    private boolean isData;

    private VapFetcher(boolean isData, String fileMap) {
        try {
            this.isData = isData;
            // Invalid JSON falls back to an empty map, so every later fetch reports null instead
            // of failing.
            map = new JSONObject(fileMap);
        } catch (Exception e) {
            VapUtils.onThrow(e);
            map = new JSONObject();
        }
    }

    public static VapFetcher fromPathMap(String fileMap) {
        return new VapFetcher(false, fileMap);
    }

    public static VapFetcher fromDataMap(String fileMap) {
        return new VapFetcher(true, fileMap);
    }

    private Bitmap getImage(String tag) {
        try {
            String value = map.getString(tag);
            if (isData) {
                // With isData the value is Base64 text; decodeByteArray returns null when the
                // bytes are not an image.
                byte[] bytes = Base64.decode(value, Base64.DEFAULT);
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
            return BitmapFactory.decodeFile(value);
        } catch (Exception e) {
            VapUtils.onThrow(e);
            return null;
        }
    }

    @Override
    public void fetchImage(Resource resource, Function1<? super Bitmap, Unit> result) {
        if (map.has(resource.getTag())) {
            try {
                result.invoke(getImage(resource.getTag()));
            } catch (Exception e) {
                VapUtils.onThrow(e);
                result.invoke(null);
            }
        } else {
            result.invoke(null);
        }
    }

    @Override
    public void fetchText(Resource resource, Function1<? super String, Unit> result) {
        if (map.has(resource.getTag())) {
            try {
                // The stored string is passed as is, so in a data map text values are not
                // Base64-decoded.
                result.invoke(map.getString(resource.getTag()));
            } catch (Exception e) {
                VapUtils.onThrow(e);
                result.invoke(null);
            }
        } else {
            result.invoke(null);
        }
    }

    @Override
    public void releaseResource(List<Resource> list) {
        for (int i = 0; i < list.size(); i++) {
            Bitmap bitmap = list.get(i).getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
