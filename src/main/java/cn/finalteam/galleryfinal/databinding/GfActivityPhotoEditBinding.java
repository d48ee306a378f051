/*
 * Inflates or wraps the photo-edit layout and holds typed references to its thirteen child views
 * plus the root LinearLayout. Both inflate overloads end in bind. bind looks up each view by id in
 * a fixed order and passes all of them to the private constructor, so an instance exists only when
 * every view was found. Callers read the public final fields directly and use getRoot to place the
 * tree on screen.
 */
package cn.finalteam.galleryfinal.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.finalteam.galleryfinal.R;
import cn.finalteam.galleryfinal.widget.FloatingActionButton;
import cn.finalteam.galleryfinal.widget.HorizontalListView;
import cn.finalteam.galleryfinal.widget.crop.CropImageView;
import cn.finalteam.galleryfinal.widget.zoonview.PhotoView;

/**
 * Every field is final and nothing replaces a view after construction, so inflating the layout
 * again needs a new binding.
 */
public final class GfActivityPhotoEditBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FloatingActionButton fabCrop;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivCrop;

  @NonNull
  public final CropImageView ivCropPhoto;

  @NonNull
  public final ImageView ivPreview;

  @NonNull
  public final ImageView ivRotate;

  @NonNull
  public final PhotoView ivSourcePhoto;

  @NonNull
  public final ImageView ivTakePhoto;

  @NonNull
  public final LinearLayout llGallery;

  @NonNull
  public final HorizontalListView lvGallery;

  @NonNull
  public final LinearLayout titlebar;

  @NonNull
  public final TextView tvEmptyView;

  @NonNull
  public final TextView tvTitle;

  /**
   * Private, so bind is the only way to build an instance, and bind has already rejected any null
   * view before calling it.
   */
  private GfActivityPhotoEditBinding(@NonNull LinearLayout rootView,
      @NonNull FloatingActionButton fabCrop, @NonNull ImageView ivBack, @NonNull ImageView ivCrop,
      @NonNull CropImageView ivCropPhoto, @NonNull ImageView ivPreview, @NonNull ImageView ivRotate,
      @NonNull PhotoView ivSourcePhoto, @NonNull ImageView ivTakePhoto,
      @NonNull LinearLayout llGallery, @NonNull HorizontalListView lvGallery,
      @NonNull LinearLayout titlebar, @NonNull TextView tvEmptyView, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.fabCrop = fabCrop;
    this.ivBack = ivBack;
    this.ivCrop = ivCrop;
    this.ivCropPhoto = ivCropPhoto;
    this.ivPreview = ivPreview;
    this.ivRotate = ivRotate;
    this.ivSourcePhoto = ivSourcePhoto;
    this.ivTakePhoto = ivTakePhoto;
    this.llGallery = llGallery;
    this.lvGallery = lvGallery;
    this.titlebar = titlebar;
    this.tvEmptyView = tvEmptyView;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static GfActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GfActivityPhotoEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false, the inflater can still use parent for the root's layout params but
    // returns the layout's own root rather than parent. Attaching is done by hand below, so bind
    // always receives the real root.
    View root = inflater.inflate(R.layout.gf_activity_photo_edit, parent, false);
    // parent must be non-null whenever attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any already-inflated view that contains all thirteen ids. The root cast at the end
   * throws ClassCastException if that view is not a LinearLayout.
   */
  @NonNull
  public static GfActivityPhotoEditBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each lookup stores its id in id first, so a break leaves id naming exactly the absent view.
    // For example, if fab_crop is found but iv_back is not, id still holds R.id.iv_back when
    // control reaches the throw.
    missingId: {
      id = R.id.fab_crop;
      FloatingActionButton fabCrop = rootView.findViewById(id);
      if (fabCrop == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = rootView.findViewById(id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_crop;
      ImageView ivCrop = rootView.findViewById(id);
      if (ivCrop == null) {
        break missingId;
      }

      id = R.id.iv_crop_photo;
      CropImageView ivCropPhoto = rootView.findViewById(id);
      if (ivCropPhoto == null) {
        break missingId;
      }

      id = R.id.iv_preview;
      ImageView ivPreview = rootView.findViewById(id);
      if (ivPreview == null) {
        break missingId;
      }

      id = R.id.iv_rotate;
      ImageView ivRotate = rootView.findViewById(id);
      if (ivRotate == null) {
        break missingId;
      }

      id = R.id.iv_source_photo;
      PhotoView ivSourcePhoto = rootView.findViewById(id);
      if (ivSourcePhoto == null) {
        break missingId;
      }

      id = R.id.iv_take_photo;
      ImageView ivTakePhoto = rootView.findViewById(id);
      if (ivTakePhoto == null) {
        break missingId;
      }

      id = R.id.ll_gallery;
      LinearLayout llGallery = rootView.findViewById(id);
      if (llGallery == null) {
        break missingId;
      }

      id = R.id.lv_gallery;
      HorizontalListView lvGallery = rootView.findViewById(id);
      if (lvGallery == null) {
        break missingId;
      }

      id = R.id.titlebar;
      LinearLayout titlebar = rootView.findViewById(id);
      if (titlebar == null) {
        break missingId;
      }

      id = R.id.tv_empty_view;
      TextView tvEmptyView = rootView.findViewById(id);
      if (tvEmptyView == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null, so no field of the new binding
      // is null.
      return new GfActivityPhotoEditBinding((LinearLayout) rootView, fabCrop, ivBack, ivCrop,
          ivCropPhoto, ivPreview, ivRotate, ivSourcePhoto, ivTakePhoto, llGallery, lvGallery,
          titlebar, tvEmptyView, tvTitle);
    }
    // getResourceName turns the int id back into its package:type/entry name, so the message shows
    // a readable id instead of a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
