/*
 * Binds the layout for a single preview page: a zoomable photo view, a subsampled long-image view,
 * a play icon and an error state made of an icon, text and container. inflate produces the root
 * and bind fills the fields, checking each child in order. A missing view throws, so callers never
 * receive a binding with null views.
 */
package com.luck.picture.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.R;
import com.luck.picture.lib.photoview.PhotoView;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

public final class PictureImagePreviewBinding implements ViewBinding {
  /**
   * The FrameLayout root, which getRoot returns. bind casts to this type, so the layout's root
   * must be a FrameLayout.
   */
  private final FrameLayout rootView;

  public final ImageView ivError;

  public final ImageView ivPlay;

  public final LinearLayout layoutState;

  public final SubsamplingScaleImageView longImg;

  public final PhotoView previewImage;

  public final TextView tvError;

  private PictureImagePreviewBinding(FrameLayout rootView, ImageView ivError, ImageView ivPlay,
      LinearLayout layoutState, SubsamplingScaleImageView longImg, PhotoView previewImage,
      TextView tvError) {
    this.rootView = rootView;
    this.ivError = ivError;
    this.ivPlay = ivPlay;
    this.layoutState = layoutState;
    this.longImg = longImg;
    this.previewImage = previewImage;
    this.tvError = tvError;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static PictureImagePreviewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PictureImagePreviewBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated detached and attached only when requested. A true attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.picture_image_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PictureImagePreviewBinding bind(View rootView) {
    // Looks up each required child view and breaks out on the first missing one.
    int id;
    // The labeled block lets every failed lookup jump to one shared error path, with id still set
    // to the view that was not found.
    missingId: {
      id = R.id.iv_error;
      ImageView ivError = ViewBindings.findChildViewById(rootView, id);
      if (ivError == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.layout_state;
      LinearLayout layoutState = ViewBindings.findChildViewById(rootView, id);
      if (layoutState == null) {
        break missingId;
      }

      id = R.id.longImg;
      SubsamplingScaleImageView longImg = ViewBindings.findChildViewById(rootView, id);
      if (longImg == null) {
        break missingId;
      }

      id = R.id.preview_image;
      PhotoView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView tvError = ViewBindings.findChildViewById(rootView, id);
      if (tvError == null) {
        break missingId;
      }

      // The FrameLayout cast comes only after all six lookups succeed. A wrong root type surfaces
      // only when every child is present.
      return new PictureImagePreviewBinding((FrameLayout) rootView, ivError, ivPlay, layoutState,
          longImg, previewImage, tvError);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
