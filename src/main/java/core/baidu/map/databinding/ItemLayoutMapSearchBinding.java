/*
 * Binds one row of the item_layout_map_search layout, which has a ConstraintLayout root, to a
 * plain View and three TextViews. A binding comes from inflate, or from bind when the row is
 * already inflated. bind resolves the four ids in field order and throws a NullPointerException
 * carrying the first id it could not find.
 */
package core.baidu.map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import core.baidu.map.R;

/**
 * Implements {@link androidx.viewbinding.ViewBinding} for the layout file
 * {@code item_layout_map_search}
 */
public final class ItemLayoutMapSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Kept as a plain View, so a widget of any type under bottom_line satisfies the lookup.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final TextView icArrow;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView value;

  /**
   * Called only by bind, once all four views have been found.
   */
  private ItemLayoutMapSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomLine, @NonNull TextView icArrow, @NonNull TextView name,
      @NonNull TextView value) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.icArrow = icArrow;
    this.name = name;
    this.value = value;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLayoutMapSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLayoutMapSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a non-null parent and attachToParent false, the row gets layout params built from
    // parent but stays detached, so the caller decides when to add it.
    View root = inflater.inflate(R.layout.item_layout_map_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLayoutMapSearchBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.bottom_line;
      View bottomLine = rootView.findViewById(id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.ic_arrow;
      TextView icArrow = rootView.findViewById(id);
      if (icArrow == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = rootView.findViewById(id);
      if (name == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = rootView.findViewById(id);
      if (value == null) {
        break missingId;
      }

      // The cast assumes the row's root is a ConstraintLayout; any other root throws a
      // ClassCastException here.
      return new ItemLayoutMapSearchBinding((ConstraintLayout) rootView, bottomLine, icArrow, name,
          value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
