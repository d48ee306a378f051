/*
 * Binds the text-entry layout: a FrameLayout root with an EditText and two TextViews, which bind
 * resolves in that order after inflate. Any missing id aborts with a NullPointerException naming
 * it, so a returned binding holds all three views.
 */
package cn.hzw.doodle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.hzw.doodle.R;

public final class DoodleCreateTextBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final EditText doodleSelectableEdit;

  @NonNull
  public final TextView doodleTextCancelBtn;

  @NonNull
  public final TextView doodleTextEnterBtn;

  private DoodleCreateTextBinding(@NonNull FrameLayout rootView,
      @NonNull EditText doodleSelectableEdit, @NonNull TextView doodleTextCancelBtn,
      @NonNull TextView doodleTextEnterBtn) {
    this.rootView = rootView;
    this.doodleSelectableEdit = doodleSelectableEdit;
    this.doodleTextCancelBtn = doodleTextCancelBtn;
    this.doodleTextEnterBtn = doodleTextEnterBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoodleCreateTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoodleCreateTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate is told not to attach, so it returns this layout's root instead of parent; any
    // attaching happens separately below.
    View root = inflater.inflate(R.layout.doodle_create_text, parent, false);
    // A true attachToParent with a null parent throws NullPointerException from addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoodleCreateTextBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Lookups run in field order. If doodle_selectable_edit exists but doodle_text_cancel_btn does
    // not, the break leaves id at the cancel id and doodle_text_enter_btn is never searched.
    missingId: {
      id = R.id.doodle_selectable_edit;
      EditText doodleSelectableEdit = rootView.findViewById(id);
      if (doodleSelectableEdit == null) {
        break missingId;
      }

      id = R.id.doodle_text_cancel_btn;
      TextView doodleTextCancelBtn = rootView.findViewById(id);
      if (doodleTextCancelBtn == null) {
        break missingId;
      }

      id = R.id.doodle_text_enter_btn;
      TextView doodleTextEnterBtn = rootView.findViewById(id);
      if (doodleTextEnterBtn == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new DoodleCreateTextBinding((FrameLayout) rootView, doodleSelectableEdit,
          doodleTextCancelBtn, doodleTextEnterBtn);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
