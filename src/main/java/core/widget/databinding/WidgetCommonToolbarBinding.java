/*
 * Holds typed references to a toolbar and its title text view from one inflated layout. Both
 * inflate and bind end in bind, which looks the views up in order and throws on the first one that
 * is absent.
 */
package core.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import core.widget.R;

import java.util.Objects;

public final class WidgetCommonToolbarBinding implements ViewBinding {
  private final View rootView;

  public final Toolbar toolBar;

  public final TextView toolBarTitle;

  private WidgetCommonToolbarBinding(View rootView, Toolbar toolBar, TextView toolBarTitle) {
    this.rootView = rootView;
    this.toolBar = toolBar;
    this.toolBarTitle = toolBarTitle;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /** Inflates a new {@code WidgetCommonToolbarBinding} into {@code parent}. */
  public static WidgetCommonToolbarBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // With a non-null parent, this two-argument call attaches the layout to parent, which is why
    // bind then searches parent for the views.
    inflater.inflate(R.layout.widget_common_toolbar, parent);
    return bind(parent);
  }

  /** Binds a new {@code WidgetCommonToolbarBinding} to an inflated view tree. */
  public static WidgetCommonToolbarBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.toolBar;
      Toolbar toolBar = (Toolbar) rootView.findViewById(id);
      if (toolBar == null) {
        break missingId;
      }

      id = R.id.toolBarTitle;
      TextView toolBarTitle = (TextView) rootView.findViewById(id);
      if (toolBarTitle == null) {
        break missingId;
      }

      return new WidgetCommonToolbarBinding(rootView, toolBar, toolBarTitle);
    }
    // Reached only via break; id still holds the lookup that failed, so a missing title reports
    // the toolBarTitle entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
