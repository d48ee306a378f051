/*
 * Binds the image-selector item layout to typed fields. inflate builds the view tree from
 * doodle_imageselector_item, optionally adds it to a parent, and then passes the root to bind.
 * bind looks up a RatioImageView and an ImageView by id and either wraps them with the root or
 * throws, naming the first id it could not find.
 */
package cn.hzw.doodle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.forward.androids.views.RatioImageView;
import cn.hzw.doodle.R;

public final class DoodleImageselectorItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RatioImageView doodleImage;

  @NonNull
  public final ImageView doodleImageSelected;

  private DoodleImageselectorItemBinding(@NonNull RelativeLayout rootView,
      @NonNull RatioImageView doodleImage, @NonNull ImageView doodleImageSelected) {
    this.rootView = rootView;
    this.doodleImage = doodleImage;
    this.doodleImageSelected = doodleImageSelected;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoodleImageselectorItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoodleImageselectorItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching, so the inflater can build layout params of the
    // parent's kind for the root. The root is attached only by the addView below, so
    // attachToParent true with a null parent fails at that call.
    View root = inflater.inflate(R.layout.doodle_imageselector_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoodleImageselectorItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so breaking out of this block leaves id holding
    // the missing view's id. doodle_image is checked first, so if both views are absent the
    // message names doodle_image.
    missingId: {
      id = R.id.doodle_image;
      RatioImageView doodleImage = rootView.findViewById(id);
      if (doodleImage == null) {
        break missingId;
      }

      id = R.id.doodle_image_selected;
      ImageView doodleImageSelected = rootView.findViewById(id);
      if (doodleImageSelected == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a RelativeLayout; any other root type throws
      // ClassCastException here rather than the missing-view exception.
      return new DoodleImageselectorItemBinding((RelativeLayout) rootView, doodleImage,
          doodleImageSelected);
    }
    // getResourceName turns the numeric id into a readable name of the form package:id/entry,
    // which is appended to the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
