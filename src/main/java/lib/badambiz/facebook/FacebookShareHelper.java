/*
 * Opens Facebook share dialogs for links, photos, videos and mixed media, and keeps the outcome of
 * the last share as a JSON string. A single instance holds a ShareDialog bound to the first
 * activity it was given and registered on the shared CallbackManager, so the dialog's success,
 * cancel and error callbacks all funnel into setShareResult. Each share method first clears the
 * stored result, then builds content, for the JSON-driven methods from a FacebookShareObject, and
 * shows the dialog only when ShareDialog.canShow allows that content type. Callers poll
 * getShareResult, where null means no outcome has arrived.
 */
package lib.badambiz.facebook;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.lorrelix.commonutils.TinyCommonTools;

import java.util.List;

import org.json.JSONObject;

public class FacebookShareHelper implements FacebookCallback<Sharer.Result> {
    private static String TAG = "FACEBOOK_SHARE";
    /**
     * Created once per helper instance; its callbacks are the only source of share results in this
     * class.
     */
    private ShareDialog shareDialog;
    private static FacebookShareHelper facebookShareHelper = null;
    private String facebookShareResult = null;
    /**
     * Serves as the context for building video file URIs and for showing the message dialog.
     */
    private Activity currentContext;

    private FacebookShareHelper(Activity activity) {
        currentContext = activity;
        shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(FacebookTools.getCallbackManager(), this);
    }

    /**
     * The activity passed when no helper is kept binds the helper; later arguments are ignored
     * until destroyShareHelper forgets it, so shares use that activity.
     */
    public static FacebookShareHelper getInstance(Activity activity) {
        if (facebookShareHelper == null) {
            facebookShareHelper = new FacebookShareHelper(activity);
        }
        return facebookShareHelper;
    }

    /**
     * Only clears the static reference, so the next getInstance builds a new helper, dialog and
     * callback registration for whatever activity it is passed.
     */
    public void destroyShareHelper() {
        facebookShareHelper = null;
    }
    
    public String getShareResult() {
        return facebookShareResult;
    }

