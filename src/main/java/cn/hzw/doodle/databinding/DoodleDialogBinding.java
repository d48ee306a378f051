/*
 * Binds a dialog layout whose FrameLayout root doubles as the dialogBg field, along with two
 * STextViews, two TextViews and a FrameLayout divider. bind casts the root first, then finds the
 * other five views by id, and builds the binding only if all of them exist.
 */
package cn.hzw.doodle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.forward.androids.views.STextView;
import cn.hzw.doodle.R;

public final class DoodleDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same object as rootView, because bind assigns the root itself here rather than
   * looking it up by id.
   */
  @NonNull
  public final FrameLayout dialogBg;

  @NonNull
  public final STextView dialogEnterBtn01;

  @NonNull
  public final STextView dialogEnterBtn02;

  @NonNull
  public final TextView dialogEnterMsg;

  @NonNull
  public final FrameLayout dialogListTitleDivider;

  @NonNull
  public final TextView dialogTitle;

  private DoodleDialogBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout dialogBg,
      @NonNull STextView dialogEnterBtn01, @NonNull STextView dialogEnterBtn02,
      @NonNull TextView dialogEnterMsg, @NonNull FrameLayout dialogListTitleDivider,
      @NonNull TextView dialogTitle) {
    this.rootView = rootView;
    this.dialogBg = dialogBg;
    this.dialogEnterBtn01 = dialogEnterBtn01;
    this.dialogEnterBtn02 = dialogEnterBtn02;
    this.dialogEnterMsg = dialogEnterMsg;
    this.dialogListTitleDivider = dialogListTitleDivider;
    this.dialogTitle = dialogTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoodleDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoodleDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns this layout's root, not parent, because attach is false; parent only lends layout
    // params.
    View root = inflater.inflate(R.layout.doodle_dialog, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoodleDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    missingId: {
      // The root is cast before any lookup, so a root that is not a FrameLayout throws
      // ClassCastException straight away rather than the missing-view error below.
      FrameLayout dialogBg = (FrameLayout) rootView;

      // From here on id tracks the current lookup. dialogBg needs no id because it cannot be
      // missing once the cast above has passed.
      id = R.id.dialog_enter_btn_01;
      STextView dialogEnterBtn01 = rootView.findViewById(id);
      if (dialogEnterBtn01 == null) {
        break missingId;
      }

      id = R.id.dialog_enter_btn_02;
      STextView dialogEnterBtn02 = rootView.findViewById(id);
      if (dialogEnterBtn02 == null) {
        break missingId;
      }

      id = R.id.dialog_enter_msg;
      TextView dialogEnterMsg = rootView.findViewById(id);
      if (dialogEnterMsg == null) {
        break missingId;
      }

      id = R.id.dialog_list_title_divider;
      FrameLayout dialogListTitleDivider = rootView.findViewById(id);
      if (dialogListTitleDivider == null) {
        break missingId;
      }

      id = R.id.dialog_title;
      TextView dialogTitle = rootView.findViewById(id);
      if (dialogTitle == null) {
        break missingId;
      }

      return new DoodleDialogBinding((FrameLayout) rootView, dialogBg, dialogEnterBtn01,
          dialogEnterBtn02, dialogEnterMsg, dialogListTitleDivider, dialogTitle);
    }
    // id is always one of the five looked-up ids here, for example R.id.dialog_title when the
    // first four were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
