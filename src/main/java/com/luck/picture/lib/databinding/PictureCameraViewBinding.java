/*
 * Binds the camera view layout: the preview surface, capture controls, flash and switch buttons, a
 * photo preview and a texture for video playback. Unlike the other bindings here, inflate adds the
 * layout's views straight into a caller-supplied parent, then binds that parent. As a result,
 * getRoot returns the parent itself.
 */
package com.luck.picture.lib.databinding;

import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.camera.view.PreviewView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.R;
import com.luck.picture.lib.camera.view.CaptureLayout;
import com.luck.picture.lib.photoview.PhotoView;

public final class PictureCameraViewBinding implements ViewBinding {
  /**
   * Typed as plain View with no cast in bind, so the binding accepts any root, including the
   * parent passed to inflate.
   */
  private final View rootView;

  public final PreviewView cameraPreviewView;

  public final CaptureLayout captureLayout;

  public final ImageView imageFlash;

  public final PhotoView imagePreview;

  public final ImageView imageSwitch;

  public final TextureView videoPlayPreview;

  private PictureCameraViewBinding(View rootView, PreviewView cameraPreviewView,
      CaptureLayout captureLayout, ImageView imageFlash, PhotoView imagePreview,
      ImageView imageSwitch, TextureView videoPlayPreview) {
    this.rootView = rootView;
    this.cameraPreviewView = cameraPreviewView;
    this.captureLayout = captureLayout;
    this.imageFlash = imageFlash;
    this.imagePreview = imagePreview;
    this.imageSwitch = imageSwitch;
    this.videoPlayPreview = videoPlayPreview;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  public static PictureCameraViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    if (parent == null) {
      // A parent is required because the inflated views are added into it rather than returned as
      // a separate root.
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.picture_camera_view, parent);
    // The children now live directly under parent, so parent is the view that bind searches.
    return bind(parent);
  }

  public static PictureCameraViewBinding bind(View rootView) {
    // Looks up each required child view and breaks out on the first missing one.
    int id;
    // id always holds the ID of the lookup in progress. If capture_layout is missing, the loop
    // breaks with that ID, and the message names capture_layout even if later views are missing
    // too.
    missingId: {
      id = R.id.cameraPreviewView;
      PreviewView cameraPreviewView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPreviewView == null) {
        break missingId;
      }

      id = R.id.capture_layout;
      CaptureLayout captureLayout = ViewBindings.findChildViewById(rootView, id);
      if (captureLayout == null) {
        break missingId;
      }

      id = R.id.image_flash;
      ImageView imageFlash = ViewBindings.findChildViewById(rootView, id);
      if (imageFlash == null) {
        break missingId;
      }

      id = R.id.image_preview;
      PhotoView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.image_switch;
      ImageView imageSwitch = ViewBindings.findChildViewById(rootView, id);
      if (imageSwitch == null) {
        break missingId;
      }

      id = R.id.video_play_preview;
      TextureView videoPlayPreview = ViewBindings.findChildViewById(rootView, id);
      if (videoPlayPreview == null) {
        break missingId;
      }

      return new PictureCameraViewBinding(rootView, cameraPreviewView, captureLayout, imageFlash,
          imagePreview, imageSwitch, videoPlayPreview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
