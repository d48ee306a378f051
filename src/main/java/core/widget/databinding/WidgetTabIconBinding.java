/*
 * Holds typed references to a tab's badge text, icon view and name text from one inflated layout,
 * with inflate attaching the layout to a parent and delegating to bind. Unlike the text views, the
 * icon is kept as a plain View, so any view type under that id is accepted.
 */
package core.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

import core.widget.R;

import java.util.Objects;

public final class WidgetTabIconBinding implements ViewBinding {
  private final View rootView;

  public final TextView tabBadge;

  public final View tabIcon;

  public final TextView tabName;

  private WidgetTabIconBinding(View rootView, TextView tabBadge, View tabIcon, TextView tabName) {
    this.rootView = rootView;
    this.tabBadge = tabBadge;
    this.tabIcon = tabIcon;
    this.tabName = tabName;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /** Inflates a new {@code WidgetTabIconBinding} into {@code parent}. */
  public static WidgetTabIconBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    inflater.inflate(R.layout.widget_tab_icon, parent);
    return bind(parent);
  }

  /** Binds a new {@code WidgetTabIconBinding} to an inflated view tree. */
  public static WidgetTabIconBinding bind(View rootView) {
    int id;
    missingId:
    {
      id = R.id.tabBadge;
      TextView tabBadge = (TextView) rootView.findViewById(id);
      if (tabBadge == null) {
        break missingId;
      }

      id = R.id.tabIcon;
      // There is no cast here, so this lookup can fail only by the id being absent, never by a
      // ClassCastException.
      View tabIcon = rootView.findViewById(id);
      if (tabIcon == null) {
        break missingId;
      }

      id = R.id.tabName;
      TextView tabName = (TextView) rootView.findViewById(id);
      if (tabName == null) {
        break missingId;
      }

      return new WidgetTabIconBinding(rootView, tabBadge, tabIcon, tabName);
    }
    // Only reached through break; getResourceName turns the failed id into its resource name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
