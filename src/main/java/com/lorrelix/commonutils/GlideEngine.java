/*
 * Adapts the picture selector library's ImageEngine to Glide, so the selector's previews, grids,
 * folder covers and GIFs are loaded by Glide. Every method first asks
 * ImageLoaderUtils.assertValidRequest about the context and returns without loading when it
 * answers false. The two preview overloads load a bitmap and use MediaUtils.isLongImg to choose
 * between a normal ImageView and a SubsamplingScaleImageView, making exactly one of them visible.
 * Only one of those overloads reports loading progress to a callback. A single shared instance is
 * handed out by createGlideEngine.
 */
package com.lorrelix.commonutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.tools.MediaUtils;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.ImageViewState;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public class GlideEngine implements ImageEngine {
	@Override
	public void loadImage(Context context, String url, ImageView imageView) {
		if (!ImageLoaderUtils.assertValidRequest(context)) {
			return;
		}
		Glide.with(context)
			.load(url)
			.into(imageView);
	}

	@Override
	public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView, @NonNull SubsamplingScaleImageView longImageView, @Nullable OnImageCompleteCallback callback) {
		if (!ImageLoaderUtils.assertValidRequest(context)) {
			return;
		}
		Glide.with(context)
			.asBitmap()
			.load(url)
			.into(new ImageViewTarget<Bitmap>(imageView) {
				@Override
				public void onLoadStarted(@Nullable Drawable placeholder) {
					super.onLoadStarted(placeholder);
					if (callback != null) {
						callback.onShowLoading();
					}
				}

				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {
					super.onLoadFailed(errorDrawable);
					if (callback != null) {
						callback.onHideLoading(false, false);
					}
				}

				@Override
				protected void setResource(@Nullable Bitmap resource) {
					if (callback != null) {
						callback.onHideLoading(true, false);
					}
					if (resource != null) {
						boolean eqLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
						longImageView.setVisibility(eqLongImg ? View.VISIBLE : View.GONE);
						imageView.setVisibility(eqLongImg ? View.GONE : View.VISIBLE);
						if (eqLongImg) {
							longImageView.setQuickScaleEnabled(true);
							longImageView.setZoomEnabled(true);
							longImageView.setDoubleTapZoomDuration(100);
							longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
							longImageView.setDoubleTapZoomDpi(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
							// The bitmap is handed over as a cached source, with a starting state
							// of scale 0, centre (0, 0) and no rotation.
							longImageView.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
						} else {
							imageView.setImageBitmap(resource);
						}
					}
				}
			});
	}

	@Override
	public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView, @NonNull SubsamplingScaleImageView longImageView) {
		if (!ImageLoaderUtils.assertValidRequest(context)) {
			return;
		}
		Glide.with(context)
			.asBitmap()
			.load(url)
			.into(new ImageViewTarget<Bitmap>(imageView) {
				@Override
				protected void setResource(@Nullable Bitmap resource) {
					if (resource != null) {
						boolean eqLongImg = MediaUtils.isLongImg(resource.getWidth(), resource.getHeight());
						longImageView.setVisibility(eqLongImg ? View.VISIBLE : View.GONE);
						imageView.setVisibility(eqLongImg ? View.GONE : View.VISIBLE);
						if (eqLongImg) {
							longImageView.setQuickScaleEnabled(true);
							longImageView.setZoomEnabled(true);
							longImageView.setDoubleTapZoomDuration(100);
							longImageView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_CROP);
							longImageView.setDoubleTapZoomDpi(SubsamplingScaleImageView.ZOOM_FOCUS_CENTER);
							longImageView.setImage(ImageSource.cachedBitmap(resource), new ImageViewState(0, new PointF(0, 0), SubsamplingScaleImageView.ORIENTATION_0));
						} else {
							imageView.setImageBitmap(resource);
						}
					}
				}
			});
	}

	@Override
	public void loadFolderImage(Context context, String url, ImageView imageView) {
		if (!ImageLoaderUtils.assertValidRequest(context)) {
			return;
		}
		// The 180 by 180 override combined with the 0.5 size multiplier loads the cover at about
		// 90 by 90 pixels, centre-cropped.
		Glide.with(context)
			.asBitmap()
			.load(url)
			.override(180, 180)
			.centerCrop()
			.sizeMultiplier(0.5f)
			.placeholder(R.drawable.picture_image_placeholder)
			.into(new BitmapImageViewTarget(imageView) {
				@Override
				protected void setResource(Bitmap resource) {
					// The drawable keeps the bitmap's rectangular shape with 8 pixel rounded
					// corners rather than forming a circle.
					RoundedBitmapDrawable circularBitmapDrawable =
						RoundedBitmapDrawableFactory.create(context.getResources(), resource);
					circularBitmapDrawable.setCornerRadius(8);
					imageView.setImageDrawable(circularBitmapDrawable);
				}
			});
	}

	@Override
	public void loadAsGifImage(Context context, String url, ImageView imageView) {
		if (!ImageLoaderUtils.assertValidRequest(context)) {
			return;
		}
		Glide.with(context)
			.asGif()
			.load(url)
			.into(imageView);
	}

	@Override
	public void loadGridImage(Context context, String url, ImageView imageView) {
		if (!ImageLoaderUtils.assertValidRequest(context)) {
			return;
		}
		// Grid cells get a 200 by 200 centre-cropped image, and the library's placeholder shows
		// until it loads.
		Glide.with(context)
			.load(url)
			.override(200, 200)
			.centerCrop()
			.placeholder(R.drawable.picture_image_placeholder)
			.into(imageView);
	}

	//-----------------------------------------------------------------------------------------------------------------------------------//

	private GlideEngine() {
	}

	private static GlideEngine instance;
	/**
	 * Double-checked locking: the lock is taken only while no instance exists yet, and the second
	 * null check stops two threads that both passed the first check from each creating one.
	 */
	public static GlideEngine createGlideEngine() {
		if (null == instance) {
			synchronized (GlideEngine.class) {
				if (null == instance) {
					instance = new GlideEngine();
				}
			}
		}
		return instance;
	}
}
