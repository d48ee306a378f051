/*
 * Binds a layout whose LinearLayout root holds a single FrameLayout container, which bind finds by
 * id after either inflate overload.
 */
package cn.hzw.doodle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.hzw.doodle.R;

public final class DoodleCreateBitmapBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout doodleImageSelectorContainer;

  private DoodleCreateBitmapBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout doodleImageSelectorContainer) {
    this.rootView = rootView;
    this.doodleImageSelectorContainer = doodleImageSelectorContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoodleCreateBitmapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoodleCreateBitmapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument stays false, so the returned view is the layout root, which bind later
    // casts to LinearLayout.
    View root = inflater.inflate(R.layout.doodle_create_bitmap, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoodleCreateBitmapBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // With only one lookup, reaching the throw means doodle_image_selector_container was absent,
    // and id still holds that id.
    missingId: {
      id = R.id.doodle_image_selector_container;
      FrameLayout doodleImageSelectorContainer = rootView.findViewById(id);
      if (doodleImageSelectorContainer == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here even though the container
      // lookup succeeded.
      return new DoodleCreateBitmapBinding((LinearLayout) rootView, doodleImageSelectorContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
