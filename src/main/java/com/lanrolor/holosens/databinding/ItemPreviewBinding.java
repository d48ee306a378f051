package com.lanrolor.holosens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.finalteam.galleryfinal.widget.zoonview.PhotoView;

import com.lanrolor.holosens.R;

/**
 * A view binding class for the layout item_preview.xml.
 * This class provides all of the views elaborated in the corresponding layout file and
 * offers type-safe convenience methods.
 */
public final class ItemPreviewBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  @NonNull
  private final PhotoView rootView;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final PhotoView photoView;

  private ItemPreviewBinding(@NonNull PhotoView rootView, @NonNull PhotoView photoView) {
    this.rootView = rootView;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public PhotoView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreviewBinding bind(@NonNull View rootView) {
    // This check is needed because the cast below lets null through. Without it, a null root would
    // build a binding whose @NonNull fields are null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    PhotoView photoView = (PhotoView) rootView;

    // The layout is a single PhotoView, so the root and photoView are the same object. A root of
    // any other type throws ClassCastException at the cast.
    return new ItemPreviewBinding(photoView, photoView);
  }
}
