/*
 * Binds a layout that exposes only its FrameLayout root. inflate creates it and bind wraps it
 * without any child lookups.
 */
package com.luck.picture.lib.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import com.luck.picture.lib.R;

public final class SawaucropAspectRatioBinding implements ViewBinding {
  private final FrameLayout rootView;

  private SawaucropAspectRatioBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  public static SawaucropAspectRatioBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SawaucropAspectRatioBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.sawaucrop_aspect_ratio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SawaucropAspectRatioBinding bind(View rootView) {
    // With no children to look up, this null check and the cast below are the only validation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a FrameLayout throws ClassCastException here.
    return new SawaucropAspectRatioBinding((FrameLayout) rootView);
  }
}
