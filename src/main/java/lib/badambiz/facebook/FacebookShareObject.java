/*
 * Reads a share request from a JSON object string and converts its fields into Facebook share
 * model objects. The constructor parses once and falls back to an empty object on malformed input,
 * so every getter then returns null or an empty list instead of throwing. The scalar getters
 * return null for a missing key. The three media getters each walk the same MEDIA_LIST_KEY array
 * and keep only entries whose type and path suit them: for a photo at p1, a video at v1 and a
 * photo at p2, getSharePhotos gives p1 and p2, getShareVideos gives v1, and getShareMedia gives
 * p1, v1, p2.
 */
package lib.badambiz.facebook;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.lorrelix.commonutils.TinyCommonTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FacebookShareObject {
    private static String CONTENT_URL = "CONTENT_URL";
    private static String QUOTE_STRING = "QUOTE_STRING";
    private static String REF_STRING = "REF_STRING";
    private static String PAGE_ID = "PAGE_ID";
    private static String PLACE_ID = "PLACE_ID";
    private static String PEOPLE_IDS = "PEOPLE_IDS";
    private static String CONTENT_TILE = "CONTENT_TILE";
    private static String CONTENT_DESCRIPTION = "CONTENT_DESCRIPTION";
    private static String MEDIA_LIST_KEY = "MEDIA_LIST_KEY";
    /**
     * These are the MEDIA_TYPE_KEY values that select a photo or a video entry. Any other value,
     * or a missing key read as -1, makes the media getters skip the entry.
     */
    private static int MEDIA_TYPE_PHOTO = 1;
    private static int MEDIA_TYPE_VIDEO = 2;
    private static String MEDIA_TYPE_KEY = "MEDIA_TYPE_KEY";
    private static String MEDIA_PATH_KEY = "MEDIA_PATH_KEY";
    private static String PHOTO_CAPTION_STRING = "PHOTO_CAPTION_STRING";
    private static String PHOTO_USER_GENERATED_BOOLEAN = "PHOTO_USER_GENERATED_BOOLEAN";
    /**
     * Never null after construction, since a parse failure substitutes an empty object.
     */
    private JSONObject shareObject = null;

    FacebookShareObject(String shareObjectString) {
        try {
            shareObject = new JSONObject(shareObjectString);
        } catch (JSONException e) {
            e.printStackTrace();
            shareObject = new JSONObject();
        }
    }

    String getContentUrl() {
        return shareObject.optString(CONTENT_URL, null);
    }

    String getQuote() {
        return shareObject.optString(QUOTE_STRING, null);
    }

    String getRef() {
        return shareObject.optString(REF_STRING, null);
    }

    String getPageId() {
        return shareObject.optString(PAGE_ID, null);
    }

    String getPlaceId() {
        return shareObject.optString(PLACE_ID, null);
    }

    List<String> getPeopleIds() {
        try {
            List<String> result = new ArrayList<>();
            JSONArray peopleArray = shareObject.optJSONArray(PEOPLE_IDS);
            // A missing PEOPLE_IDS key makes optJSONArray return null, so the length call throws
            // and the catch turns that into a null result. An empty array gives an empty list.
            for (int a = 0; a < peopleArray.length(); a++) {
                String id = peopleArray.getString(a);
                result.add(id);
            }
            return result;
        }
        catch (Exception e) {
            return null;
        }
    }

    String getContentTile() {
        return shareObject.optString(CONTENT_TILE, null);
    }

    String getContentDescription() {
        return shareObject.optString(CONTENT_DESCRIPTION, null);
    }

    List<SharePhoto> getSharePhotos() {
        List<SharePhoto> sharePhotos = new ArrayList();
        try {
            // getJSONArray throws when the key is absent or is not an array, and the catch below
            // turns that into an empty list.
            JSONArray mediaArray = shareObject.getJSONArray(MEDIA_LIST_KEY);
            for (int a = 0; a < mediaArray.length(); a++) {
                JSONObject mediaObject = mediaArray.getJSONObject(a);
                int mediaType = mediaObject.optInt(MEDIA_TYPE_KEY,-1);
                String mediaPath = mediaObject.optString(MEDIA_PATH_KEY, null);
                // Entries of another type, or with no path, are skipped.
                if (mediaType == MEDIA_TYPE_PHOTO && !TextUtils.isEmpty(mediaPath)) {
                    // Each photo is decoded from its file path into a bitmap.
                    SharePhoto.Builder photoBuilder = new SharePhoto
                        .Builder()
                        .setBitmap(BitmapFactory.decodeFile(mediaPath));
                    // The caption and the user-generated flag are set only when their keys are
                    // present.
                    if(mediaObject.has(PHOTO_CAPTION_STRING)) {
                        photoBuilder.setCaption(mediaObject.optString(PHOTO_CAPTION_STRING, null));
                    }
                    if(mediaObject.has(PHOTO_USER_GENERATED_BOOLEAN)) {
                        photoBuilder.setUserGenerated(mediaObject.optBoolean(PHOTO_USER_GENERATED_BOOLEAN, false));
                    }
                    sharePhotos.add(photoBuilder.build());
                }
            }
        }
        catch(Exception e){
            // An exception partway through the list ends the loop but keeps the photos already
            // collected.
            e.printStackTrace();
        }
        return sharePhotos;
    }

    List<ShareVideo> getShareVideos(Context context) {
        List<ShareVideo> shareVideos = new ArrayList();
        try {
            JSONArray mediaArray = shareObject.getJSONArray(MEDIA_LIST_KEY);
            for (int a = 0; a < mediaArray.length(); a++) {
                JSONObject mediaObject = mediaArray.getJSONObject(a);
                int mediaType = mediaObject.optInt(MEDIA_TYPE_KEY,-1);
                String mediaPath = mediaObject.optString(MEDIA_PATH_KEY, null);
                if (mediaType == MEDIA_TYPE_VIDEO && !TextUtils.isEmpty(mediaPath)) {
                    ShareVideo.Builder shareBuilder = new ShareVideo.Builder();
                    // TinyCommonTools builds the local URL from the file path, using the given
                    // context.
                    shareBuilder.setLocalUrl(TinyCommonTools.getFileUri(context, new File(mediaPath)));
                    shareVideos.add(shareBuilder.build());
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return shareVideos;
    }

    List<ShareMedia<?,?>> getShareMedia(Context context) {
        List<ShareMedia<?,?>> shareMedia = new ArrayList();
        try {
            JSONArray mediaArray = shareObject.getJSONArray(MEDIA_LIST_KEY);
            for (int a = 0; a < mediaArray.length(); a++) {
                JSONObject mediaObject = mediaArray.getJSONObject(a);
                int mediaType = mediaObject.optInt(MEDIA_TYPE_KEY,-1);
                String mediaPath = mediaObject.optString(MEDIA_PATH_KEY, null);
                // An entry with a missing or empty path is skipped, whatever its type.
                if(TextUtils.isEmpty(mediaPath)){
                    continue;
                }
                if (mediaType == MEDIA_TYPE_PHOTO) {
                    SharePhoto.Builder photoBuilder = new SharePhoto.Builder().setBitmap(BitmapFactory.decodeFile(mediaPath));
                    if (mediaObject.has(PHOTO_CAPTION_STRING)) {
                        photoBuilder.setCaption(mediaObject.optString(PHOTO_CAPTION_STRING, null));
                    }
                    if (mediaObject.has(PHOTO_USER_GENERATED_BOOLEAN)) {
                        photoBuilder.setUserGenerated(mediaObject.optBoolean(PHOTO_USER_GENERATED_BOOLEAN, false));
                    }
                    shareMedia.add(photoBuilder.build());
                }
                else if(mediaType == MEDIA_TYPE_VIDEO){
                    // Video entries get only a local file URL, without the caption or
                    // user-generated settings that photo entries may carry.
                    shareMedia.add(new ShareVideo.Builder().setLocalUrl(TinyCommonTools.getFileUri(context, new File(mediaPath))).build());
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return shareMedia;
    }
}
