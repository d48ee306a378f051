package com.lanrolor.holosens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.R;

/**
 * A view binding class for the layout layout_date_pick_layer.xml.
 * This class provides all of the views elaborated in the corresponding layout file and
 * offers type-safe convenience methods.
 */
public final class LayoutDatePickLayerBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  @NonNull
  private final CheckedTextView rootView;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final CheckedTextView textView;

  private LayoutDatePickLayerBinding(@NonNull CheckedTextView rootView,
      @NonNull CheckedTextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public CheckedTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutDatePickLayerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is attached only through addView, so parent must be non-null when attachToParent is
   * true.
   */
  @NonNull
  public static LayoutDatePickLayerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_date_pick_layer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutDatePickLayerBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so null is rejected here to keep both fields non-null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    CheckedTextView textView = (CheckedTextView) rootView;

    // The whole layout is one CheckedTextView, which serves as both root and textView. A view of
    // another type throws ClassCastException at the cast above.
    return new LayoutDatePickLayerBinding(textView, textView);
  }
}
