/*
 * Holds typed references to an arrow image, an icon image and a name text view from one inflated
 * layout. inflate attaches the layout to a required parent and hands that parent to bind. bind
 * finds the three views in order and throws a NullPointerException naming the first missing id, so
 * a returned binding has all three fields non-null.
 */
package core.widget.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import core.widget.R;

import java.util.Objects;

public final class WidgetIconRightArrowBinding implements ViewBinding {
  private final View rootView;

  public final AppCompatImageView arrow;

  public final AppCompatImageView iconView;

  public final TextView nameView;

  private WidgetIconRightArrowBinding(View rootView, AppCompatImageView arrow,
      AppCompatImageView iconView, TextView nameView) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.iconView = iconView;
    this.nameView = nameView;
  }

  @Override
  public View getRoot() {
    return rootView;
  }

  /** Inflates a new {@code WidgetIconRightArrowBinding} into {@code parent}. */
  public static WidgetIconRightArrowBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    Objects.requireNonNull(parent, "parent");
    // The layout's views become children of parent, so the lookups in bind run against parent.
    inflater.inflate(R.layout.widget_icon_right_arrow, parent);
    return bind(parent);
  }

  /** Binds a new {@code WidgetIconRightArrowBinding} to an inflated view tree. */
  public static WidgetIconRightArrowBinding bind(View rootView) {
    int id;
    // Each failed lookup breaks out of this block and skips the constructor; arrow is checked
    // first, so if both arrow and iconView are missing the error names arrow.
    missingId:
    {
      id = R.id.arrow;
      AppCompatImageView arrow = (AppCompatImageView) rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.iconView;
      AppCompatImageView iconView = (AppCompatImageView) rootView.findViewById(id);
      if (iconView == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = (TextView) rootView.findViewById(id);
      if (nameView == null) {
        break missingId;
      }

      return new WidgetIconRightArrowBinding(rootView, arrow, iconView, nameView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
