/*
 * Wraps the external preview screen's layout. The inflate methods build the view tree and pass its
 * root to bind, which looks up each required child by ID and stores it in a final field. Every
 * instance comes from bind, so all view fields are non-null. If a required child is absent, bind
 * throws instead of returning a partial binding.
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
import com.luck.picture.lib.widget.PreviewViewPager;

public final class PictureActivityExternalPreviewBinding implements ViewBinding {
  /**
   * Returned by getRoot. It holds the same RelativeLayout as the public rootView field, because
   * bind passes that one root object for both.
   */
  private final RelativeLayout rootView_;

  /**
   * 删除按钮
   */
  public final ImageButton ibDelete;

  public final ImageView ivLoading;

  public final ImageButton leftBack;

  public final TextView pictureTitle;

  public final PreviewViewPager previewPager;

  public final RelativeLayout rootView;

  public final RelativeLayout titleBar;

  private PictureActivityExternalPreviewBinding(RelativeLayout rootView_, ImageButton ibDelete,
      ImageView ivLoading, ImageButton leftBack, TextView pictureTitle,
      PreviewViewPager previewPager, RelativeLayout rootView, RelativeLayout titleBar) {
    this.rootView_ = rootView_;
    this.ibDelete = ibDelete;
    this.ivLoading = ivLoading;
    this.leftBack = leftBack;
    this.pictureTitle = pictureTitle;
    this.previewPager = previewPager;
    this.rootView = rootView;
    this.titleBar = titleBar;
  }

  @Override
  public RelativeLayout getRoot() {
    return rootView_;
  }

  public static PictureActivityExternalPreviewBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PictureActivityExternalPreviewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot as false lets the parent supply layout params without attaching the
    // view, so the method returns the inflated view rather than the parent. When attachToParent is
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.picture_activity_external_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PictureActivityExternalPreviewBinding bind(View rootView) {
    // Looks up each required child view and breaks out on the first missing one.
    int id;
    // id is set before each lookup, so after a break it still holds the ID that failed. For
    // example, if iv_loading is absent, the error names iv_loading even when later views are
    // missing too.
    missingId: {
      id = R.id.ib_delete;
      ImageButton ibDelete = ViewBindings.findChildViewById(rootView, id);
      if (ibDelete == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      ImageView ivLoading = ViewBindings.findChildViewById(rootView, id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.left_back;
      ImageButton leftBack = ViewBindings.findChildViewById(rootView, id);
      if (leftBack == null) {
        break missingId;
      }

      id = R.id.picture_title;
      TextView pictureTitle = ViewBindings.findChildViewById(rootView, id);
      if (pictureTitle == null) {
        break missingId;
      }

      id = R.id.preview_pager;
      PreviewViewPager previewPager = ViewBindings.findChildViewById(rootView, id);
      if (previewPager == null) {
        break missingId;
      }

      // This cast runs before the titleBar lookup. A root that is not a RelativeLayout therefore
      // fails with ClassCastException, not the missing-view error.
      RelativeLayout rootView_ = (RelativeLayout) rootView;

      id = R.id.titleBar;
      RelativeLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      return new PictureActivityExternalPreviewBinding((RelativeLayout) rootView, ibDelete,
          ivLoading, leftBack, pictureTitle, previewPager, rootView_, titleBar);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
