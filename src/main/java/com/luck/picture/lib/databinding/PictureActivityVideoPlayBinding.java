/*
 * Wraps the video playback screen's layout. inflate creates the view tree and hands its root to
 * bind, which finds the delete, loading, play, back and confirm controls and the video view by ID.
 * bind builds the binding only after every lookup succeeds. The first missing child stops the
 * search and raises an error naming that child.
 */
package com.luck.picture.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.R;
import com.luck.picture.lib.widget.CustomVideoView;

public final class PictureActivityVideoPlayBinding implements ViewBinding {
  /**
   * The inflated RelativeLayout, which getRoot returns. The other fields are its descendants.
   */
  private final RelativeLayout rootView;

  /**
   * 删除按钮
   */
  public final ImageView ivDelete;

  public final ImageView ivLoading;

  public final ImageView ivPlay;

  public final ImageButton pictureLeftBack;

  public final TextView tvConfirm;

  public final CustomVideoView videoView;

  private PictureActivityVideoPlayBinding(RelativeLayout rootView, ImageView ivDelete,
      ImageView ivLoading, ImageView ivPlay, ImageButton pictureLeftBack, TextView tvConfirm,
      CustomVideoView videoView) {
    this.rootView = rootView;
    this.ivDelete = ivDelete;
    this.ivLoading = ivLoading;
    this.ivPlay = ivPlay;
    this.pictureLeftBack = pictureLeftBack;
    this.tvConfirm = tvConfirm;
    this.videoView = videoView;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static PictureActivityVideoPlayBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and false, so the result is detached and the caller must place
    // getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  public static PictureActivityVideoPlayBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot as false and then calling addView means the returned root is the
    // inflated layout itself. If attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.picture_activity_video_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PictureActivityVideoPlayBinding bind(View rootView) {
    // Looks up each required child view and breaks out on the first missing one.
    int id;
    // Lookups run in a fixed order and id tracks the current one. If both iv_play and tv_confirm
    // are missing, only iv_play is reported.
    missingId: {
      id = R.id.iv_delete;
      ImageView ivDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDelete == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      ImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.pictureLeftBack;
      ImageButton pictureLeftBack = ViewBindings.findChildViewById(rootView, id);
      if (pictureLeftBack == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      TextView tvConfirm = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirm == null) {
        break missingId;
      }

      id = R.id.video_view;
      CustomVideoView videoView = ViewBindings.findChildViewById(rootView, id);
      if (videoView == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root type throws
      // ClassCastException here.
      return new PictureActivityVideoPlayBinding((RelativeLayout) rootView, ivDelete, ivLoading,
          ivPlay, pictureLeftBack, tvConfirm, videoView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
