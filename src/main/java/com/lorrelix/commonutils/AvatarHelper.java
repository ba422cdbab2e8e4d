/*
 * Lets the script layer pick a photo from the gallery or take one with the camera, optionally crop
 * it with uCrop, and reports the outcome to a stored script callback. init must run first: it
 * caches the app activity, builds the camera output Uri and hooks activity results whose request
 * code falls in this helper's range or is uCrop's. getImageFromStorage and getImageByCamera save
 * the callback id and start an external activity. onActivityResult either answers at once with a
 * file path or, when setCropImageArgs left crop options, passes the image to tryCropImage and
 * answers when the crop returns. All results are written to fixed paths in the app's files
 * directory, so each run overwrites the last.
 */
package com.lorrelix.commonutils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class AvatarHelper {
	public final static String TAG = "AvatarHelper";

	public final static int BASE_REQUEST_CODE = 0x100;
	private final static int REQUEST_CODE_GETIMAGE_BYSDCARD = BASE_REQUEST_CODE + 0;
	private final static int REQUEST_CODE_GETIMAGE_BYCAMERA = BASE_REQUEST_CODE + 1;
	private final static int REQUEST_CODE_CROP_IMAGE = BASE_REQUEST_CODE + 2;
	/**
	 * Only one pending request is tracked; starting a second pick before the first returns
	 * replaces the callback id.
	 */
	private static int mScriptCallback;
	private static Activity mActivity;
	private static Uri mCaptureUri;
	private static JSONObject uCropArgs;

	/**
	 * Any exception while parsing, including malformed JSON, clears the options, and that turns
	 * cropping off.
	 */
	public static void setCropImageArgs(String args) {
		try {
			uCropArgs = new JSONObject(args);
		} catch (Exception e) {
			uCropArgs = null;
		}
	}

	public static String getCaptureCameraImagePath() {
		return mActivity.getFilesDir().getPath() + "/capture_camera.jpg";
	}

	public static String getCaptureImageLibImagePath() {
		return mActivity.getFilesDir().getPath() + "/capture_image_lib.jpg";
	}

	public static String getCropImagePath() {
		return mActivity.getFilesDir().getPath() + "/crop_image.jpg";
	}

	public static void init() {
		mActivity = CommonUtils.getAppActivity();

		mCaptureUri = TinyCommonTools.getFileUri(mActivity, new File(getCaptureCameraImagePath()));

		CommonUtils.addLogicAppCallback("AppActivity-onActivityResult", (CommonUtils.P3Callback<Integer, Integer, Intent>) (requestCode, resultCode, data) -> {
			// The mask keeps only the high byte, so any code from 0x100 to 0x1FF matches; for
			// example 0x102 & 0xFF00 is 0x100.
			if ((requestCode & 0xFF00) == AvatarHelper.BASE_REQUEST_CODE
				|| requestCode == UCrop.REQUEST_CROP
				|| requestCode == UCrop.RESULT_ERROR) {
				onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	public static void getImageFromStorage(int callback) {
		mScriptCallback = callback;

		Intent openAlbumIntent = new Intent(Intent.ACTION_PICK);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		mActivity.startActivityForResult(openAlbumIntent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	public static void getImageByCamera(int callback) {
		try {
			mScriptCallback = callback;

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the photo to capture_camera.jpg through this Uri, which is why
			// the result intent's data is not read for this request.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
			{
				// 授予相机应用对输出Uri的读写权限
				TinyCommonTools.grantUriPermission(mActivity, mCaptureUri, intent, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			}
			mActivity.startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtils.notifyErrorToScript("AvatarHelper.getImageByCamera", TinyCommonTools.getMessageFromThrowable(e));
		}
	}

	/**
	 * A failed write is printed and thrown on, so the caller reports failure; the file is closed
	 * either way.
	 */
	private static void saveBitmap(Bitmap bitmap, String path) throws IOException {
		File file = new File(path);
		try (FileOutputStream out = new FileOutputStream(file)) {
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) throw new IOException("compress failed");
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	static void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// BASE_REQUEST_CODE equals REQUEST_CODE_GETIMAGE_BYSDCARD, so this branch handles the
		// gallery result.
		if (requestCode == BASE_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				final Uri imgUri = intent.getData();
				if (imgUri != null) {
					if (uCropArgs == null) {
						// Without crop options, the picked image is decoded and rewritten as a
						// JPEG at quality 100 into capture_image_lib.jpg. If any step throws, the
						// error handler answers false with the same path.
						CommonUtils.tryLogicExcept(() -> {
							String capturePath = getCaptureImageLibImagePath();
							Bitmap _bitmap = MediaStore.Images.Media.getBitmap(mActivity.getContentResolver(), imgUri);
							saveBitmap(_bitmap, capturePath);
							CommonUtils.callLocalScriptFunction(mScriptCallback, true, capturePath);
						}, (e) -> {
							CommonUtils.callLocalScriptFunction(mScriptCallback, false, getCaptureImageLibImagePath());
						});
					} else {
						tryCropImage(imgUri);
					}
					return;
				}
			}
		} else if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				if (uCropArgs == null) {
					CommonUtils.callLocalScriptFunction(mScriptCallback, true, getCaptureCameraImagePath());
				} else {
					// The camera file is cropped straight from the stored Uri, and the crop result
					// comes back under UCrop.REQUEST_CROP.
					tryCropImage(mCaptureUri);
				}
				return;
			}
		} else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
			CommonUtils.callLocalScriptFunction(mScriptCallback, resultCode == Activity.RESULT_OK, getCropImagePath());
			return;
		} else if (requestCode == UCrop.REQUEST_CROP && resultCode != UCrop.RESULT_ERROR) {
			CommonUtils.callLocalScriptFunction(mScriptCallback, resultCode == Activity.RESULT_OK, getCropImagePath());
			return;
		} else if (requestCode == UCrop.REQUEST_CROP && resultCode == UCrop.RESULT_ERROR) {
			final Throwable cropError = UCrop.getError(intent);
			CommonUtils.notifyErrorToScript("UCrop", TinyCommonTools.getMessageFromThrowable(cropError));
		}
		// A cancelled, failed or unmatched result reaches here and gets a callback with false and no
		// path; a crop error has been reported to the script first.
		CommonUtils.callLocalScriptFunction(mScriptCallback, false);
	}

	private static void tryCropImage(Uri imgUri) {
		// Option keys that are missing take defaults: a 1:1 aspect, a result of at most 240 by 240
		// pixels, JPEG quality 85, a 640 pixel bitmap limit and visible bottom controls.
		UCrop crop = UCrop.of(imgUri, Uri.fromFile(new File(getCropImagePath())));
		crop.withAspectRatio(uCropArgs.optInt("aspectX", 1), uCropArgs.optInt("aspectY", 1));
		crop.withMaxResultSize(uCropArgs.optInt("sizeW", 240), uCropArgs.optInt("sizeH", 240));
		UCrop.Options options = new UCrop.Options();
		options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
		options.setCompressionQuality(uCropArgs.optInt("compressQuality", 85));
		options.setHideBottomControls(uCropArgs.optBoolean("hideButtons", false));
		options.setMaxBitmapSize(uCropArgs.optInt("maxBitmap", 640));
		String titleText = uCropArgs.optString("titleText", "");
		if (!TextUtils.isEmpty(titleText)) {
			options.setToolbarTitle(titleText);
		}
		// onlyScale makes scaling the only allowed gesture on all three uCrop tabs.
		if (uCropArgs.optBoolean("onlyScale", false)) {
			options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.SCALE, UCropActivity.SCALE);
		}
		crop.withOptions(options);
		crop.start(mActivity);
	}
}
