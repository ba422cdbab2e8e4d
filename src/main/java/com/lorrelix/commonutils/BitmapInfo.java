/*
 * Loads the app's "splash" drawable once and exposes its bitmap and sizes, with each size accessor
 * returning 0 when loading produced no bitmap.
 */
package com.lorrelix.commonutils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

class BitmapInfo {
	private BitmapInfo() {}

	/**
	 * getIdentifier returns 0 when no resource has that name and type.
	 */
	public static int getResID(Activity activity, String name, String type) {
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	private Bitmap _bitmap = null;
	private BitmapFactory.Options _options = null;
	/**
	 * Never throws: on an exception the script layer is told, and an instance with no bitmap comes
	 * back, so callers check isValid().
	 */
	public static BitmapInfo tryCreate(Activity activity) {
		BitmapInfo result = new BitmapInfo();
		try {
			int resID = getResID(activity, "splash", "drawable");
			result._options = new BitmapFactory.Options();
			result._bitmap = BitmapFactory.decodeResource(activity.getResources(), resID, result._options);
		} catch (Exception e) {
			CommonUtils.notifyJavaExceptionToScript(e);
		}
		return result;
	}

	public boolean isValid() { return _bitmap != null; }
	public Bitmap getBitmap() { return _bitmap; }

	// 原始图片的尺寸，可用于set设置值. 高效
	public int outWidth() { return (_bitmap != null) ? _options.outWidth : 0; }
	public int outHeight() { return (_bitmap != null) ? _options.outHeight : 0; }

	// 图片的尺寸 低效
	public int getWidth() { return (_bitmap != null) ? _bitmap.getWidth() : 0; }
	public int getHeight() { return (_bitmap != null) ? _bitmap.getHeight() : 0; }
}
