/*
 * Binds the crop screen's layout: toolbar and title, the crop view and its frame, a controls
 * wrapper and a logo image. inflate creates the tree and bind looks up the six children by ID,
 * throwing on the first absent one. The root appears twice: once as the private field that getRoot
 * returns, and once as the public ucropPhotobox field.
 */
package com.luck.picture.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.luck.picture.lib.R;
import com.yalantis.ucrop.lib.view.UCropView;

public final class SawaucropActivityPhotoboxBinding implements ViewBinding {
  /**
   * Backs getRoot and refers to the same object as ucropPhotobox.
   */
  private final RelativeLayout rootView;

  public final FrameLayout controlsWrapper;

  public final ImageView imageViewLogo;

  public final Toolbar toolbar;

  public final TextView toolbarTitle;

  public final UCropView ucrop;

  public final FrameLayout ucropFrame;

  /**
   * Not a child lookup: bind assigns the root itself, cast to RelativeLayout.
   */
  public final RelativeLayout ucropPhotobox;

  private SawaucropActivityPhotoboxBinding(RelativeLayout rootView, FrameLayout controlsWrapper,
      ImageView imageViewLogo, Toolbar toolbar, TextView toolbarTitle, UCropView ucrop,
      FrameLayout ucropFrame, RelativeLayout ucropPhotobox) {
    this.rootView = rootView;
    this.controlsWrapper = controlsWrapper;
    this.imageViewLogo = imageViewLogo;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.ucrop = ucrop;
    this.ucropFrame = ucropFrame;
    this.ucropPhotobox = ucropPhotobox;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView;
  }

  public static SawaucropActivityPhotoboxBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SawaucropActivityPhotoboxBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot as false, the method always returns the inflated layout; adding it to
    // parent is a separate, optional step.
    View root = inflater.inflate(R.layout.sawaucrop_activity_photobox, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SawaucropActivityPhotoboxBinding bind(View rootView) {
    // Looks up each required child view and breaks out on the first missing one.
    int id;
    // A failed lookup leaves the block with id unchanged. For example, if ucrop_frame is missing,
    // the exception names ucrop_frame.
    missingId: {
      id = R.id.controls_wrapper;
      FrameLayout controlsWrapper = ViewBindings.findChildViewById(rootView, id);
      if (controlsWrapper == null) {
        break missingId;
      }

      id = R.id.image_view_logo;
      ImageView imageViewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLogo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      id = R.id.ucrop;
      UCropView ucrop = ViewBindings.findChildViewById(rootView, id);
      if (ucrop == null) {
        break missingId;
      }

      id = R.id.ucrop_frame;
      FrameLayout ucropFrame = ViewBindings.findChildViewById(rootView, id);
      if (ucropFrame == null) {
        break missingId;
      }

      // Both this cast and the one in the constructor call need a RelativeLayout root; otherwise
      // ClassCastException is thrown here.
      RelativeLayout ucropPhotobox = (RelativeLayout) rootView;

      return new SawaucropActivityPhotoboxBinding((RelativeLayout) rootView, controlsWrapper,
          imageViewLogo, toolbar, toolbarTitle, ucrop, ucropFrame, ucropPhotobox);
    }
    // The message joins a fixed prefix with the resolved resource name of the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
