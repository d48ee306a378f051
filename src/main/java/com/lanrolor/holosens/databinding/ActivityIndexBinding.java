/*
 * Binds the activity_index layout. inflate produces the tree and bind resolves the settings
 * Button, the ViewStub and the welcome TextView by id, keeping them with the root FrameLayout.
 * When a lookup finds nothing, the resource name of that id goes into a NullPointerException.
 */
package com.lanrolor.holosens.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanrolor.holosens.R;

/**
 * A view binding class for the layout activity_index.xml.
 */
public final class ActivityIndexBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btnSetting;

  @NonNull
  public final ViewStub container;

  @NonNull
  public final TextView welcome;

  private ActivityIndexBinding(@NonNull FrameLayout rootView,
      @NonNull Button btnSetting,
      @NonNull ViewStub container,
      @NonNull TextView welcome) {
    this.rootView = rootView;
    this.btnSetting = btnSetting;
    this.container = container;
    this.welcome = welcome;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIndexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; the view is added to parent only when attachToParent is true, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_index, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIndexBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so breaking out of the block leaves it on the first missing
    // view.
    missingId: {
      id = R.id.btnSetting;
      Button btnSetting = rootView.findViewById(id);
      if (btnSetting == null) {
        break missingId;
      }

      id = R.id.container;
      // This is the stub itself; once ViewStub.inflate runs, the stub leaves the hierarchy and
      // this field still points at the detached stub, not at the inflated view.
      ViewStub container = rootView.findViewById(id);
      if (container == null) {
        break missingId;
      }

      id = R.id.welcome;
      TextView welcome = rootView.findViewById(id);
      if (welcome == null) {
        break missingId;
      }

      return new ActivityIndexBinding((FrameLayout) rootView, btnSetting, container, welcome);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
