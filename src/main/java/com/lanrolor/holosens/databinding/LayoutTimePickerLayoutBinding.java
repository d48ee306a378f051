package com.lanrolor.holosens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.R;

/**
 * A view binding class for the layout layout_time_picker_layout.xml.
 * This class provides all of the views elaborated in the corresponding layout file and
 * offers type-safe convenience methods.
 */
public final class LayoutTimePickerLayoutBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Exposes only the root, because this binding has no child view fields.
   */
  private LayoutTimePickerLayoutBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutTimePickerLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutTimePickerLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_time_picker_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutTimePickerLayoutBinding bind(@NonNull View rootView) {
    // With no findViewById call to fail on, this check is the only guard against a null root,
    // since a cast of null would pass.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ConstraintLayout.
    return new LayoutTimePickerLayoutBinding((ConstraintLayout) rootView);
  }
}
