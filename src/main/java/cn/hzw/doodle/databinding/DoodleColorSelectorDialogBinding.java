/*
 * Binds the color selector dialog layout: a FrameLayout root holding two STextViews, three
 * LinearLayouts, a SeekBar, a TextView and an EditText. Inflation goes through bind, which
 * resolves the eight ids in declaration order and throws on the first one that is absent. The
 * private constructor then stores each view in a public final field for callers to wire up.
 */
package cn.hzw.doodle.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.forward.androids.views.STextView;
import cn.hzw.doodle.R;

public final class DoodleColorSelectorDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final STextView dialogEnterBtn01;

  @NonNull
  public final STextView dialogEnterBtn02;

  @NonNull
  public final LinearLayout doodleColorSelectorContainer;

  @NonNull
  public final SeekBar doodleSeekbarSize;

  @NonNull
  public final LinearLayout doodleShaderContainer;

  @NonNull
  public final TextView doodleTxtviewAdd;

  /**
   * Typed LinearLayout, not TextView. findViewById's generic return is cast to this declared type
   * in bind, so the layout element with this id must be a LinearLayout or bind throws
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout doodleTxtviewReduce;

  @NonNull
  public final EditText doodleTxtviewSize;

  private DoodleColorSelectorDialogBinding(@NonNull FrameLayout rootView,
      @NonNull STextView dialogEnterBtn01, @NonNull STextView dialogEnterBtn02,
      @NonNull LinearLayout doodleColorSelectorContainer, @NonNull SeekBar doodleSeekbarSize,
      @NonNull LinearLayout doodleShaderContainer, @NonNull TextView doodleTxtviewAdd,
      @NonNull LinearLayout doodleTxtviewReduce, @NonNull EditText doodleTxtviewSize) {
    this.rootView = rootView;
    this.dialogEnterBtn01 = dialogEnterBtn01;
    this.dialogEnterBtn02 = dialogEnterBtn02;
    this.doodleColorSelectorContainer = doodleColorSelectorContainer;
    this.doodleSeekbarSize = doodleSeekbarSize;
    this.doodleShaderContainer = doodleShaderContainer;
    this.doodleTxtviewAdd = doodleTxtviewAdd;
    this.doodleTxtviewReduce = doodleTxtviewReduce;
    this.doodleTxtviewSize = doodleTxtviewSize;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoodleColorSelectorDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoodleColorSelectorDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here, so inflate returns the layout's root; parent, if given, only
    // supplies layout params.
    View root = inflater.inflate(R.layout.doodle_color_selector_dialog, parent, false);
    // parent must not be null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoodleColorSelectorDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its id.
    int id;
    // Each findViewById result is cast through its generic return to the declared local type. A
    // view with the right id but the wrong class therefore throws ClassCastException instead of
    // reaching the null check.
    missingId: {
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

      id = R.id.doodle_color_selector_container;
      LinearLayout doodleColorSelectorContainer = rootView.findViewById(id);
      if (doodleColorSelectorContainer == null) {
        break missingId;
      }

      id = R.id.doodle_seekbar_size;
      SeekBar doodleSeekbarSize = rootView.findViewById(id);
      if (doodleSeekbarSize == null) {
        break missingId;
      }

      id = R.id.doodle_shader_container;
      LinearLayout doodleShaderContainer = rootView.findViewById(id);
      if (doodleShaderContainer == null) {
        break missingId;
      }

      id = R.id.doodle_txtview_add;
      TextView doodleTxtviewAdd = rootView.findViewById(id);
      if (doodleTxtviewAdd == null) {
        break missingId;
      }

      id = R.id.doodle_txtview_reduce;
      LinearLayout doodleTxtviewReduce = rootView.findViewById(id);
      if (doodleTxtviewReduce == null) {
        break missingId;
      }

      id = R.id.doodle_txtview_size;
      EditText doodleTxtviewSize = rootView.findViewById(id);
      if (doodleTxtviewSize == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned non-null. The root cast requires the
      // layout's top element to be a FrameLayout.
      return new DoodleColorSelectorDialogBinding((FrameLayout) rootView, dialogEnterBtn01,
          dialogEnterBtn02, doodleColorSelectorContainer, doodleSeekbarSize, doodleShaderContainer,
          doodleTxtviewAdd, doodleTxtviewReduce, doodleTxtviewSize);
    }
    // The name comes from the last id tried, which is the first id in lookup order that was not
    // found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
