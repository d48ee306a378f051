/*
 * Binds the activity_baidu_map layout, which has a ConstraintLayout root, to typed fields for an
 * image view, a FrameLayout, a Toolbar and a TextView. inflate creates the view tree and hands it
 * to bind. bind checks the four children in a fixed order and either returns a binding or throws a
 * NullPointerException naming the first missing id.
 */
package core.baidu.map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import core.baidu.map.R;

/**
 * Implements {@link androidx.viewbinding.ViewBinding} for the layout file
 * {@code activity_baidu_map}
 */
public final class ActivityBaiduMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnMyLocation;

  @NonNull
  public final FrameLayout mapLayout;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView toolBarTitle;

  /**
   * Only bind calls this, and only once all four lookups have succeeded, so every public field is
   * non-null.
   */
  private ActivityBaiduMapBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnMyLocation, @NonNull FrameLayout mapLayout,
      @NonNull Toolbar toolBar, @NonNull TextView toolBarTitle) {
    this.rootView = rootView;
    this.btnMyLocation = btnMyLocation;
    this.mapLayout = mapLayout;
    this.toolBar = toolBar;
    this.toolBarTitle = toolBarTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaiduMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaiduMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent, inflate uses it only to build layout params for the root. Attaching
    // happens through addView below, which needs parent to be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_baidu_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaiduMapBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      // Lookups run in field order. For example, if both btnMyLocation and toolBar are absent, the
      // exception names btnMyLocation, and toolBar is never looked up.
      id = R.id.btnMyLocation;
      AppCompatImageView btnMyLocation = rootView.findViewById(id);
      if (btnMyLocation == null) {
        break missingId;
      }

      id = R.id.mapLayout;
      FrameLayout mapLayout = rootView.findViewById(id);
      if (mapLayout == null) {
        break missingId;
      }

      id = R.id.toolBar;
      Toolbar toolBar = rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.toolBarTitle;
      TextView toolBarTitle = rootView.findViewById(id);
      if (toolBarTitle == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout; any other root type fails here
      // with a ClassCastException.
      return new ActivityBaiduMapBinding((ConstraintLayout) rootView, btnMyLocation, mapLayout,
          toolBar, toolBarTitle);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