    /**
     * A cancel and an error both give isSuccess false, but a cancel leaves error empty. So
     * {"isSuccess":false,"error":""} means cancelled, and a non-empty error means failure.
     */
    private String setShareResult(boolean isSuccess, String error) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("isSuccess", isSuccess);
            jsonObject.put("error", error);
            facebookShareResult = jsonObject.toString();
        } catch (Exception e) {
            facebookShareResult = "{}";
            e.printStackTrace();
        }
        Log.d(TAG, facebookShareResult);
        return facebookShareResult;
    }
    
    @Override
    public void onSuccess(Sharer.Result sharerResult) {
        setShareResult(true, "");
    }

    @Override
    public void onCancel() {
        setShareResult(false, "");
    }

    @Override
    public void onError(FacebookException exception) {
        // TinyCommonTools extracts the message text from the exception for the error field.
        setShareResult(false, TinyCommonTools.getMessageFromThrowable(exception));
    }

    public boolean shareUrlToFacebook(String url) {
        facebookShareResult = null;
        // When the link dialog cannot be shown, nothing is displayed, yet the method still returns
        // true and the result stays null.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
            shareDialog.show(linkContent);
        }
        return true;
    }

    public boolean shareImageToFacebook(String filePath) {
        facebookShareResult = null;
        // The file is decoded to an in-memory bitmap and shown without a canShow check.
        Bitmap image = BitmapFactory.decodeFile(filePath);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        shareDialog.show(content);
        return true;
    }

    public boolean shareImageToFacebookDialog(String filePath) {
        facebookShareResult = null;
        Bitmap image = BitmapFactory.decodeFile(filePath);
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
        // No callback is registered for this dialog here, so nothing in this class records a
        // result for it and getShareResult stays null.
        MessageDialog.show(currentContext, content);
        return true;
    }

    public boolean shareLink(String shareObjectString) {
        facebookShareResult = null;
        // The argument is parsed as JSON. A malformed string yields empty content, so the URL
        // check below fails and false is returned.
        FacebookShareObject shareObject = new FacebookShareObject(shareObjectString);
        ShareLinkContent.Builder shareBuilder = new ShareLinkContent.Builder();
        String url = shareObject.getContentUrl();
        // A missing or empty CONTENT_URL rejects the share before any dialog is shown.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        shareBuilder.setContentUrl(Uri.parse(url));
        // Optional fields are copied only when non-empty; otherwise the builder keeps its
        // defaults.
        if (!TextUtils.isEmpty(shareObject.getQuote())) {
            shareBuilder.setQuote(shareObject.getQuote());
        }
        if (!TextUtils.isEmpty(shareObject.getRef())) {
            shareBuilder.setRef(shareObject.getRef());
        }
        if (!TextUtils.isEmpty(shareObject.getPageId())) {
            shareBuilder.setPageId(shareObject.getPageId());
        }
        if (!TextUtils.isEmpty(shareObject.getPlaceId())) {
            shareBuilder.setPlaceId(shareObject.getPlaceId());
        }
        // getPeopleIds returns null when PEOPLE_IDS is absent or is not an array, and the people
        // ids are then left unset.
        if (shareObject.getPeopleIds() != null) {
            shareBuilder.setPeopleIds(shareObject.getPeopleIds());
        }
        boolean canShow = ShareDialog.canShow(ShareLinkContent.class);
        if (canShow) {
            shareDialog.show(shareBuilder.build());
        }
        // The return value reports whether the dialog was shown, not whether the share succeeded;
        // that outcome arrives later through the callbacks.
        return canShow;
    }

    public boolean sharePhoto(String shareObjectString) {
        facebookShareResult = null;
        FacebookShareObject shareObject = new FacebookShareObject(shareObjectString);
        SharePhotoContent.Builder shareBuilder = new SharePhotoContent.Builder();
        List<SharePhoto> photos = shareObject.getSharePhotos();
        // Only photo-type entries that have a path count. With none, false is returned and no
        // dialog is shown.
        if (photos.size() == 0) {
            return false;
        }
        shareBuilder.setPhotos(photos);
        if (!TextUtils.isEmpty(shareObject.getContentUrl())) {
            shareBuilder.setContentUrl(Uri.parse(shareObject.getContentUrl()));
        }
        if (!TextUtils.isEmpty(shareObject.getRef())) {
            shareBuilder.setRef(shareObject.getRef());
        }
        if (!TextUtils.isEmpty(shareObject.getPageId())) {
            shareBuilder.setPageId(shareObject.getPageId());
        }
        if (!TextUtils.isEmpty(shareObject.getPlaceId())) {
            shareBuilder.setPlaceId(shareObject.getPlaceId());
        }
        if (shareObject.getPeopleIds() != null) {
            shareBuilder.setPeopleIds(shareObject.getPeopleIds());
        }
        boolean canShow = ShareDialog.canShow(SharePhotoContent.class);
        if (canShow) {
            shareDialog.show(shareBuilder.build());
        }
        return canShow;
    }

    public boolean shareVideo(String shareObjectString) {
        facebookShareResult = null;
        FacebookShareObject shareObject = new FacebookShareObject(shareObjectString);
        ShareVideoContent.Builder shareBuilder = new ShareVideoContent.Builder();
        // Videos come from video-type entries, and currentContext is used to turn their paths into
        // file URIs.
        List<ShareVideo> videos = shareObject.getShareVideos(currentContext);
        if (videos.size() == 0) {
            return false;
        }
        // Video content holds a single video, so only the first video entry is used and any others
        // are ignored.
        shareBuilder.setVideo(videos.get(0));

        if (!TextUtils.isEmpty(shareObject.getContentUrl())) {
            shareBuilder.setContentUrl(Uri.parse(shareObject.getContentUrl()));
        }
        if (!TextUtils.isEmpty(shareObject.getRef())) {
            shareBuilder.setRef(shareObject.getRef());
        }
        if (!TextUtils.isEmpty(shareObject.getPageId())) {
            shareBuilder.setPageId(shareObject.getPageId());
        }
        if (!TextUtils.isEmpty(shareObject.getPlaceId())) {
            shareBuilder.setPlaceId(shareObject.getPlaceId());
        }
        if (shareObject.getPeopleIds() != null) {
            shareBuilder.setPeopleIds(shareObject.getPeopleIds());
        }
        if (!TextUtils.isEmpty(shareObject.getContentTile())) {
            shareBuilder.setContentTitle(shareObject.getContentTile());
        }
        if (!TextUtils.isEmpty(shareObject.getContentDescription())) {
            shareBuilder.setContentDescription(shareObject.getContentDescription());
        }
        // If the same media list holds photo entries, the first of them becomes the preview image.
        if (shareObject.getSharePhotos().size() != 0) {
            shareBuilder.setPreviewPhoto(shareObject.getSharePhotos().get(0));
        }

        boolean canShow = ShareDialog.canShow(ShareVideoContent.class);
        if (canShow) {
            shareDialog.show(shareBuilder.build());
        }
        return canShow;
    }

    public boolean shareMedia(String shareObjectString) {
        facebookShareResult = null;
        FacebookShareObject shareObject = new FacebookShareObject(shareObjectString);
        ShareMediaContent.Builder shareBuilder = new ShareMediaContent.Builder();
        // Photo and video entries keep their list order, so the media content can mix both types.
        List<ShareMedia<?, ?>> media = shareObject.getShareMedia(currentContext);
        if (media.size() == 0) {
            return false;
        }
        shareBuilder.setMedia(media);
        if (!TextUtils.isEmpty(shareObject.getContentUrl())) {
            shareBuilder.setContentUrl(Uri.parse(shareObject.getContentUrl()));
        }
        if (!TextUtils.isEmpty(shareObject.getRef())) {
            shareBuilder.setRef(shareObject.getRef());
        }
        if (!TextUtils.isEmpty(shareObject.getPageId())) {
            shareBuilder.setPageId(shareObject.getPageId());
        }
        if (!TextUtils.isEmpty(shareObject.getPlaceId())) {
            shareBuilder.setPlaceId(shareObject.getPlaceId());
        }
        if (shareObject.getPeopleIds() != null) {
            shareBuilder.setPeopleIds(shareObject.getPeopleIds());
        }
        boolean canShow = ShareDialog.canShow(ShareMediaContent.class);
        if (canShow) {
            shareDialog.show(shareBuilder.build());
        }
        return canShow;
    }

}
