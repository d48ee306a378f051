/*
 * Binds the activity_h5_with_title layout. Both inflate overloads end in bind, which finds the
 * Toolbar, its title TextView and the WebView by id and keeps them with the root LinearLayout. The
 * first missing view stops the lookups and is reported by resource name in a NullPointerException.
 */
package com.lanrolor.holosens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.R;

/**
 * A view binding class for the layout activity_h5_with_title.xml.
 */
public final class ActivityH5WithTitleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolBar;

  @NonNull
  public final TextView toolBarTitle;

  @NonNull
  public final WebView webView;

  private ActivityH5WithTitleBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar toolBar,
      @NonNull TextView toolBarTitle,
      @NonNull WebView webView) {
    this.rootView = rootView;
    this.toolBar = toolBar;
    this.toolBarTitle = toolBarTitle;
    this.webView = webView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityH5WithTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityH5WithTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent only controls the explicit addView below; with true and a null parent, that
    // call throws.
    View root = inflater.inflate(R.layout.activity_h5_with_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityH5WithTitleBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order toolBar, toolBarTitle, webView, and id is updated before each, so a
    // break leaves id on the view that was not found.
    missingId: {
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

      id = R.id.webView;
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast fails.
      return new ActivityH5WithTitleBinding((LinearLayout) rootView, toolBar, toolBarTitle, webView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
