/*
 * Binds the image-selector screen layout, doodle_layout_image_selector, to typed fields. inflate
 * creates the view tree and passes the root to bind. bind finds two TextViews and a GridView by id
 * and wraps them with the LinearLayout root, or throws NullPointerException naming the first id
 * that was not found.
 */
package cn.hzw.doodle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.hzw.doodle.R;

public final class DoodleLayoutImageSelectorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnEnter;

  /**
   * The only non-TextView child in this binding. The lookup below casts the found view to
   * GridView.
   */
  @NonNull
  public final GridView doodleListImage;

  private DoodleLayoutImageSelectorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnBack, @NonNull TextView btnEnter, @NonNull GridView doodleListImage) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnEnter = btnEnter;
    this.doodleListImage = doodleListImage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoodleLayoutImageSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoodleLayoutImageSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params to the inflated root; attaching happens solely
    // through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.doodle_layout_image_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoodleLayoutImageSelectorBinding bind(@NonNull View rootView) {
    int id;
    // btn_back is checked first, then btn_enter, then doodle_list_image. id always holds the id
    // being searched, so a break reports exactly that one.
    missingId: {
      id = R.id.btn_back;
      TextView btnBack = rootView.findViewById(id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_enter;
      TextView btnEnter = rootView.findViewById(id);
      if (btnEnter == null) {
        break missingId;
      }

      id = R.id.doodle_list_image;
      GridView doodleListImage = rootView.findViewById(id);
      if (doodleListImage == null) {
        break missingId;
      }

      // The root must be a LinearLayout in the layout file, otherwise this cast throws
      // ClassCastException.
      return new DoodleLayoutImageSelectorBinding((LinearLayout) rootView, btnBack, btnEnter,
          doodleListImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
