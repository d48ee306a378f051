package com.lanrolor.holosens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.R;

/**
 * A view binding class for the layout item_web_view.xml.
 * This class provides all of the views elaborated in the corresponding layout file and
 * offers type-safe convenience methods.
 */
public final class ItemWebViewBinding implements ViewBinding {
  /**
   * The root view of this binding class.
   */
  @NonNull
  private final WebView rootView;

  /**
   * The view that this view binding would include.
   */
  @NonNull
  public final WebView container;

  private ItemWebViewBinding(@NonNull WebView rootView, @NonNull WebView container) {
    this.rootView = rootView;
    this.container = container;
  }

  @Override
  @NonNull
  public WebView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true with a null parent throws NullPointerException at addView.
   */
  @NonNull
  public static ItemWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWebViewBinding bind(@NonNull View rootView) {
    // The cast alone accepts null, so this check keeps rootView and container from ever being
    // null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    WebView container = (WebView) rootView;

    // There is no child lookup: the root WebView is also exposed as container, so both fields
    // point at one view. A root that is not a WebView throws ClassCastException at the cast.
    return new ItemWebViewBinding(container, container);
  }
}
